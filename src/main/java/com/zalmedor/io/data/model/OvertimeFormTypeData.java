/*
 * Describes one overtime form type as read from JSON, with Gson binding each field to its
 * annotated snake_case key. The required and active settings arrive as int flags rather than
 * booleans, so callers compare numbers, and a missing key reads as 0. Timestamps stay as the
 * server's strings with no parsing here. All fields are primitives or String, which lets the
 * object pass through Java serialization whole.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OvertimeFormTypeData implements Serializable{

	@SerializedName("active")
	private int active;

	/**
	 * additionalPhotoRequired, frontPhotoRequired and noteRequired are independent numbers;
	 * nothing in this class ties one to another or checks that they are 0 or 1.
	 */
	@SerializedName("additional_photo_required")
	private int additionalPhotoRequired;

	@SerializedName("company_id")
	private int companyId;

	/**
	 * Kept as the raw string the server sends, so comparing or formatting it needs parsing outside
	 * this class.
	 */
	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("created_by")
	private int createdBy;

	@SerializedName("description")
	private String description;

	@SerializedName("front_photo_required")
	private int frontPhotoRequired;

	@SerializedName("note_required")
	private int noteRequired;

	/**
	 * Identifies the form itself, while overtimeFormType below is a separate int category; the
	 * same two keys also appear in OvertimeRecordsData.
	 */
	@SerializedName("overtime_form_id")
	private int overtimeFormId;

	@SerializedName("overtime_form_name")
	private String overtimeFormName;

	@SerializedName("overtime_form_type")
	private int overtimeFormType;

	@SerializedName("request_from_app")
	private int requestFromApp;

	@SerializedName("scheduled")
	private int scheduled;

	@SerializedName("updated_at")
	private String updatedAt;

	@SerializedName("updated_by")
	private int updatedBy;

	public int getActive(){
		return active;
	}

	public int getAdditionalPhotoRequired(){
		return additionalPhotoRequired;
	}

	public int getCompanyId(){
		return companyId;
	}

	public String getCreatedAt(){
		return createdAt;
	}

	public int getCreatedBy(){
		return createdBy;
	}

	public String getDescription(){
		return description;
	}

	public int getFrontPhotoRequired(){
		return frontPhotoRequired;
	}

	public int getNoteRequired(){
		return noteRequired;
	}

	public int getOvertimeFormId(){
		return overtimeFormId;
	}

	public String getOvertimeFormName(){
		return overtimeFormName;
	}

	public int getOvertimeFormType(){
		return overtimeFormType;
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

	public int getUpdatedBy(){
		return updatedBy;
	}

	/**
	 * The setters only let code build or alter the object; Gson fills the fields directly through
	 * reflection and does not call them.
	 */
	public void setActive(int active) {
		this.active = active;
	}

	public void setAdditionalPhotoRequired(int additionalPhotoRequired) {
		this.additionalPhotoRequired = additionalPhotoRequired;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFrontPhotoRequired(int frontPhotoRequired) {
		this.frontPhotoRequired = frontPhotoRequired;
	}

	public void setNoteRequired(int noteRequired) {
		this.noteRequired = noteRequired;
	}

	public void setOvertimeFormId(int overtimeFormId) {
		this.overtimeFormId = overtimeFormId;
	}

	public void setOvertimeFormName(String overtimeFormName) {
		this.overtimeFormName = overtimeFormName;
	}

	public void setOvertimeFormType(int overtimeFormType) {
		this.overtimeFormType = overtimeFormType;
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

	public void setUpdatedBy(int updatedBy) {
		this.updatedBy = updatedBy;
	}
}
