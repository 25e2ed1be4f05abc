/*
 * Holds one JSON object that Gson binds by the key in each SerializedName: a command, user id and
 * name, two flag strings, and a list of DataUserWRTemplate entries. There are no setters, so
 * values arrive only through Gson and are read back through the getters.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataUserWR {
    @SerializedName("command")
    private String command;

    /**
     * enable_flag and user_priv are kept as text, so whatever the JSON holds is returned unchanged
     * and no boolean or number conversion happens here.
     */
    @SerializedName("enable_flag")
    private String enableFlag;

    @SerializedName("user_priv")
    private String userPriv;

    @SerializedName("data")
    private List<DataUserWRTemplate> data;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_name")
    private String userName;

    public String getCommand() {
        return command;
    }

    public List<DataUserWRTemplate> getData() {
        return data;
    }

    public String getEnableFlag() {
        return enableFlag;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPriv() {
        return userPriv;
    }
}
