/*
 * Holds one Wk entry with its ids, title, image, counters, course and teacher details, a video
 * url, is_collection, a credit cost and an isPay flag.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class WkItem implements Serializable {

    /**
     * A separate int from id; the two are not tied together here.
     */
    public int appointmentId;
    public int id;
    public int teacherId;
    public String wkImage;
    public String wkTitle;
    public String wkObject;
    public String wkUp;
    public int browseCount;
    public int storeCount;
    public int evaluateCount;

    public int scoreCount;

    public String courseIntroduce;

    public String teacherImage ;

    public String teacherName;

    public String teacherTitle;

    public String teacherIntroduce;
    public String videoUrl;
    public int is_collection;
    /**
     * costCredit and isPay are stored apart, and nothing here sets isPay from the credit value.
     */
    public int costCredit;
    public boolean isPay;


    /**
     * Leaves out appointmentId, teacherId, videoUrl, is_collection, costCredit and isPay, so items
     * differing only in those print the same.
     */
    @Override
    public String toString() {
        return "WkItem [id=" + id + ", wkImage=" + wkImage + ", wkTitle="
                + wkTitle + ", wkObject=" + wkObject + ", wkUp=" + wkUp
                + ", browseCount=" + browseCount + ", storeCount=" + storeCount
                + ", evaluateCount=" + evaluateCount + ", scoreCount="
                + scoreCount + ", courseIntroduce=" + courseIntroduce
                + ", teacherImage=" + teacherImage + ", teacherName="
                + teacherName + ", teacherTitle=" + teacherTitle
                + ", teacherIntroduce=" + teacherIntroduce + "]";
    }


}
