/*
 * Holds one attendance log entry decoded by Gson from JSON. It has every key that
 * AttendanceRecordsDataBak has, plus app_address_line, color, log_requirement, log_type_name_en
 * and log_type_name_id. The fields are declared in alphabetical order of their Java names, and
 * each is bound to a snake_case key. Gson writes the fields directly, the getters and setters
 * expose them, and toString prints them all for logging. The two classes share no supertype, so
 * moving data from one to the other means copying field by field.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The Java serialization stream records the class name. An instance written from this class
 * therefore cannot be read back as AttendanceRecordsDataBak, or the reverse, even though they
 * share field names. With no declared serialVersionUID, any field change here also breaks reading
 * of streams written earlier.
 */
public class AttendanceRecordsDataBak2 implements Serializable{

	/**
	 * This key has no counterpart in AttendanceRecordsDataBak. When the JSON lacks it the field
	 * stays null, so callers of getAppAddressLine must allow for null.
	 */
	@SerializedName("app_address_line")
	private String appAddressLine;

	@SerializedName("app_attachment_path")
	private String appAttachmentPath;

	@SerializedName("app_build_info")
	private String appBuildInfo;

	/**
	 * The date-time and time-zone values are stored as the strings the JSON gives. No parsing or
	 * time-zone conversion happens here, so comparing or ordering entries needs separate parsing.
	 */
	@SerializedName("app_date_time")
	private String appDateTime;

	@SerializedName("app_face_path")
	private String appFacePath;

	@SerializedName("app_face_recognized")
	private int appFaceRecognized;

	@SerializedName("app_front_photo_path")
	private String appFrontPhotoPath;

	@SerializedName("app_gps_status")
	private int appGpsStatus;

	/**
	 * The app and target coordinate pairs are independent doubles with no range check and no
	 * distance computed between them. A missing key becomes 0.0, which cannot be told apart from a
	 * real zero coordinate.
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

	@SerializedName("app_target_latitude")
	private double appTargetLatitude;

	@SerializedName("app_target_longitude")
	private double appTargetLongitude;

	@SerializedName("app_timezone")
	private String appTimezone;

	@SerializedName("app_timezone_status")
	private int appTimezoneStatus;

	@SerializedName("cloud_id")
	private String cloudId;

	/**
	 * Stored as raw text with no format check. A missing key leaves it null.
	 */
	@SerializedName("color")
	private String color;

	/**
	 * Numeric ids are ints and hold values up to 2147483647. If a JSON number does not fit, Gson
	 * fails the whole decode with JsonSyntaxException instead of wrapping the value.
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

	@SerializedName("log_approved")
	private int logApproved;

	/**
	 * Defaults to 0 when the key is missing, the same as an explicit 0 in the JSON. Nothing in
	 * this class interprets the number.
	 */
	@SerializedName("log_requirement")
	private int logRequirement;

	@SerializedName("log_source")
	private int logSource;

	@SerializedName("log_type")
	private int logType;

	/**
	 * The two log-type name strings are carried next to the numeric log_type. Nothing here keeps
	 * them consistent with that number or with each other, so calling setLogType leaves both names
	 * unchanged.
	 */
	@SerializedName("log_type_name_en")
	private String logTypeNameEn;

	@SerializedName("log_type_name_id")
	private String logTypeNameId;

	@SerializedName("log_verify")
	private int logVerify;

	@SerializedName("note")
	private String note;

	/**
	 * Getters return the stored value unchanged. String getters yield null for keys the JSON
	 * omitted, and int and double getters yield 0 or 0.0.
	 */
	public String getAppAddressLine(){
		return appAddressLine;
	}

	public String getAppAttachmentPath(){
		return appAttachmentPath;
	}

	public String getAppBuildInfo(){
		return appBuildInfo;
	}

	public String getAppDateTime(){
		return appDateTime;
	}

	public String getAppFacePath(){
		return appFacePath;
	}

	public int getAppFaceRecognized(){
		return appFaceRecognized;
	}

	public String getAppFrontPhotoPath(){
		return appFrontPhotoPath;
	}

	public int getAppGpsStatus(){
		return appGpsStatus;
	}

	public double getAppLatitude(){
		return appLatitude;
	}

	public double getAppLongitude(){
		return appLongitude;
	}

	public int getAppNetworkStatus(){
		return appNetworkStatus;
	}

	public int getAppRadiusStatus(){
		return appRadiusStatus;
	}

	public String getAppRearPhotoPath(){
		return appRearPhotoPath;
	}

	public double getAppTargetLatitude(){
		return appTargetLatitude;
	}

	public double getAppTargetLongitude(){
		return appTargetLongitude;
	}

	public String getAppTimezone(){
		return appTimezone;
	}

	public int getAppTimezoneStatus(){
		return appTimezoneStatus;
	}

	public String getCloudId(){
		return cloudId;
	}

	public String getColor(){
		return color;
	}

	public int getCompanyId(){
		return companyId;
	}

	public String getCreatedAt(){
		return createdAt;
	}

	public String getCreatedBy(){
		return createdBy;
	}

	public String getCreatedByName(){
		return createdByName;
	}

	public String getDeviceLocationName(){
		return deviceLocationName;
	}

	public int getEmpGender(){
		return empGender;
	}

	public int getEmpId(){
		return empId;
	}

	public String getEmpLocationName(){
		return empLocationName;
	}

	public String getEmpName(){
		return empName;
	}

	public String getEmpNik(){
		return empNik;
	}

	public String getEmpPhoto(){
		return empPhoto;
	}

	public String getEmpPin(){
		return empPin;
	}

	public String getEmpPositionName(){
		return empPositionName;
	}

	public int getLocationId(){
		return locationId;
	}

	public int getLogApproved(){
		return logApproved;
	}

	public int getLogRequirement(){
		return logRequirement;
	}

	public int getLogSource(){
		return logSource;
	}

	public int getLogType(){
		return logType;
	}

	public String getLogTypeNameEn(){
		return logTypeNameEn;
	}

	public String getLogTypeNameId(){
		return logTypeNameId;
	}

	public int getLogVerify(){
		return logVerify;
	}

	public String getNote(){
		return note;
	}

	/**
	 * Setters store exactly what they receive, null included, with no validation. Gson never calls
	 * them during decoding, so rules added to a setter would not apply to objects built from JSON.
	 */
	public void setAppAddressLine(String appAddressLine){
		this.appAddressLine = appAddressLine;
	}

	public void setAppAttachmentPath(String appAttachmentPath){
		this.appAttachmentPath = appAttachmentPath;
	}

	public void setAppBuildInfo(String appBuildInfo){
		this.appBuildInfo = appBuildInfo;
	}

	public void setAppDateTime(String appDateTime){
		this.appDateTime = appDateTime;
	}

	public void setAppFacePath(String appFacePath){
		this.appFacePath = appFacePath;
	}

	public void setAppFaceRecognized(int appFaceRecognized){
		this.appFaceRecognized = appFaceRecognized;
	}

	public void setAppFrontPhotoPath(String appFrontPhotoPath){
		this.appFrontPhotoPath = appFrontPhotoPath;
	}

	public void setAppGpsStatus(int appGpsStatus){
		this.appGpsStatus = appGpsStatus;
	}

	public void setAppLatitude(double appLatitude){
		this.appLatitude = appLatitude;
	}

	public void setAppLongitude(double appLongitude){
		this.appLongitude = appLongitude;
	}

	public void setAppNetworkStatus(int appNetworkStatus){
		this.appNetworkStatus = appNetworkStatus;
	}

	public void setAppRadiusStatus(int appRadiusStatus){
		this.appRadiusStatus = appRadiusStatus;
	}

	public void setAppRearPhotoPath(String appRearPhotoPath){
		this.appRearPhotoPath = appRearPhotoPath;
	}

	public void setAppTargetLatitude(double appTargetLatitude){
		this.appTargetLatitude = appTargetLatitude;
	}

	public void setAppTargetLongitude(double appTargetLongitude){
		this.appTargetLongitude = appTargetLongitude;
	}

	public void setAppTimezone(String appTimezone){
		this.appTimezone = appTimezone;
	}

	public void setAppTimezoneStatus(int appTimezoneStatus){
		this.appTimezoneStatus = appTimezoneStatus;
	}

	public void setCloudId(String cloudId){
		this.cloudId = cloudId;
	}

	public void setColor(String color){
		this.color = color;
	}

	public void setCompanyId(int companyId){
		this.companyId = companyId;
	}

	public void setCreatedAt(String createdAt){
		this.createdAt = createdAt;
	}

	public void setCreatedBy(String createdBy){
		this.createdBy = createdBy;
	}

	public void setCreatedByName(String createdByName){
		this.createdByName = createdByName;
	}

	public void setDeviceLocationName(String deviceLocationName){
		this.deviceLocationName = deviceLocationName;
	}

	public void setEmpGender(int empGender){
		this.empGender = empGender;
	}

	public void setEmpId(int empId){
		this.empId = empId;
	}

	public void setEmpLocationName(String empLocationName){
		this.empLocationName = empLocationName;
	}

	public void setEmpName(String empName){
		this.empName = empName;
	}

	public void setEmpNik(String empNik){
		this.empNik = empNik;
	}

	public void setEmpPhoto(String empPhoto){
		this.empPhoto = empPhoto;
	}

	public void setEmpPin(String empPin){
		this.empPin = empPin;
	}

	public void setEmpPositionName(String empPositionName){
		this.empPositionName = empPositionName;
	}

	public void setLocationId(int locationId){
		this.locationId = locationId;
	}

	public void setLogApproved(int logApproved){
		this.logApproved = logApproved;
	}

	public void setLogRequirement(int logRequirement){
		this.logRequirement = logRequirement;
	}

	public void setLogSource(int logSource){
		this.logSource = logSource;
	}

	public void setLogType(int logType){
		this.logType = logType;
	}

	public void setLogTypeNameEn(String logTypeNameEn){
		this.logTypeNameEn = logTypeNameEn;
	}

	public void setLogTypeNameId(String logTypeNameId){
		this.logTypeNameId = logTypeNameId;
	}

	public void setLogVerify(int logVerify){
		this.logVerify = logVerify;
	}

	public void setNote(String note){
		this.note = note;
	}

	/**
	 * Each entry is printed as its JSON key, then the value in single quotes. The order differs
	 * from the field declaration order: it starts with log_requirement, log_type_name_en, note and
	 * color, and the other added keys are interleaved. Look entries up by key rather than by
	 * position.
	 */
	@Override
 	public String toString(){
		// Example: a fresh instance with only logRequirement set to 2 prints
		// AttendanceRecordsData{log_requirement = '2',log_type_name_en = 'null',note =
		// 'null',color = 'null',log_verify = '0' and so on. The prefix matches the one
		// AttendanceRecordsDataBak prints, so the two classes cannot be told apart by it.
		return 
			"AttendanceRecordsData{" + 
			"log_requirement = '" + logRequirement + '\'' + 
			",log_type_name_en = '" + logTypeNameEn + '\'' + 
			",note = '" + note + '\'' + 
			",color = '" + color + '\'' + 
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
			",app_address_line = '" + appAddressLine + '\'' + 
			",app_attachment_path = '" + appAttachmentPath + '\'' + 
			",log_type_name_id = '" + logTypeNameId + '\'' + 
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
