/*
 * Wraps one page of feedback entries from a paged JSON response: Gson fills the
 * FeedbackRecordsData list together with the page and total counters and the success and logout
 * flags, all read through getters only.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedbackRecords {
    @SerializedName("data")
    private List<FeedbackRecordsData> data;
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
     * Returns null if the response lacks a data key.
     */
    public List<FeedbackRecordsData> getData() {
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
