/*
 * Holds one attendance summary per person: arrival and leave times with late flags, and counts of
 * attended and late days.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class StatisticsItem implements Serializable{
    public int id;
    public String name;
    public String getToTime;
    public boolean isCheckInTimeLated;
    public String leaveTime;
    public boolean isLeaveTimeLated;
    /**
     * Both counts are plain ints; nothing here keeps lateDays no greater than attenDays.
     */
    public int attenDays;
    public int lateDays;
    /**
     * Leaves out both late flags, so the string shows the times but not whether either was late.
     */
    @Override
    public String toString() {
        return "StatisticsItem [id=" + id + ", name=" + name + ", getToTime="
                + getToTime + ", leaveTime=" + leaveTime + ", attenDays="
                + attenDays + ", lateDays=" + lateDays + "]";
    }

}
