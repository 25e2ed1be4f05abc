/*
 * Holds one attendance log entry as Gson reads it: employee id and pin, a log type code with two
 * name strings (from the _en and _id keys) and a display color, and the time as a string. Getters
 * and setters let it be filled by Gson or built and changed by hand. It is Serializable, and
 * toString prints all fields under their JSON keys.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeAttendanceHistory implements Serializable {
    @SerializedName("log_type_name_en")
    private String logTypeNameEn;
    @SerializedName("emp_pin")
    private String empPin;
    @SerializedName("log_type")
    private int logType;
    @SerializedName("date_time")
    private String dateTime;
    @SerializedName("log_type_name_id")
    private String logTypeNameId;
    /**
     * The color is kept as the string sent; nothing here parses or checks it.
     */
    @SerializedName("log_type_color")
    private String logTypeColor;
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

    public String getLogTypeColor() {
        return logTypeColor;
    }

    public String getLogTypeNameEn() {
        return logTypeNameEn;
    }

    public String getLogTypeNameId() {
        return logTypeNameId;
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

    public void setLogTypeColor(String logTypeColor) {
        this.logTypeColor = logTypeColor;
    }

    public void setLogTypeNameEn(String logTypeNameEn) {
        this.logTypeNameEn = logTypeNameEn;
    }

    public void setLogTypeNameId(String logTypeNameId) {
        this.logTypeNameId = logTypeNameId;
    }

    /**
     * Prints the fields in declaration order under their JSON keys, each value in single quotes,
     * for example log_type = '0' when the key was missing; unset strings show as null.
     */
    @Override
    public String toString() {
        return
                "HomeAttendanceHistory{" +
                        "log_type_name_en = '" + logTypeNameEn + '\'' +
                        ",emp_pin = '" + empPin + '\'' +
                        ",log_type = '" + logType + '\'' +
                        ",date_time = '" + dateTime + '\'' +
                        ",log_type_name_id = '" + logTypeNameId + '\'' +
                        ",log_type_color = '" + logTypeColor + '\'' +
                        ",emp_id = '" + empId + '\'' +
                        "}";
    }
}
