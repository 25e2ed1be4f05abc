/*
 * Holds one user record read from JSON by Gson. Each private field is bound to a snake_case key by
 * @SerializedName, so the JSON names, not the Java names, must match the payload. Objects are
 * filled by reflection and then read through the plain getters. The class has no constructor or
 * validation, so under Gson's default mapping a missing key leaves its field at 0, 0.0 or null.
 * toString lists all thirty-three fields under their JSON keys.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Silences every compiler and lint warning for the whole class, so members that no caller uses
 * raise no notice.
 */
@SuppressWarnings("all")
public class User{

	/**
	 * Numeric ids are plain int, so with Gson's default mapping a JSON value outside the int
	 * range, or one with a fraction, makes parsing fail instead of being clipped.
	 */
	@SerializedName("account_id")
	private int accountId;

	/**
	 * The app_* switches are kept as raw int, not boolean, so any number the JSON holds passes
	 * through unchanged and callers decide what each value means.
	 */
	@SerializedName("app_allow_scan_other")
	private int appAllowScanOther;

	/**
	 * Device identifiers are kept as String, so whatever text arrives, including null, is stored
	 * without checks.
	 */
	@SerializedName("app_android_id")
	private String appAndroidId;

	@SerializedName("app_have_face")
	private int appHaveFace;

	@SerializedName("app_id")
	private String appId;

	@SerializedName("app_imei")
	private String appImei;

	@SerializedName("app_is_logged_in")
	private int appIsLoggedIn;

	@SerializedName("app_scan_attachment")
	private int appScanAttachment;

	@SerializedName("app_scan_face_recognition")
	private int appScanFaceRecognition;

	@SerializedName("app_scan_gps")
	private int appScanGps;

	/**
	 * Interval and timeout are bare ints with no unit stored alongside them, so any conversion
	 * belongs to the code that reads them.
	 */
	@SerializedName("app_scan_interval")
	private int appScanInterval;

	@SerializedName("app_scan_note")
	private int appScanNote;

	@SerializedName("app_scan_photo")
	private int appScanPhoto;

	@SerializedName("app_scan_timeout")
	private int appScanTimeout;

	/**
	 * Kept as a single String; Gson's String binding accepts only a JSON string here, so an object
	 * or array under this key fails to parse.
	 */
	@SerializedName("app_screenlock")
	private String appScreenlock;

	@SerializedName("app_settings")
	private String appSettings;

	/**
	 * Timestamps stay as raw String; the date format set on the Gson builder in FinService applies
	 * only to Date-typed fields, so this text is never parsed or reformatted.
	 */
	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("emp_gender")
	private int empGender;

	@SerializedName("emp_id")
	private int empId;

	@SerializedName("emp_name")
	private String empName;

	@SerializedName("emp_nik")
	private String empNik;

	@SerializedName("emp_photo")
	private String empPhoto;

	/**
	 * The PIN is text, so any leading zeros in a quoted JSON value are kept, which an int field
	 * would drop.
	 */
	@SerializedName("emp_pin")
	private String empPin;

	@SerializedName("location_id")
	private int locationId;

	/**
	 * With Gson's default mapping a missing coordinate key leaves 0.0, which is also a real
	 * coordinate, so this object cannot tell missing from zero.
	 */
	@SerializedName("location_latitude")
	private double locationLatitude;

	@SerializedName("location_longitude")
	private double locationLongitude;

	@SerializedName("location_name")
	private String locationName;

	/**
	 * Radius is an int with no unit stored, and a fractional JSON value fails to parse instead of
	 * rounding.
	 */
	@SerializedName("location_radius")
	private int locationRadius;

	@SerializedName("position_id")
	private int positionId;

	@SerializedName("schedule_id")
	private int scheduleId;

	@SerializedName("timezone_id")
	private int timezoneId;

	@SerializedName("updated_at")
	private String updatedAt;

	@SerializedName("zone_name")
	private String zoneName;

	/**
	 * Getters return the stored value as is with no default, so a String getter returns null when
	 * its key was missing.
	 */
	public int getAccountId(){
		return accountId;
	}

	public int getAppAllowScanOther(){
		return appAllowScanOther;
	}

	public String getAppAndroidId(){
		return appAndroidId;
	}

	public int getAppHaveFace(){
		return appHaveFace;
	}

	public String getAppId(){
		return appId;
	}

	public String getAppImei(){
		return appImei;
	}

	public int getAppIsLoggedIn(){
		return appIsLoggedIn;
	}

	public int getAppScanAttachment(){
		return appScanAttachment;
	}

	public int getAppScanFaceRecognition(){
		return appScanFaceRecognition;
	}

	public int getAppScanGps(){
		return appScanGps;
	}

	public int getAppScanInterval(){
		return appScanInterval;
	}

	public int getAppScanNote(){
		return appScanNote;
	}

	public int getAppScanPhoto(){
		return appScanPhoto;
	}

	public int getAppScanTimeout(){
		return appScanTimeout;
	}

	public String getAppScreenlock(){
		return appScreenlock;
	}

	public String getAppSettings(){
		return appSettings;
	}

	public String getCreatedAt(){
		return createdAt;
	}

	public int getEmpGender(){
		return empGender;
	}

	public int getEmpId(){
		return empId;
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

	public int getLocationId(){
		return locationId;
	}

	public double getLocationLatitude(){
		return locationLatitude;
	}

	public double getLocationLongitude(){
		return locationLongitude;
	}

	public String getLocationName(){
		return locationName;
	}

	public int getLocationRadius(){
		return locationRadius;
	}

	public int getPositionId(){
		return positionId;
	}

	public int getScheduleId(){
		return scheduleId;
	}

	public int getTimezoneId(){
		return timezoneId;
	}

	public String getUpdatedAt(){
		return updatedAt;
	}

	public String getZoneName(){
		return zoneName;
	}

	/**
	 * Setters replace one field in this object only and do no range or null checks.
	 */
	public void setAccountId(int accountId){
		this.accountId = accountId;
	}

	public void setAppAllowScanOther(int appAllowScanOther){
		this.appAllowScanOther = appAllowScanOther;
	}

	public void setAppAndroidId(String appAndroidId){
		this.appAndroidId = appAndroidId;
	}

	public void setAppHaveFace(int appHaveFace){
		this.appHaveFace = appHaveFace;
	}

	public void setAppId(String appId){
		this.appId = appId;
	}

	public void setAppImei(String appImei){
		this.appImei = appImei;
	}

	public void setAppIsLoggedIn(int appIsLoggedIn){
		this.appIsLoggedIn = appIsLoggedIn;
	}

	public void setAppScanAttachment(int appScanAttachment){
		this.appScanAttachment = appScanAttachment;
	}

	public void setAppScanFaceRecognition(int appScanFaceRecognition){
		this.appScanFaceRecognition = appScanFaceRecognition;
	}

	public void setAppScanGps(int appScanGps){
		this.appScanGps = appScanGps;
	}

	public void setAppScanInterval(int appScanInterval){
		this.appScanInterval = appScanInterval;
	}

	public void setAppScanNote(int appScanNote){
		this.appScanNote = appScanNote;
	}

	public void setAppScanPhoto(int appScanPhoto){
		this.appScanPhoto = appScanPhoto;
	}

	public void setAppScanTimeout(int appScanTimeout){
		this.appScanTimeout = appScanTimeout;
	}

	public void setAppScreenlock(String appScreenlock){
		this.appScreenlock = appScreenlock;
	}

	public void setAppSettings(String appSettings){
		this.appSettings = appSettings;
	}

	public void setCreatedAt(String createdAt){
		this.createdAt = createdAt;
	}

	public void setEmpGender(int empGender){
		this.empGender = empGender;
	}

	public void setEmpId(int empId){
		this.empId = empId;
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

	public void setLocationId(int locationId){
		this.locationId = locationId;
	}

	public void setLocationLatitude(double locationLatitude){
		this.locationLatitude = locationLatitude;
	}

	public void setLocationLongitude(double locationLongitude){
		this.locationLongitude = locationLongitude;
	}

	public void setLocationName(String locationName){
		this.locationName = locationName;
	}

	public void setLocationRadius(int locationRadius){
		this.locationRadius = locationRadius;
	}

	public void setPositionId(int positionId){
		this.positionId = positionId;
	}

	public void setScheduleId(int scheduleId){
		this.scheduleId = scheduleId;
	}

	public void setTimezoneId(int timezoneId){
		this.timezoneId = timezoneId;
	}

	public void setUpdatedAt(String updatedAt){
		this.updatedAt = updatedAt;
	}

	public void setZoneName(String zoneName){
		this.zoneName = zoneName;
	}

	/**
	 * Entries follow neither declaration nor alphabetical order, so each new field needs its own
	 * line added here by hand. Every value is wrapped in single quotes, numbers included, and a
	 * null String prints as null; for example, empId 7 with no name gives emp_name = 'null' and
	 * emp_id = '7'. Only the first entry has no leading comma.
	 */
	@Override
 	public String toString(){
		return 
			"User{" + 
			"app_android_id = '" + appAndroidId + '\'' + 
			",emp_name = '" + empName + '\'' + 
			",app_scan_note = '" + appScanNote + '\'' + 
			",created_at = '" + createdAt + '\'' + 
			",zone_name = '" + zoneName + '\'' + 
			",app_scan_interval = '" + appScanInterval + '\'' + 
			",emp_gender = '" + empGender + '\'' + 
			",location_id = '" + locationId + '\'' + 
			",app_scan_photo = '" + appScanPhoto + '\'' + 
			",app_scan_gps = '" + appScanGps + '\'' + 
			",updated_at = '" + updatedAt + '\'' + 
			",app_scan_timeout = '" + appScanTimeout + '\'' + 
			",app_have_face = '" + appHaveFace + '\'' + 
			",app_id = '" + appId + '\'' + 
			",location_longitude = '" + locationLongitude + '\'' + 
			",app_is_logged_in = '" + appIsLoggedIn + '\'' + 
			",app_settings = '" + appSettings + '\'' + 
			",app_allow_scan_other = '" + appAllowScanOther + '\'' + 
			",location_latitude = '" + locationLatitude + '\'' + 
			",app_screenlock = '" + appScreenlock + '\'' + 
			",emp_photo = '" + empPhoto + '\'' + 
			",app_imei = '" + appImei + '\'' + 
			",emp_pin = '" + empPin + '\'' + 
			",location_name = '" + locationName + '\'' + 
			",account_id = '" + accountId + '\'' + 
			",emp_nik = '" + empNik + '\'' + 
			",timezone_id = '" + timezoneId + '\'' + 
			",schedule_id = '" + scheduleId + '\'' + 
			",app_scan_attachment = '" + appScanAttachment + '\'' + 
			",location_radius = '" + locationRadius + '\'' + 
			",emp_id = '" + empId + '\'' + 
			",position_id = '" + positionId + '\'' + 
			",app_scan_face_recognition = '" + appScanFaceRecognition + '\'' + 
			"}";
		}
}
