/*
 * Holds one entry of an exchange between a student and a teacher, with both parties' ids, names
 * and images, the sender and receiver kinds, a time and the content.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class PactDetailItem implements Serializable {
    public int studentId;
    public int teacherId;
    public String studentName;
    public String teacherName;
    public String studentImage;
    public String teacherImage;
    /**
     * Kept as strings here, while ConsultDetailItem stores the same pair as ints, so values cannot
     * be copied across without conversion.
     */
    public String senderType;
    public String receiverType;
    public String dateTime;
    public String content;
    /**
     * Prints all ten fields; null strings come out as the text null.
     */
    @Override
    public String toString() {
        return "PactDetailItem [studentId=" + studentId + ", teacherId="
                + teacherId + ", studentName=" + studentName
                + ", teacherName=" + teacherName + ", studentImage="
                + studentImage + ", teacherImage=" + teacherImage
                + ", senderType=" + senderType + ", receiverType="
                + receiverType + ", dateTime=" + dateTime + ", content="
                + content + "]";
    }

}
