/*
 * Holds one system message's id, title and time.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class SystemMessageItem implements Serializable {

    public int id;
    public String messageTitle;
    public String messageTime;

}
