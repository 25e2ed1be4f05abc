package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Paged response of attendance/my_attendance_list and attendance/staff_attendance_list, shaped
 * like LeaveRecords. data is null when the key is missing.
 */
public class AttendanceRecords {
    @SerializedName("data")
    private List<AttendanceRecordsData> data;

    @SerializedName("logout")
    private int logout;

    @SerializedName("total_data")
    private int totalData;

    @SerializedName("total_page")
    private int totalPage;

    public List<AttendanceRecordsData> getData() {
        return data;
    }

    public int getLogout() {
        return logout;
    }

    public int getTotalData() {
        return totalData;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
