/*
 * Holds one log type entry as Gson maps it from the JSON keys in each SerializedName, exposed
 * through getters and setters that store values without checks. Two name strings and two
 * note-template strings each come from their own key, and nothing here picks between them. Unlike
 * the leave data classes, it does not implement Serializable, so writing an instance with Java
 * serialization throws NotSerializableException.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

public class LogTypeData {

	@SerializedName("active")
	private int active;

	@SerializedName("calculate")
	private int calculate;

	/**
	 * The color is kept as the JSON text; nothing here checks or parses its format.
	 */
	@SerializedName("color")
	private String color;

	@SerializedName("company_id")
	private int companyId;

	@SerializedName("created_at")
	private String createdAt;

	/**
	 * createdBy and updatedBy are ints like the other ids and are 0 when the JSON omits them.
	 */
	@SerializedName("created_by")
	private int createdBy;

	/**
	 * indexNr is a plain int; nothing here sorts by it or keeps it unique.
	 */
	@SerializedName("index_nr")
	private int indexNr;

	/**
	 * logTypeId is an int, whereas logTypeNameId and noteTemplateId hold Strings.
	 */
	@SerializedName("log_type_id")
	private int logTypeId;

	@SerializedName("log_type_name_en")
	private String logTypeNameEn;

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

	/**
	 * usedIn stays as the raw JSON text, with no splitting.
	 */
	@SerializedName("used_in")
	private String usedIn;

	/**
	 * Getters return fields unchanged; for a key absent from the JSON, Strings come back null and
	 * ints 0.
	 */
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

	public void setActive(int active) {
		this.active = active;
	}

	public void setCalculate(int calculate) {
		this.calculate = calculate;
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

	/**
	 * Labels each value with its JSON key name rather than in declaration order, wrapping values
	 * in single quotes and showing null Strings as 'null'.
	 */
	@Override
 	public String toString(){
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
