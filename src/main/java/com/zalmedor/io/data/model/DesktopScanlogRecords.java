/*
 * Wraps one page of scan-log results. Gson fills the DesktopScanlogRecordsData list from "data"
 * together with success, logout, the paging totals and app_id. It has the same field layout as
 * DesktopDailyReportRecords but a different element type, and only getters, so its values come
 * solely from deserialization.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DesktopScanlogRecords{

    @SerializedName("logout")
    private String logout;

    @SerializedName("data")
    private List<DesktopScanlogRecordsData> data;

    @SerializedName("success")
    private boolean success;

    /**
     * total_data, total_page and page are plain ints; an absent key leaves 0, which this class
     * cannot tell apart from a real zero sent by the server.
     */
    @SerializedName("total_data")
    private int totalData;

    @SerializedName("total_page")
    private int totalPage;

    @SerializedName("page")
    private int page;

    @SerializedName("app_id")
    private int appId;

    public int getAppId() {
        return appId;
    }

    public List<DesktopScanlogRecordsData> getData() {
        return data;
    }

    public String getLogout() {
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

    @Override
    public String toString() {
        return
                "DesktopScanlogRecords{" +
                        "logout = '" + logout + '\'' +
                        ",data = '" + data + '\'' +
                        ",success = '" + success + '\'' +
                        ",total_data = '" + totalData + '\'' +
                        ",total_page = '" + totalPage + '\'' +
                        ",page = '" + page + '\'' +
                        ",app_id = '" + appId + '\'' +
                        "}";
    }
}
