/*
 * Holds one contact with identity, date, a selection flag and several int codes, and prints most
 * of them through toString.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class ContactsItem implements Serializable {

    public int id;
    public String name;
    /**
     * The field name is spelled moblie; any mapping by field name must use that exact spelling.
     */
    public String moblie;

    public String date;
    public boolean isCheck;
    public int num;
    public String grade;
    public int type;
    public int flags;
    public int idType;

    /**
     * Covers every field except grade, so grade never shows up in this string and a new field
     * appears only if added here by hand.
     */
    @Override
    public String toString() {
        return "ContactsItem [id=" + id + ", name=" + name + ", moblie="
                + moblie + ", date=" + date + ", isCheck=" + isCheck + ", num="
                + num + ", type=" + type + ", flags=" + flags + ", idType="
                + idType + "]";
    }

}
