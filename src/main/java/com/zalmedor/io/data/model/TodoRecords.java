package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TodoRecords {
    @SerializedName("logout")
    private int logout;
    /**
     * data is null when the key is absent or JSON null, and an empty list for []. getData returns
     * the stored list itself, so changes made through it show up in this object.
     */
    @SerializedName("data")
    private List<TodoRecordsData> data;
    @SerializedName("success")
    private boolean success;
    @SerializedName("total_data")
    private int totalData;
    /**
     * page, totalPage and totalData are stored as sent, and nothing checks that page lies within
     * totalPage. All three read 0 when absent.
     */
    @SerializedName("total_page")
    private int totalPage;
    @SerializedName("page")
    private int page;

    public int getLogout() {
        return logout;
    }

    public List<TodoRecordsData> getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getTotalData() {
        return totalData;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getPage() {
        return page;
    }

    public void setLogout(int logout) {
        this.logout = logout;
    }

    public void setData(List<TodoRecordsData> data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTotalData(int totalData) {
        this.totalData = totalData;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public String toString() {
        return
                "TodoRecords{" +
                        "logout = '" + logout + '\'' +
                        ",data = '" + data + '\'' +
                        ",success = '" + success + '\'' +
                        ",total_data = '" + totalData + '\'' +
                        ",total_page = '" + totalPage + '\'' +
                        ",page = '" + page + '\'' +
                        "}";
    }
}
