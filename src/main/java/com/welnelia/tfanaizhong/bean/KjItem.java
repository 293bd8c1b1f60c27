/*
 * Holds one Kj entry with image, title, share text, four counters, an upload time and
 * is_collection, plus a toString over every field.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class KjItem implements Serializable{
    public int id;
    public String kjImage;
    public String kjTitle;
    public String kjShare;
    public int downCount;
    public int storeCount;
    public int browseCount;
    public int scoreCount;
    public String upTime;
    /**
     * Kept as an int rather than a boolean; no range is checked here.
     */
    public int is_collection;
    /**
     * Includes is_collection, which TkItem's otherwise matching toString leaves out.
     */
    @Override
    public String toString() {
        return "KjItem [id=" + id + ", kjImage=" + kjImage + ", kjTitle="
                + kjTitle + ", kjShare=" + kjShare + ", downCount="
                + downCount + ", storeCount=" + storeCount + ", browseCount="
                + browseCount + ", scoreCount=" + scoreCount + ", upTime="
                + upTime + ", is_collection=" + is_collection + "]";
    }

}
