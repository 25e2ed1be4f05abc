/*
 * Wraps one page of e-learning results: Gson fills the ElearningRecordsData list under "data"
 * along with success, logout and the paging counts. Every field has a setter, so code can build or
 * adjust a page as well as read one, and toString prints all fields, with the list rendered
 * through List.toString.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ElearningRecords {

    /**
     * logout is an int here, whereas the desktop record wrappers keep the same key as a String; a
     * non-numeric value under this key makes Gson's parse fail instead of being stored.
     */
    @SerializedName("logout")
    private int logout;

    @SerializedName("data")
    private List<ElearningRecordsData> data;

    @SerializedName("success")
    private boolean success;

    @SerializedName("total_data")
    private int totalData;

    @SerializedName("total_page")
    private int totalPage;

    @SerializedName("page")
    private int page;

    public List<ElearningRecordsData> getData() {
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

    /**
     * Stores the given list reference itself, so later changes to that list show through getData;
     * null is accepted.
     */
    public void setData(List<ElearningRecordsData> data) {
        this.data = data;
    }

    public void setLogout(int logout) {
        this.logout = logout;
    }

    public void setPage(int page) {
        this.page = page;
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

    @Override
    public String toString() {
        return
                "ElearningRecords{" +
                        "logout = '" + logout + '\'' +
                        ",data = '" + data + '\'' +
                        ",success = '" + success + '\'' +
                        ",total_data = '" + totalData + '\'' +
                        ",total_page = '" + totalPage + '\'' +
                        ",page = '" + page + '\'' +
                        "}";
    }
}
