/*
 * Wraps one page of daily-report results. Gson fills the DesktopDailyReportRecordsData list under
 * "data" along with success, logout, the paging counts and app_id. Callers can compare page with
 * total_page to see how far through the result they are, and toString prints every field, with the
 * list rendered through each element's own toString.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DesktopDailyReportRecords {

    @SerializedName("logout")
    private String logout;

    @SerializedName("data")
    private List<DesktopDailyReportRecordsData> data;

    /**
     * When the key is absent Gson leaves false, so a missing flag reads the same as an explicit
     * false.
     */
    @SerializedName("success")
    private boolean success;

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

    public List<DesktopDailyReportRecordsData> getData() {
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

    /**
     * Every value is wrapped in single quotes, so a null logout prints as 'null' and an empty list
     * as '[]'.
     */
    @Override
    public String toString() {
        return
                "DesktopDailyReportRecordsData{" +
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
