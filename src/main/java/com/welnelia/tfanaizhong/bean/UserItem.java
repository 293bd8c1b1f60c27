/*
 * Holds the user's token, id, phone, image, name, role and type codes, school details and student
 * number.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class UserItem implements Serializable {

	/**
	 * Stored as a plain string and written out like any other field when this object is
	 * serialized.
	 */
	public String token;
	public int id;
	public String phone;
	public String header;
	public String name;
	public int role;
	public int type;
	public String school;
	public int schoolId;
	public String studentNumber;

    /**
     * Prints every field, token and phone included, so whatever receives this string sees both.
     */
    @Override
    public String toString() {
        return "UserItem [token=" + token + ", id=" + id + ", phone=" + phone
                + ", header=" + header + ", name=" + name + ", role=" + role
                + ", type=" + type + ", school=" + school + ", schoolId="
                + schoolId + ", studentNumber=" + studentNumber + "]";
    }

}
