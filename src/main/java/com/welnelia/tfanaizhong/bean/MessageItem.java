/*
 * Holds one message with sender details, text, time, an image list, a voice string and a receiver
 * name.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;
import java.util.List;

public class MessageItem implements Serializable{
    public int id;
    public String sender;
    public String icon;
    public int senderId;
    public String name;
    public String info;
    public int infoId;
    public String time;
    /**
     * Not initialized, so it stays null until assigned, unlike GradeItem's list.
     */
    public List<String> images;
    public String voice;
    public String receiverName;
}
