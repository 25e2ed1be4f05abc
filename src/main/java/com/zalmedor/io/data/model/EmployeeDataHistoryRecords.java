/*
 * Wraps one page of employee data history from a paged JSON response: Gson fills the list of
 * EmployeeDataHistoryRecordsData together with the page, total_page and total_data counters and
 * the success and logout flags.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmployeeDataHistoryRecords {
    @SerializedName("data")
    private List<EmployeeDataHistoryRecordsData> data;
    @SerializedName("logout")
    private int logout;
    @SerializedName("page")
    private int page;
    @SerializedName("success")
    private boolean success;
    @SerializedName("total_data")
    private int totalData;
    @SerializedName("total_page")
    private int totalPage;

    /**
     * Returns null when the response has no data key, so check before iterating.
     */
    public List<EmployeeDataHistoryRecordsData> getData() {
        return data;
    }

    public int getLogout() {
        return logout;
    }

    public int getPage() {
        return page;
    }

    public int getTotalData() {
        return totalData;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public boolean isSuccess() {
        return success;
    }
}
