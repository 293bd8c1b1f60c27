/*
 * Holds one vacate request with its teacher, type and status codes, start and end dates, reason,
 * images, timestamps, ids, and the sender and receiver images and audit teacher.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class VacateItem implements Serializable {
    public int id;
    public String teacher;
    public int type;
    public int status;
    public String startDate;
    public String endDate;
    public String reason;
    /**
     * Null until assigned, so check it before iterating.
     */
    public String[] images;
    public String createData;
    public String updateDate;
    public int teacherId;
    public int schoolId;
    public String receiverImage;
    public String senderImage;
    public String auditTeacherName;
    public int auditTeacherId;
}
