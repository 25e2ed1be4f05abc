/*
 * Holds one employee profile as Gson reads it from JSON, covering identity, contact details,
 * position, location, schedule, time zone and attendance-device settings, plus a nested list of
 * face images. Only getters exist, so instances get their values from deserialization rather than
 * from callers. The class and its face entries are both Serializable, so a whole profile, list
 * included, can go through Java serialization.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * toString is not overridden, so logging an instance prints only Object's default class-and-hash
 * text, not the field values.
 */
public class EmployeeRecordsData implements Serializable {
    @SerializedName("company_id")
    private int companyId;
    @SerializedName("emp_name")
    private String empName;
    @SerializedName("created_by")
    private int createdBy;
    @SerializedName("location_name")
    private String locationName;
    @SerializedName("emp_nik")
    private String empNik;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("emp_pin")
    private String empPin;
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Each element of the data_face JSON array becomes an EmployeeRecordsDataFace; a missing key
     * leaves the list null rather than empty, so check before use.
     */
    @SerializedName("data_face")
    private List<EmployeeRecordsDataFace> dataFace;
    @SerializedName("last_login")
    private String lastLogin;
    @SerializedName("remember_token")
    private String rememberToken;
    @SerializedName("position_id")
    private int positionId;
    @SerializedName("emp_id")
    private int empId;
    @SerializedName("emp_photo")
    private String empPhoto;
    @SerializedName("position_name")
    private String positionName;
    @SerializedName("updated_by")
    private int updatedBy;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("status")
    private int status;
    /**
     * The device_* ints are raw values from the response and default to 0 when absent; nothing
     * here gives them a meaning.
     */
    @SerializedName("device_finger")
    private int deviceFinger;
    @SerializedName("emp_gender")
    private int empGender;
    @SerializedName("schedule_id")
    private int scheduleId;
    @SerializedName("device_password")
    private String devicePassword;
    @SerializedName("timezone_id")
    private int timezoneId;
    @SerializedName("device_vein")
    private int deviceVein;
    @SerializedName("emp_email")
    private String empEmail;
    /**
     * Dates stay as strings exactly as sent, and an absent or null key leaves the field null.
     */
    @SerializedName("resign_date")
    private String resignDate;
    @SerializedName("device_rfid")
    private int deviceRfid;
    @SerializedName("join_date")
    private String joinDate;
    @SerializedName("structure_id")
    private int structureId;
    @SerializedName("device_face")
    private int deviceFace;
    @SerializedName("device_privilege")
    private int devicePrivilege;
    @SerializedName("cloud_id")
    private String cloudId;
    @SerializedName("location_id")
    private int locationId;
    /**
     * Kept next to structureId as a raw string; nothing here splits or checks it.
     */
    @SerializedName("structure_path")
    private String structurePath;
    @SerializedName("emp_phone")
    private String empPhone;
    @SerializedName("emp_password")
    private String empPassword;

    /**
     * Getters hand back fields directly, so the List from getDataFace is the same instance this
     * record holds and changes made to it affect the record.
     */
    public String getCloudId() {
        return cloudId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public List<EmployeeRecordsDataFace> getDataFace() {
        return dataFace;
    }

    public int getDeviceFace() {
        return deviceFace;
    }

    public int getDeviceFinger() {
        return deviceFinger;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public int getDevicePrivilege() {
        return devicePrivilege;
    }

    public int getDeviceRfid() {
        return deviceRfid;
    }

    public int getDeviceVein() {
        return deviceVein;
    }

    public String getEmpEmail() {
        return empEmail;
    }

    public int getEmpGender() {
        return empGender;
    }

    public int getEmpId() {
        return empId;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpNik() {
        return empNik;
    }

    public String getEmpPassword() {
        return empPassword;
    }

    public String getEmpPhone() {
        return empPhone;
    }

    public String getEmpPhoto() {
        return empPhoto;
    }

    public String getEmpPin() {
        return empPin;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getPositionId() {
        return positionId;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getRememberToken() {
        return rememberToken;
    }

    public String getResignDate() {
        return resignDate;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public int getStatus() {
        return status;
    }

    public int getStructureId() {
        return structureId;
    }

    public String getStructurePath() {
        return structurePath;
    }

    public int getTimezoneId() {
        return timezoneId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    public int getUserId() {
        return userId;
    }
}
