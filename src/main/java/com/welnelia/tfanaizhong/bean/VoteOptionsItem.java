/*
 * Holds one vote option with its title, count and an isCheck flag that starts false.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class VoteOptionsItem implements Serializable {

	public int id;
	public String title;
	public int count;
	public boolean isCheck;

}
