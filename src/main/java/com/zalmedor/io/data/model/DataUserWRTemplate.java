/*
 * Gson-bound entry that pairs an int backup_number with an enroll_data string; a missing
 * backup_number leaves 0 and a missing enroll_data leaves null.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataUserWRTemplate implements Serializable{

    @SerializedName("backup_number")
    private int backupNumber;

    @SerializedName("enroll_data")
    private String enrollData;

    public int getBackupNumber() {
        return backupNumber;
    }

    public String getEnrollData() {
        return enrollData;
    }
}
