/*
 * Holds one log type as delivered in JSON, with Gson binding each field to the snake_case key
 * named in its annotation. Besides those keys it carries a local checked flag that callers toggle
 * through setChecked and read through isChecked, so a list of these objects can also hold
 * selection state. Every field is a primitive or a String, so the whole object can go through Java
 * serialization as it stands.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogTypeFilterData implements Serializable{

	/**
	 * Kept as the raw int from the server; Gson leaves it at 0 when the key is absent, so an
	 * absent key and an explicit 0 look the same.
	 */
	@SerializedName("active")
	private int active;

	@SerializedName("calculate")
	private int calculate;

	@SerializedName("color")
	private String color;

	@SerializedName("company_id")
	private int companyId;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("created_by")
	private int createdBy;

	@SerializedName("index_nr")
	private int indexNr;

	@SerializedName("log_type_id")
	private int logTypeId;

	@SerializedName("log_type_name_en")
	private String logTypeNameEn;

	/**
	 * Paired with logTypeNameEn, as noteTemplateId is with noteTemplateEn below; each pair is two
	 * separate strings that may be set independently, and any of them is null when its key is
	 * missing.
	 */
	@SerializedName("log_type_name_id")
	private String logTypeNameId;

	@SerializedName("note_template_en")
	private String noteTemplateEn;

	@SerializedName("note_template_id")
	private String noteTemplateId;

	@SerializedName("updated_at")
	private String updatedAt;

	@SerializedName("updated_by")
	private int updatedBy;

	@SerializedName("used_in")
	private String usedIn;

	/**
	 * Has no SerializedName, so Gson reads and writes it under the key isChecked itself; the
	 * initializer runs because the class has an implicit no-arg constructor, so it starts false
	 * unless the JSON says otherwise.
	 */
	private boolean isChecked = false;

	public int getActive(){
		return active;
	}

	public int getCalculate(){
		return calculate;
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

	public int getCreatedBy(){
		return createdBy;
	}

	public int getIndexNr(){
		return indexNr;
	}

	public int getLogTypeId(){
		return logTypeId;
	}

	public String getLogTypeNameEn(){
		return logTypeNameEn;
	}

	public String getLogTypeNameId(){
		return logTypeNameId;
	}

	public String getNoteTemplateEn(){
		return noteTemplateEn;
	}

	public String getNoteTemplateId(){
		return noteTemplateId;
	}

	public String getUpdatedAt(){
		return updatedAt;
	}

	public int getUpdatedBy(){
		return updatedBy;
	}

	public String getUsedIn(){
		return usedIn;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public void setCalculate(int calculate) {
		this.calculate = calculate;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public void setColor(String color) {
		this.color = color;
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

	public void setIndexNr(int indexNr) {
		this.indexNr = indexNr;
	}

	public void setLogTypeId(int logTypeId) {
		this.logTypeId = logTypeId;
	}

	public void setLogTypeNameEn(String logTypeNameEn) {
		this.logTypeNameEn = logTypeNameEn;
	}

	public void setLogTypeNameId(String logTypeNameId) {
		this.logTypeNameId = logTypeNameId;
	}

	public void setNoteTemplateEn(String noteTemplateEn) {
		this.noteTemplateEn = noteTemplateEn;
	}

	public void setNoteTemplateId(String noteTemplateId) {
		this.noteTemplateId = noteTemplateId;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(int updatedBy) {
		this.updatedBy = updatedBy;
	}

	public void setUsedIn(String usedIn) {
		this.usedIn = usedIn;
	}

	@Override
	public String toString(){
		// Lists the fields under their JSON key names in its own order and leaves out the checked
		// flag, so two objects that differ only in selection print the same.
		return 
			"LogTypeData{" + 
			"log_type_name_en = '" + logTypeNameEn + '\'' + 
			",company_id = '" + companyId + '\'' + 
			",color = '" + color + '\'' + 
			",index_nr = '" + indexNr + '\'' + 
			",note_template_en = '" + noteTemplateEn + '\'' + 
			",active = '" + active + '\'' + 
			",created_at = '" + createdAt + '\'' + 
			",created_by = '" + createdBy + '\'' + 
			",used_in = '" + usedIn + '\'' + 
			",updated_at = '" + updatedAt + '\'' + 
			",log_type_name_id = '" + logTypeNameId + '\'' + 
			",log_type_id = '" + logTypeId + '\'' + 
			",updated_by = '" + updatedBy + '\'' + 
			",note_template_id = '" + noteTemplateId + '\'' + 
			",calculate = '" + calculate + '\'' + 
			"}";
		}
}
