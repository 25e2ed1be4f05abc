package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The reader's "get_dev_info" reply, stored in the preferences and read by Fin.getDataDeviceWR.
 */
public class DataDeviceWR {
    @SerializedName("fw")
    private String fw;

    @SerializedName("record")
    private int record;

    @SerializedName("time")
    private String time;

    @SerializedName("users")
    private int users;

    public String getFw() {
        return fw;
    }

    public int getRecord() {
        return record;
    }

    public String getTime() {
        return time;
    }

    public int getUsers() {
        return users;
    }
}
