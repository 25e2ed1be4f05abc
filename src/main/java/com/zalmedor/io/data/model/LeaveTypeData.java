/*
 * Describes one leave type and its quota settings as Gson fills them from the JSON keys in each
 * SerializedName. Most settings arrive as ints and are kept as the raw numbers. Position lists,
 * the report section, the name and the timestamps stay Strings that nothing here splits or parses.
 * Getters return fields as stored and setters overwrite them without checks, so rules between
 * fields, such as quotaUsed against quotaMax, are left to the code that reads them. Missing keys
 * leave ints at 0 and Strings at null.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable with only primitive and String fields; with no serialVersionUID declared, changing
 * the field list changes the derived UID and stops copies written before from reading back.
 */
public class LeaveTypeData implements Serializable {

	/**
	 * active, editable, scheduled and the *_required fields are ints, not booleans, so a JSON true
	 * or false here makes Gson throw instead of converting the value.
	 */
	@SerializedName("active")
	private int active;

	@SerializedName("additional_photo_required")
	private int additionalPhotoRequired;

	@SerializedName("attend_status")
	private int attendStatus;

	/**
	 * Stored exactly as the JSON text; nothing here splits it into separate positions or checks
	 * its format.
	 */
	@SerializedName("available_certain_position")
	private String availableCertainPosition;

	@SerializedName("company_id")
	private int companyId;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("editable")
	private int editable;

	@SerializedName("employment_status")
	private int employmentStatus;

	@SerializedName("front_photo_required")
	private int frontPhotoRequired;

	/**
	 * gender, employmentStatus and attendStatus keep the number from the JSON; this class attaches
	 * no meaning to any value.
	 */
	@SerializedName("gender")
	private int gender;

	@SerializedName("input_hour")
	private int inputHour;

	@SerializedName("leave_category_id")
	private int leaveCategoryId;

	/**
	 * leaveId and leaveCategoryId are separate ids, and leaveType is a third int; nothing here
	 * links them.
	 */
	@SerializedName("leave_id")
	private int leaveId;

	@SerializedName("leave_name")
	private String leaveName;

	@SerializedName("leave_report_section")
	private String leaveReportSection;

	@SerializedName("leave_type")
	private int leaveType;

	@SerializedName("limit_one_request")
	private int limitOneRequest;

	@SerializedName("note_required")
	private int noteRequired;

	/**
	 * quota, quotaMax, quotaUsed and quotaAvailable are each read from their own key, and none is
	 * computed from the others. For quotaMax 12 and quotaUsed 5, quotaAvailable holds whatever the
	 * JSON sent, not 7.
	 */
	@SerializedName("quota")
	private int quota;

	/**
	 * quotaAutoApprove and quotaAutoReject are plain ints with no range check here.
	 */
	@SerializedName("quota_auto_approve")
	private int quotaAutoApprove;

	@SerializedName("quota_auto_reject")
	private int quotaAutoReject;

	@SerializedName("quota_available")
	private int quotaAvailable;

	/**
	 * Kept as the raw JSON text, like availableCertainPosition.
	 */
	@SerializedName("quota_cancellation_position")
	private String quotaCancellationPosition;

	@SerializedName("quota_max")
	private int quotaMax;

	@SerializedName("quota_used")
	private int quotaUsed;

	@SerializedName("request_from_app")
	private int requestFromApp;

	@SerializedName("scheduled")
	private int scheduled;

	/**
	 * createdAt and updatedAt are the raw JSON text; comparing them needs parsing first.
	 */
	@SerializedName("updated_at")
	private String updatedAt;

	/**
	 * An int, so a fractional value in the JSON makes Gson throw rather than round.
	 */
	@SerializedName("year_of_service")
	private int yearOfService;

	/**
	 * Getters hand back each field as stored, with no defaulting beyond what Gson already left in
	 * place.
	 */
	public int getActive(){
		return active;
	}

	public int getAdditionalPhotoRequired(){
		return additionalPhotoRequired;
	}

	public int getAttendStatus(){
		return attendStatus;
	}

	public String getAvailableCertainPosition(){
		return availableCertainPosition;
	}

	public int getCompanyId(){
		return companyId;
	}

	public String getCreatedAt(){
		return createdAt;
	}

	public int getEditable(){
		return editable;
	}

	public int getEmploymentStatus(){
		return employmentStatus;
	}

	public int getFrontPhotoRequired(){
		return frontPhotoRequired;
	}

	public int getGender(){
		return gender;
	}

	public int getInputHour(){
		return inputHour;
	}

	public int getLeaveCategoryId(){
		return leaveCategoryId;
	}

	public int getLeaveId(){
		return leaveId;
	}

	public String getLeaveName(){
		return leaveName;
	}

	public String getLeaveReportSection(){
		return leaveReportSection;
	}

	public int getLeaveType(){
		return leaveType;
	}

	public int getLimitOneRequest(){
		return limitOneRequest;
	}

	public int getNoteRequired(){
		return noteRequired;
	}

	public int getQuota(){
		return quota;
	}

	public int getQuotaAutoApprove(){
		return quotaAutoApprove;
	}

	public int getQuotaAutoReject(){
		return quotaAutoReject;
	}

	public int getQuotaAvailable(){
		return quotaAvailable;
	}

	public String getQuotaCancellationPosition(){
		return quotaCancellationPosition;
	}

	public int getQuotaMax(){
		return quotaMax;
	}

	public int getQuotaUsed(){
		return quotaUsed;
	}

	public int getRequestFromApp(){
		return requestFromApp;
	}

	public int getScheduled(){
		return scheduled;
	}

	public String getUpdatedAt(){
		return updatedAt;
	}

	public int getYearOfService(){
		return yearOfService;
	}

	/**
	 * Setters overwrite one field directly; changing one quota value leaves the other quota fields
	 * as they were.
	 */
	public void setActive(int active) {
		this.active = active;
	}

	public void setAdditionalPhotoRequired(int additionalPhotoRequired) {
		this.additionalPhotoRequired = additionalPhotoRequired;
	}

	public void setAttendStatus(int attendStatus) {
		this.attendStatus = attendStatus;
	}

	public void setAvailableCertainPosition(String availableCertainPosition) {
		this.availableCertainPosition = availableCertainPosition;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setEditable(int editable) {
		this.editable = editable;
	}

	public void setEmploymentStatus(int employmentStatus) {
		this.employmentStatus = employmentStatus;
	}

	public void setFrontPhotoRequired(int frontPhotoRequired) {
		this.frontPhotoRequired = frontPhotoRequired;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setInputHour(int inputHour) {
		this.inputHour = inputHour;
	}

	public void setLeaveCategoryId(int leaveCategoryId) {
		this.leaveCategoryId = leaveCategoryId;
	}

	public void setLeaveId(int leaveId) {
		this.leaveId = leaveId;
	}

	public void setLeaveName(String leaveName) {
		this.leaveName = leaveName;
	}

	public void setLeaveReportSection(String leaveReportSection) {
		this.leaveReportSection = leaveReportSection;
	}

	public void setLeaveType(int leaveType) {
		this.leaveType = leaveType;
	}

	public void setLimitOneRequest(int limitOneRequest) {
		this.limitOneRequest = limitOneRequest;
	}

	public void setNoteRequired(int noteRequired) {
		this.noteRequired = noteRequired;
	}

	public void setQuota(int quota) {
		this.quota = quota;
	}

	public void setQuotaAutoApprove(int quotaAutoApprove) {
		this.quotaAutoApprove = quotaAutoApprove;
	}

	public void setQuotaAutoReject(int quotaAutoReject) {
		this.quotaAutoReject = quotaAutoReject;
	}

	public void setQuotaAvailable(int quotaAvailable) {
		this.quotaAvailable = quotaAvailable;
	}

	public void setQuotaCancellationPosition(String quotaCancellationPosition) {
		this.quotaCancellationPosition = quotaCancellationPosition;
	}

	public void setQuotaMax(int quotaMax) {
		this.quotaMax = quotaMax;
	}

	public void setQuotaUsed(int quotaUsed) {
		this.quotaUsed = quotaUsed;
	}

	public void setRequestFromApp(int requestFromApp) {
		this.requestFromApp = requestFromApp;
	}

	public void setScheduled(int scheduled) {
		this.scheduled = scheduled;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setYearOfService(int yearOfService) {
		this.yearOfService = yearOfService;
	}

	/**
	 * Prints every field under its JSON key name, in an order unlike the declarations, with each
	 * value in single quotes and null Strings shown as 'null'.
	 */
	@Override
 	public String toString(){
		return 
			"LeaveTypeData{" + 
			"quota_cancellation_position = '" + quotaCancellationPosition + '\'' + 
			",gender = '" + gender + '\'' + 
			",scheduled = '" + scheduled + '\'' + 
			",created_at = '" + createdAt + '\'' + 
			",quota_auto_approve = '" + quotaAutoApprove + '\'' + 
			",additional_photo_required = '" + additionalPhotoRequired + '\'' + 
			",year_of_service = '" + yearOfService + '\'' + 
			",available_certain_position = '" + availableCertainPosition + '\'' + 
			",updated_at = '" + updatedAt + '\'' + 
			",quota = '" + quota + '\'' + 
			",input_hour = '" + inputHour + '\'' + 
			",quota_auto_reject = '" + quotaAutoReject + '\'' + 
			",employment_status = '" + employmentStatus + '\'' + 
			",request_from_app = '" + requestFromApp + '\'' + 
			",company_id = '" + companyId + '\'' + 
			",editable = '" + editable + '\'' + 
			",leave_name = '" + leaveName + '\'' + 
			",note_required = '" + noteRequired + '\'' + 
			",active = '" + active + '\'' + 
			",leave_id = '" + leaveId + '\'' + 
			",attend_status = '" + attendStatus + '\'' + 
			",leave_category_id = '" + leaveCategoryId + '\'' + 
			",limit_one_request = '" + limitOneRequest + '\'' + 
			",quota_available = '" + quotaAvailable + '\'' + 
			",leave_type = '" + leaveType + '\'' + 
			",quota_max = '" + quotaMax + '\'' + 
			",front_photo_required = '" + frontPhotoRequired + '\'' + 
			",leave_report_section = '" + leaveReportSection + '\'' + 
			",quota_used = '" + quotaUsed + '\'' + 
			"}";
		}
}
