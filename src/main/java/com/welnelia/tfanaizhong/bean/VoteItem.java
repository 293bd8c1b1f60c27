/*
 * Holds one vote with title, dates, flags, a max, creater, rang, count and its list of options,
 * and prints all of them.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;
import java.util.List;

public class VoteItem implements Serializable {

    public int id;
    public String title;
    public String checkDate;
    public boolean isChoice;
    public String creatDate;
    /**
     * Not initialized, so it stays null until assigned and must be checked before use.
     */
    public List<VoteOptionsItem> options;
    public int max;
    public String creater;
    public int rang;
    public boolean isVote;
    public String endDate;
    public int count;

	/**
	 * The options list prints through each VoteOptionsItem, which has no toString of its own, so
	 * each option shows as its class name and hash code.
	 */
	@Override
	public String toString() {
		return "VoteItem [id=" + id + ", title=" + title + ", checkDate="
				+ checkDate + ", creatDate=" + creatDate + ", endDate="
				+ endDate + ", isChoice=" + isChoice + ", isVote=" + isVote
				+ ", count=" + count + ", max=" + max + ", creater=" + creater
				+ ", rang=" + rang + ", options=" + options + "]";
	}

}
