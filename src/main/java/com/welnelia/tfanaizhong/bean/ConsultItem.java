/*
 * Holds one consult summary with both parties' ids, names and images, its content and time, and a
 * readed flag.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class ConsultItem implements Serializable {
    public int consultStudentId;
    public int consultTeacherId;
    public String consultStudentName;
    public String consultTeacherName;
    public String consultStudentImage;
    public String consultTeacherImage;
    public int id;
    public String consultContent;
    public String consultTime;
    /**
     * Defaults to false on construction, so an item counts as unread until this is set.
     */
    public boolean readed;

}
