/*
 * Holds one leave entry parsed by Gson: an id and a name, four int counters under this_ and last_
 * month and year keys, and a same_with_current int, each with a plain getter and setter. It
 * implements Serializable so instances can go through Java serialization. Nothing here computes or
 * compares the counters.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TodoLeaveHistoryData implements Serializable{
    @SerializedName("last_month")
    private int lastMonth;
    @SerializedName("last_year")
    private int lastYear;
    @SerializedName("leave_id")
    private int leaveId;
    @SerializedName("leave_name")
    private String leaveName;
    /**
     * sameWithCurrent is stored as sent, not derived from the other counters, so it can disagree
     * with them, and it reads 0 when absent.
     */
    @SerializedName("same_with_current")
    private int sameWithCurrent;
    @SerializedName("this_month")
    private int thisMonth;
    @SerializedName("this_year")
    private int thisYear;

    public int getLastMonth() {
        return lastMonth;
    }

    public int getLastYear() {
        return lastYear;
    }

    public int getLeaveId() {
        return leaveId;
    }

    public String getLeaveName() {
        return leaveName;
    }

    public int getSameWithCurrent() {
        return sameWithCurrent;
    }

    public int getThisMonth() {
        return thisMonth;
    }

    public int getThisYear() {
        return thisYear;
    }

    public void setLastMonth(int lastMonth) {
        this.lastMonth = lastMonth;
    }

    public void setLastYear(int lastYear) {
        this.lastYear = lastYear;
    }

    public void setLeaveId(int leaveId) {
        this.leaveId = leaveId;
    }

    public void setLeaveName(String leaveName) {
        this.leaveName = leaveName;
    }

    public void setSameWithCurrent(int sameWithCurrent) {
        this.sameWithCurrent = sameWithCurrent;
    }

    public void setThisMonth(int thisMonth) {
        this.thisMonth = thisMonth;
    }

    public void setThisYear(int thisYear) {
        this.thisYear = thisYear;
    }

    @Override
    public String toString() {
        return
                "TodoLeaveHistoryData{" +
                        "this_month = '" + thisMonth + '\'' +
                        ",last_month = '" + lastMonth + '\'' +
                        ",last_year = '" + lastYear + '\'' +
                        ",this_year = '" + thisYear + '\'' +
                        ",leave_name = '" + leaveName + '\'' +
                        ",same_with_current = '" + sameWithCurrent + '\'' +
                        ",leave_id = '" + leaveId + '\'' +
                        "}";
    }
}
