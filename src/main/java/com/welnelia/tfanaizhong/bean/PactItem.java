/*
 * Holds one summary of an exchange, with both parties' ids, names, images and schools, the content
 * and time, and a readed flag.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class PactItem implements Serializable {

    public int id;
    public int pactStudentId;
    public int pactTeacherId;
    public String pactStudentName;
    public String pactTeacherName;
    public String pactStudentImage;
    public String pactTeacherImage;
    public String pactStudentSchool;
    public String pactTeacherSchool;
    public String pactContent;
    public String pactTime;
    /**
     * Starts false, so an item counts as unread until this is set.
     */
    public boolean readed;
}
