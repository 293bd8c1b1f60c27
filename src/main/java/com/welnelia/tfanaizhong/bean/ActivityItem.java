/*
 * Holds one activity entry as public mutable fields, with a toString that prints all six fields
 * for logging or debugging.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class ActivityItem implements Serializable{
    public int id;
    public String image;
    public String title;
    public String subTitle;
    public int count;
    public int num;
    @Override
    public String toString() {
        // Plain string concatenation turns a null image or title into the text null instead of
        // throwing.
        return "ActivityItem [id=" + id + ", image=" + image + ", title="
                + title + ", subTitle=" + subTitle + ", count=" + count
                + ", num=" + num + "]";
    }
}
