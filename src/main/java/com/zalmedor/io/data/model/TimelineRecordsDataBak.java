/*
 * Holds one record parsed from JSON by Gson, with each private field bound to a snake_case key
 * through its SerializedName annotation and exposed through a plain getter and setter. Three
 * public boolean flags sit beside the JSON-bound fields, and callers read and write them directly
 * rather than through accessors. The class implements Serializable, so a whole record, flags
 * included, can go through Java serialization. toString lists every JSON-bound field under its
 * JSON key name and leaves the three flags out. No method validates or derives anything, so each
 * value stays exactly as parsed or last set.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson fills instances by setting fields through reflection, so the annotation string, not the
 * Java field name, must match the incoming key. Renaming a field keeps parsing intact, but editing
 * an annotation string makes Gson ignore that key and leaves the field at its default.
 */
public class TimelineRecordsDataBak implements Serializable {
    /**
     * String fields stay null when their key is absent or the JSON holds null, so callers of these
     * getters must handle null.
     */
    @SerializedName("app_attachment_path")
    private String appAttachmentPath;
    @SerializedName("app_build_info")
    private String appBuildInfo;
    /**
     * The date and time arrive and stay as raw text; nothing here parses them, so their format is
     * whatever the JSON carried.
     */
    @SerializedName("app_date_time")
    private String appDateTime;
    @SerializedName("app_face_path")
    private String appFacePath;
    /**
     * Int fields default to 0 when the key is missing, so a stored 0 cannot be told apart from an
     * absent value. Gson also accepts a quoted number such as "1" for these fields, but
     * non-numeric text fails the whole parse.
     */
    @SerializedName("app_face_recognized")
    private int appFaceRecognized;
    @SerializedName("app_front_photo_path")
    private String appFrontPhotoPath;
    @SerializedName("app_gps_status")
    private int appGpsStatus;
    /**
     * Coordinates are doubles that default to 0.0, so a missing latitude and longitude read back
     * as the point 0.0, 0.0 rather than as unset.
     */
    @SerializedName("app_latitude")
    private double appLatitude;
    @SerializedName("app_longitude")
    private double appLongitude;
    @SerializedName("app_network_status")
    private int appNetworkStatus;
    @SerializedName("app_radius_status")
    private int appRadiusStatus;
    @SerializedName("app_rear_photo_path")
    private String appRearPhotoPath;
    /**
     * The target pair is kept apart from appLatitude and appLongitude, and nothing in this class
     * compares the two pairs or measures a distance between them.
     */
    @SerializedName("app_target_latitude")
    private double appTargetLatitude;
    @SerializedName("app_target_longitude")
    private double appTargetLongitude;
    /**
     * The timezone text and appTimezoneStatus are independent fields, and nothing here checks that
     * one agrees with the other.
     */
    @SerializedName("app_timezone")
    private String appTimezone;
    @SerializedName("app_timezone_status")
    private int appTimezoneStatus;
    @SerializedName("cloud_id")
    private String cloudId;
    /**
     * Id fields are plain ints that read 0 when absent, so 0 is not a usable "missing" marker
     * distinct from a real id of 0.
     */
    @SerializedName("company_id")
    private int companyId;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("created_by_name")
    private String createdByName;
    @SerializedName("device_location_name")
    private String deviceLocationName;
    @SerializedName("emp_gender")
    private int empGender;
    @SerializedName("emp_id")
    private int empId;
    @SerializedName("emp_location_name")
    private String empLocationName;
    @SerializedName("emp_name")
    private String empName;
    @SerializedName("emp_nik")
    private String empNik;
    @SerializedName("emp_photo")
    private String empPhoto;
    @SerializedName("emp_pin")
    private String empPin;
    @SerializedName("emp_position_name")
    private String empPositionName;
    @SerializedName("location_id")
    private int locationId;
    /**
     * logApproved, logSource, logType and logVerify are raw int codes with no constants or range
     * checks in this class, so any number Gson reads is stored as it is.
     */
    @SerializedName("log_approved")
    private int logApproved;
    @SerializedName("log_source")
    private int logSource;
    @SerializedName("log_type")
    private int logType;
    @SerializedName("log_verify")
    private int logVerify;
    @SerializedName("note")
    private String note;

    /**
     * These flags carry no SerializedName, yet Gson still maps them by field name, so JSON keys
     * expanded, parent or swiped would set them, and toJson writes them out. Each new instance
     * starts with all three false. Because they are not transient, Java serialization keeps them
     * too.
     */
    public boolean expanded = false;
    public boolean parent = false;
    public boolean swiped = false;

    /**
     * Getters hand back the field as stored, with no copying or defaulting, so a null String comes
     * back as null.
     */
    public String getAppAttachmentPath() {
        return appAttachmentPath;
    }

    public String getAppBuildInfo() {
        return appBuildInfo;
    }

    public String getAppDateTime() {
        return appDateTime;
    }

    public String getAppFacePath() {
        return appFacePath;
    }

    public int getAppFaceRecognized() {
        return appFaceRecognized;
    }

    public String getAppFrontPhotoPath() {
        return appFrontPhotoPath;
    }

    public int getAppGpsStatus() {
        return appGpsStatus;
    }

    public double getAppLatitude() {
        return appLatitude;
    }

    public double getAppLongitude() {
        return appLongitude;
    }

    public int getAppNetworkStatus() {
        return appNetworkStatus;
    }

    public int getAppRadiusStatus() {
        return appRadiusStatus;
    }

    public String getAppRearPhotoPath() {
        return appRearPhotoPath;
    }

    public double getAppTargetLatitude() {
        return appTargetLatitude;
    }

    public double getAppTargetLongitude() {
        return appTargetLongitude;
    }

    public String getAppTimezone() {
        return appTimezone;
    }

    public int getAppTimezoneStatus() {
        return appTimezoneStatus;
    }

    public String getCloudId() {
        return cloudId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public String getDeviceLocationName() {
        return deviceLocationName;
    }

    public int getEmpGender() {
        return empGender;
    }

    public int getEmpId() {
        return empId;
    }

    public String getEmpLocationName() {
        return empLocationName;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpNik() {
        return empNik;
    }

    public String getEmpPhoto() {
        return empPhoto;
    }

    public String getEmpPin() {
        return empPin;
    }

    public String getEmpPositionName() {
        return empPositionName;
    }

    public int getLocationId() {
        return locationId;
    }

    public int getLogApproved() {
        return logApproved;
    }

    public int getLogSource() {
        return logSource;
    }

    public int getLogType() {
        return logType;
    }

    public int getLogVerify() {
        return logVerify;
    }

    public String getNote() {
        return note;
    }

    /**
     * Setters overwrite the field with no checks, so null strings and any numbers are all stored.
     * toString and any later serialization reflect the new value at once.
     */
    public void setAppAttachmentPath(String appAttachmentPath) {
        this.appAttachmentPath = appAttachmentPath;
    }

    public void setAppBuildInfo(String appBuildInfo) {
        this.appBuildInfo = appBuildInfo;
    }

    public void setAppDateTime(String appDateTime) {
        this.appDateTime = appDateTime;
    }

    public void setAppFacePath(String appFacePath) {
        this.appFacePath = appFacePath;
    }

    public void setAppFaceRecognized(int appFaceRecognized) {
        this.appFaceRecognized = appFaceRecognized;
    }

    public void setAppFrontPhotoPath(String appFrontPhotoPath) {
        this.appFrontPhotoPath = appFrontPhotoPath;
    }

    public void setAppGpsStatus(int appGpsStatus) {
        this.appGpsStatus = appGpsStatus;
    }

    /**
     * Any double is accepted here, including NaN or values beyond ±90, and nothing in this class
     * clamps them.
     */
    public void setAppLatitude(double appLatitude) {
        this.appLatitude = appLatitude;
    }

    public void setAppLongitude(double appLongitude) {
        this.appLongitude = appLongitude;
    }

    public void setAppNetworkStatus(int appNetworkStatus) {
        this.appNetworkStatus = appNetworkStatus;
    }

    public void setAppRadiusStatus(int appRadiusStatus) {
        this.appRadiusStatus = appRadiusStatus;
    }

    public void setAppRearPhotoPath(String appRearPhotoPath) {
        this.appRearPhotoPath = appRearPhotoPath;
    }

    public void setAppTargetLatitude(double appTargetLatitude) {
        this.appTargetLatitude = appTargetLatitude;
    }

    public void setAppTargetLongitude(double appTargetLongitude) {
        this.appTargetLongitude = appTargetLongitude;
    }

    public void setAppTimezone(String appTimezone) {
        this.appTimezone = appTimezone;
    }

    public void setAppTimezoneStatus(int appTimezoneStatus) {
        this.appTimezoneStatus = appTimezoneStatus;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public void setDeviceLocationName(String deviceLocationName) {
        this.deviceLocationName = deviceLocationName;
    }

    public void setEmpGender(int empGender) {
        this.empGender = empGender;
    }

    public void setEmpId(int empId) {
        this.empId = empId;
    }

    public void setEmpLocationName(String empLocationName) {
        this.empLocationName = empLocationName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEmpNik(String empNik) {
        this.empNik = empNik;
    }

    public void setEmpPhoto(String empPhoto) {
        this.empPhoto = empPhoto;
    }

    public void setEmpPin(String empPin) {
        this.empPin = empPin;
    }

    public void setEmpPositionName(String empPositionName) {
        this.empPositionName = empPositionName;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setLogApproved(int logApproved) {
        this.logApproved = logApproved;
    }

    public void setLogSource(int logSource) {
        this.logSource = logSource;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setLogVerify(int logVerify) {
        this.logVerify = logVerify;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // Builds one string by concatenation in a fixed key order that differs from declaration
        // order. Each value is wrapped in single quotes, so a null String shows as 'null', the
        // same as the literal text null. Doubles use Java's default formatting, so an absent
        // app_longitude appears as '0.0'. For example, note "late" and logVerify 1 start the body
        // as note = 'late',log_verify = '1'.
        return
                "AttendanceRecordsData{" +
                        "note = '" + note + '\'' +
                        ",log_verify = '" + logVerify + '\'' +
                        ",app_target_longitude = '" + appTargetLongitude + '\'' +
                        ",emp_name = '" + empName + '\'' +
                        ",app_rear_photo_path = '" + appRearPhotoPath + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",app_longitude = '" + appLongitude + '\'' +
                        ",created_by_name = '" + createdByName + '\'' +
                        ",emp_location_name = '" + empLocationName + '\'' +
                        ",location_id = '" + locationId + '\'' +
                        ",emp_gender = '" + empGender + '\'' +
                        ",app_network_status = '" + appNetworkStatus + '\'' +
                        ",app_gps_status = '" + appGpsStatus + '\'' +
                        ",log_type = '" + logType + '\'' +
                        ",app_target_latitude = '" + appTargetLatitude + '\'' +
                        ",app_face_recognized = '" + appFaceRecognized + '\'' +
                        ",app_attachment_path = '" + appAttachmentPath + '\'' +
                        ",app_front_photo_path = '" + appFrontPhotoPath + '\'' +
                        ",app_build_info = '" + appBuildInfo + '\'' +
                        ",app_latitude = '" + appLatitude + '\'' +
                        ",cloud_id = '" + cloudId + '\'' +
                        ",emp_position_name = '" + empPositionName + '\'' +
                        ",log_approved = '" + logApproved + '\'' +
                        ",app_radius_status = '" + appRadiusStatus + '\'' +
                        ",company_id = '" + companyId + '\'' +
                        ",device_location_name = '" + deviceLocationName + '\'' +
                        ",emp_photo = '" + empPhoto + '\'' +
                        ",created_by = '" + createdBy + '\'' +
                        ",emp_pin = '" + empPin + '\'' +
                        ",app_timezone_status = '" + appTimezoneStatus + '\'' +
                        ",app_timezone = '" + appTimezone + '\'' +
                        ",emp_nik = '" + empNik + '\'' +
                        ",app_date_time = '" + appDateTime + '\'' +
                        ",log_source = '" + logSource + '\'' +
                        ",app_face_path = '" + appFacePath + '\'' +
                        ",emp_id = '" + empId + '\'' +
                        "}";
    }
}
