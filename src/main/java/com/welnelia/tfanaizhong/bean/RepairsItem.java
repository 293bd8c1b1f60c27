/*
 * Holds one repairs entry with images, duty, description, teacher, dates, location and school id.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class RepairsItem implements Serializable{
    public int id;
    /**
     * Null until assigned, so readers must check it before iterating.
     */
    public String[] images;
    public int dutyId;
    public String dutyName;
    public String description;
    public String teacher;
    public String checkDate;
    public String creatDate;
    public String location;
    public int schoolId;

}
