/*
 * Holds one entry with a type, description, images, teacher, duty name, dates and classe, all as
 * public fields.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class DyItem implements Serializable {

    public int id;
    public String type;
    public int typeId;
    public String description;
    /**
     * Null until assigned, so code reading it must check before taking its length.
     */
    public String[] images;
    public String teacher;
    public String creatDate;
    public String dutyName;
    public String checkDate;
    public String classe;

}
