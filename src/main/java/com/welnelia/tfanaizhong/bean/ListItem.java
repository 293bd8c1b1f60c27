/*
 * Holds a name and id together with an isCheck flag that starts false.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class ListItem implements Serializable{
    public String name;
    public int id;
    public boolean isCheck;

}
