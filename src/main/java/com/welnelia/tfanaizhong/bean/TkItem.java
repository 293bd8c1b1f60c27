/*
 * Holds one Tk entry, field for field like KjItem, with image, title, share text, four counters,
 * an upload time and is_collection.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class TkItem implements Serializable{
    public int id;
    public String tkImage;
    public String tkTitle;
    public String tkShare;
    public int downCount;
    public int storeCount;
    public int browseCount;
    public int scoreCount;
    public String upTime;
    public int is_collection;
    /**
     * Leaves out is_collection, which KjItem's matching toString includes.
     */
    @Override
    public String toString() {
        return "TkItem [id=" + id + ", tkImage=" + tkImage + ", tkTitle="
                + tkTitle + ", tkShare=" + tkShare + ", downCount="
                + downCount + ", storeCount=" + storeCount + ", browseCount="
                + browseCount + ", scoreCount=" + scoreCount + ", upTime="
                + upTime + "]";
    }

}
