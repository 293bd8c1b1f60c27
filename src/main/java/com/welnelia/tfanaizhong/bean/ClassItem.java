/*
 * Holds one class entry with its counters, a rate and an upload time, all as public fields, plus a
 * toString over every field.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class ClassItem implements Serializable{
    public int id;
    public String imageUrl;
    public String title;
    public String name;
    public int downNum;
    public int storeNum;
    public int browseNum;
    /**
     * The rate is an int, so any fractional rating has to be rounded before it is stored here.
     */
    public int rate;
    public String upTime;
    @Override
    public String toString() {
        // Each of the nine fields appears once; upTime is printed as stored, with no date parsing.
        return "ClassItem [id=" + id + ", imageUrl=" + imageUrl + ", title="
                + title + ", name=" + name + ", downNum=" + downNum
                + ", storeNum=" + storeNum + ", browseNum=" + browseNum
                + ", rate=" + rate + ", upTime=" + upTime + "]";
    }
}
