/*
 * Holds one news entry with title, info, date and an imags array that starts null.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class NewsItem implements Serializable {
    public int id;
    public String title;
    public String info;
    public String date;
    public String[] imags;

}
