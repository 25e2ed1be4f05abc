package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Paged response of employee/list, shaped like LeaveRecords. data is null when the key is missing.
 */
public class EmployeeRecords {
    @SerializedName("data")
    private List<EmployeeRecordsData> data;

    @SerializedName("logout")
    private int logout;

    @SerializedName("total_data")
    private int totalData;

    @SerializedName("total_page")
    private int totalPage;

    public List<EmployeeRecordsData> getData() {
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
