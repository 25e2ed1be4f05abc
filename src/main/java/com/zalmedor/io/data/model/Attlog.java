/*
 * Holds one log entry's values (coordinates, stored file paths, status codes, timezone text and
 * identifiers) as a mutable bean that Gson maps to and from JSON, using each @SerializedName as
 * the key. Gson reads and writes the private fields directly by reflection, so the getters and
 * setters serve other code and Gson never calls them. A key absent from the JSON leaves its field
 * at the Java default: null for a String, 0 for an int, 0.0 for a double. Nothing here validates,
 * converts or cross-checks values, and toString gives a flat text form for logs.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * With no constructor declared, Java supplies the public no-argument one, so a new instance starts
 * with every field at its default until Gson or the setters fill it. With default Gson settings a
 * null String is left out of the output JSON while every int and double is written, so an unset
 * number goes out as 0 rather than being omitted.
 */
public class Attlog {

    @SerializedName("note")
    private String note;

    /**
     * Each int field holds a code copied from JSON with no meaning applied here; Gson accepts a
     * JSON number or a numeric string that fits in an int, and fails with JsonSyntaxException on a
     * fractional value such as 1.5 or on one beyond the int range.
     */
    @SerializedName("log_verify")
    private int logVerify;

    /**
     * Coordinate fields are doubles that default to 0.0 when the key is missing; since 0.0 is also
     * a real coordinate, the value alone does not show whether one was sent.
     */
    @SerializedName("app_target_longitude")
    private double appTargetLongitude;

    @SerializedName("app_rear_photo_path")
    private String appRearPhotoPath;

    /**
     * Date and time values such as created_at are kept as the raw JSON text and never parsed, so
     * their format is whatever the sender used; parse them before comparing or ordering.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("app_longitude")
    private double appLongitude;

    @SerializedName("location_id")
    private int locationId;

    @SerializedName("app_network_status")
    private int appNetworkStatus;

    @SerializedName("app_gps_status")
    private int appGpsStatus;

    @SerializedName("log_type")
    private int logType;

    @SerializedName("app_target_latitude")
    private double appTargetLatitude;

    @SerializedName("app_face_recognized")
    private int appFaceRecognized;

    @SerializedName("app_address_line")
    private String appAddressLine;

    /**
     * Path fields are plain Strings; nothing here checks that the file exists or that the path is
     * well formed.
     */
    @SerializedName("app_attachment_path")
    private String appAttachmentPath;

    @SerializedName("app_front_photo_path")
    private String appFrontPhotoPath;

    @SerializedName("app_build_info")
    private String appBuildInfo;

    @SerializedName("app_latitude")
    private double appLatitude;

    /**
     * cloud_id and emp_pin are Strings, unlike the int ids, so text such as a leading zero
     * survives; if the JSON sends a number here, Gson stores its decimal text instead of failing.
     */
    @SerializedName("cloud_id")
    private String cloudId;

    @SerializedName("log_approved")
    private int logApproved;

    @SerializedName("app_radius_status")
    private int appRadiusStatus;

    @SerializedName("company_id")
    private int companyId;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("emp_pin")
    private String empPin;

    @SerializedName("app_timezone_status")
    private int appTimezoneStatus;

    /**
     * app_timezone is free text kept next to the int app_timezone_status; the two are stored
     * independently and nothing here ties one to the other.
     */
    @SerializedName("app_timezone")
    private String appTimezone;

    @SerializedName("app_date_time")
    private String appDateTime;

    @SerializedName("log_source")
    private int logSource;

    @SerializedName("app_face_path")
    private String appFacePath;

    @SerializedName("emp_id")
    private int empId;

    @SerializedName("app_wifi_info")
    private String appWifiInfo;

    @SerializedName("app_wifi_validation")
    private int appWifiValidation;
    
    /**
     * Getters hand back the stored value or reference unchanged; a String getter yields null
     * whenever the key was missing from the JSON or was set to null.
     */
    public String getAppAddressLine() {
        return appAddressLine;
    }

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

    public String getAppWifiInfo() {
        return appWifiInfo;
    }

    public int getAppWifiValidation() {
        return appWifiValidation;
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

    public int getEmpId() {
        return empId;
    }

    public String getEmpPin() {
        return empPin;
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
     * Setters assign without any check, so null, empty or out-of-range values are kept and later
     * written out by Gson exactly as given.
     */
    public void setAppAddressLine(String appAddressLine) {
        this.appAddressLine = appAddressLine;
    }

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

    public void setAppWifiInfo(String appWifiInfo) {
        this.appWifiInfo = appWifiInfo;
    }

    public void setAppWifiValidation(int appWifiValidation) {
        this.appWifiValidation = appWifiValidation;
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

    public void setEmpId(int empId) {
        this.empId = empId;
    }

    public void setEmpPin(String empPin) {
        this.empPin = empPin;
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

    /**
     * Builds a one-line description labelled with the JSON key names; each value is wrapped in
     * single quotes whatever its type, and a null String shows as 'null'. For example, with note
     * null and logVerify 1 the text begins Attlog{note = 'null',log_verify = '1', and continues
     * the same way through emp_id before the closing brace.
     */
    @Override
    public String toString(){
        return
                "Attlog{" +
                        "note = '" + note + '\'' +
                        ",log_verify = '" + logVerify + '\'' +
                        ",app_target_longitude = '" + appTargetLongitude + '\'' +
                        ",app_rear_photo_path = '" + appRearPhotoPath + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",app_longitude = '" + appLongitude + '\'' +
                        ",location_id = '" + locationId + '\'' +
                        ",app_network_status = '" + appNetworkStatus + '\'' +
                        ",app_gps_status = '" + appGpsStatus + '\'' +
                        ",log_type = '" + logType + '\'' +
                        ",app_target_latitude = '" + appTargetLatitude + '\'' +
                        ",app_face_recognized = '" + appFaceRecognized + '\'' +
                        ",app_address_line = '" + appAddressLine + '\'' +
                        ",app_attachment_path = '" + appAttachmentPath + '\'' +
                        ",app_front_photo_path = '" + appFrontPhotoPath + '\'' +
                        ",app_build_info = '" + appBuildInfo + '\'' +
                        ",app_latitude = '" + appLatitude + '\'' +
                        ",cloud_id = '" + cloudId + '\'' +
                        ",log_approved = '" + logApproved + '\'' +
                        ",app_radius_status = '" + appRadiusStatus + '\'' +
                        ",company_id = '" + companyId + '\'' +
                        ",created_by = '" + createdBy + '\'' +
                        ",emp_pin = '" + empPin + '\'' +
                        ",app_timezone_status = '" + appTimezoneStatus + '\'' +
                        ",app_timezone = '" + appTimezone + '\'' +
                        ",app_date_time = '" + appDateTime + '\'' +
                        ",log_source = '" + logSource + '\'' +
                        ",app_face_path = '" + appFacePath + '\'' +
                        ",emp_id = '" + empId + '\'' +
                        "}";
    }

}
