/*
 * Holds one record with an id, time, matter and an int credit, and prints all four fields.
 */
package com.welnelia.tfanaizhong.bean;

/**
 * Unlike the other classes here, this one does not implement Serializable, so writing it with Java
 * object serialization throws NotSerializableException.
 */
public class RecordItem {
    public int id;
    public String time;
    public String matter;
    public int credit;
	
	
	@Override
	public String toString() {
		return "RecordItem [id=" + id + ", time=" + time + ", matter=" + matter
				+ ", credit=" + credit + "]";
	}
}
