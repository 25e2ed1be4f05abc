/*
 * Carries one employee entry parsed from JSON, with each private field bound to a snake_case key
 * by Gson's @SerializedName. It has getters but no setters or constructor, so its fields get
 * values only through reflection such as Gson's; otherwise ints stay 0 and strings stay null.
 * Unlike the other two models here, it is not Serializable.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

public class TargetEmployeeData {

    @SerializedName("emp_id")
    private int empId;

    @SerializedName("emp_name")
    private String empName;

    @SerializedName("emp_name_with_pin")
    private String empNameWithPin;

    @SerializedName("emp_photo")
    private String empPhoto;

    /**
     * Kept as a String, so leading zeros in a quoted value survive, and a JSON number here is read
     * as its text.
     */
    @SerializedName("emp_pin")
    private String empPin;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("join_date")
    private String joinDate;

    @SerializedName("location_id")
    private int locationId;

    @SerializedName("position_id")
    private int positionId;

    @SerializedName("user_id")
    private int userId;

    public int getEmpId() {
        return empId;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpNameWithPin() {
        return empNameWithPin;
    }

    public String getEmpPhoto() {
        return empPhoto;
    }

    public String getEmpPin() {
        return empPin;
    }

    public String getFullName() {
        return fullName;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public int getLocationId() {
        return locationId;
    }

    public int getPositionId() {
        return positionId;
    }

    public int getUserId() {
        return userId;
    }
}
