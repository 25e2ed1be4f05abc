/*
 * Holds a reduced attendance log entry with only date_time, emp_pin, log_type and emp_id, filled
 * by Gson or through its setters, and Serializable like the fuller HomeAttendanceHistory.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeAttendanceHistoryBak implements Serializable {
    @SerializedName("date_time")
    private String dateTime;
    @SerializedName("emp_pin")
    private String empPin;
    @SerializedName("log_type")
    private int logType;
    @SerializedName("emp_id")
    private int empId;

    public String getDateTime() {
        return dateTime;
    }

    public int getEmpId() {
        return empId;
    }

    public String getEmpPin() {
        return empPin;
    }

    public int getLogType() {
        return logType;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setEmpId(int empId) {
        this.empId = empId;
    }

    public void setEmpPin(String empPin) {
        this.empPin = empPin;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    /**
     * Lists the four fields under their JSON keys in a fixed order, each value in single quotes;
     * the label at the front reads HomeAttendanceHistory, the same one the fuller class prints.
     */
    @Override
    public String toString() {
        return
                "HomeAttendanceHistory{" +
                        "emp_pin = '" + empPin + '\'' +
                        ",log_type = '" + logType + '\'' +
                        ",date_time = '" + dateTime + '\'' +
                        ",emp_id = '" + empId + '\'' +
                        "}";
    }
}
