package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One tile of the "Add" menu (data_menu_app / data_menu_app_offline of DataUser). menu_app_initial is also a string-resource name and menu_app_icon a drawable-resource name; the int flags (1 = yes) gate opening it.
 */
public class DataMenuAppItem {
    @SerializedName("menu_app_initial")
    private String menuAppInitial;

    @SerializedName("menu_app_icon")
    private String menuAppIcon;

    @SerializedName("used_by")
    private int usedBy;

    @SerializedName("access_granted")
    private int accessGranted;

    @SerializedName("check_developer_mode")
    private int checkDeveloperMode;

    @SerializedName("check_connection")
    private int checkConnection;

    @SerializedName("check_location")
    private int checkLocation;

    @SerializedName("check_automatic_datetime")
    private int checkAutomaticDatetime;

    @SerializedName("check_automatic_timezone")
    private int checkAutomaticTimezone;

    public String getMenuAppInitial() {
        return menuAppInitial;
    }

    public String getMenuAppIcon() {
        return menuAppIcon;
    }

    public int getUsedBy() {
        return usedBy;
    }

    public int getAccessGranted() {
        return accessGranted;
    }

    public int getCheckDeveloperMode() {
        return checkDeveloperMode;
    }

    public int getCheckConnection() {
        return checkConnection;
    }

    public int getCheckLocation() {
        return checkLocation;
    }

    public int getCheckAutomaticDatetime() {
        return checkAutomaticDatetime;
    }

    public int getCheckAutomaticTimezone() {
        return checkAutomaticTimezone;
    }
}
