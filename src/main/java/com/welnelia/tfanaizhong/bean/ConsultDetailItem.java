/*
 * Holds one entry of a consult exchange between a student and a teacher; senderType and
 * receiverType are ints here, while PactDetailItem keeps the same pair as strings.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class ConsultDetailItem implements Serializable{

    public int studentId;
	
	public int teacherId;
	
	public String studentName;
	
	public String teacherName;
	
	public String studentImage;
	
	public String teacherImage;
	
	public int senderType;
	
	public int receiverType;
	
	public String dateTime;
	
	public String content;
}
