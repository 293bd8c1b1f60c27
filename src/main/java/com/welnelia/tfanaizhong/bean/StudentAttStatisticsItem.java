/*
 * Holds one day's attendance for one student: the date, arrival and leave times, and a late flag
 * for each time.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class StudentAttStatisticsItem implements Serializable {

    public String dateTime;
    public String studentName;
    public String reachTime;
    public boolean isReachTimeLated;
    public String leaveTime;
    public boolean isLeaveTimeLated;
}
