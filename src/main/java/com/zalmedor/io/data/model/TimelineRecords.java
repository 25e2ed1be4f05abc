package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Paged response of employee/timeline, shaped like LeaveRecords. data is null when the key is
 * missing.
 */
public class TimelineRecords {
    @SerializedName("data")
    private List<TimelineRecordsData> data;

    @SerializedName("total_data")
    private int totalData;

    @SerializedName("total_page")
    private int totalPage;

    public List<TimelineRecordsData> getData() {
        return data;
    }

    public int getTotalData() {
        return totalData;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
