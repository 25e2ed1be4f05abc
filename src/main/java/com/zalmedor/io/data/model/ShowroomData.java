/*
 * Holds one showroom record mapped from JSON by Gson through the @SerializedName keys. Every field
 * has a getter and a setter, so code can also build or edit a record before logging it. Flags such
 * as active, use_telegram and use_whatsapp are plain ints rather than booleans, and timestamps
 * stay as raw strings. toString renders every field in declaration order.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

public class ShowroomData{

	@SerializedName("whatsapp")
	private String whatsapp;

	@SerializedName("address")
	private String address;

	@SerializedName("assigned_crm")
	private int assignedCrm;

	@SerializedName("index_nr")
	private int indexNr;

	/**
	 * Declared as Object, so Gson picks the runtime type from the JSON value: with default
	 * settings a JSON number becomes a Double, a string stays a String and null stays null.
	 * Callers must check the type before using it as a coordinate, and setLatitude accepts any
	 * object.
	 */
	@SerializedName("latitude")
	private Object latitude;

	@SerializedName("tag_crm")
	private String tagCrm;

	/**
	 * Stored as an int flag rather than a boolean; this class does not decide what nonzero values
	 * mean.
	 */
	@SerializedName("active")
	private int active;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("telegram")
	private String telegram;

	@SerializedName("created_by")
	private int createdBy;

	@SerializedName("use_telegram")
	private int useTelegram;

	@SerializedName("location_id")
	private int locationId;

	@SerializedName("updated_at")
	private String updatedAt;

	@SerializedName("use_whatsapp")
	private int useWhatsapp;

	@SerializedName("branch_id")
	private int branchId;

	@SerializedName("department_crm")
	private int departmentCrm;

	@SerializedName("distributor_id")
	private int distributorId;

	@SerializedName("name")
	private String name;

	@SerializedName("updated_by")
	private int updatedBy;

	@SerializedName("detail")
	private String detail;

	@SerializedName("email")
	private String email;

	/**
	 * Typed as Object like latitude, and nothing here forces the two to share a runtime type
	 * within one record.
	 */
	@SerializedName("longitude")
	private Object longitude;

	public int getActive(){
		return active;
	}

	public String getAddress(){
		return address;
	}

	public int getAssignedCrm(){
		return assignedCrm;
	}

	public int getBranchId(){
		return branchId;
	}

	public String getCreatedAt(){
		return createdAt;
	}

	public int getCreatedBy(){
		return createdBy;
	}

	public int getDepartmentCrm(){
		return departmentCrm;
	}

	public String getDetail(){
		return detail;
	}

	public int getDistributorId(){
		return distributorId;
	}

	public String getEmail(){
		return email;
	}

	public int getIndexNr(){
		return indexNr;
	}

	public Object getLatitude(){
		return latitude;
	}

	public int getLocationId(){
		return locationId;
	}

	public Object getLongitude(){
		return longitude;
	}

	public String getName(){
		return name;
	}

	public String getTagCrm(){
		return tagCrm;
	}

	public String getTelegram(){
		return telegram;
	}

	public String getUpdatedAt(){
		return updatedAt;
	}

	public int getUpdatedBy(){
		return updatedBy;
	}

	public int getUseTelegram(){
		return useTelegram;
	}

	public int getUseWhatsapp(){
		return useWhatsapp;
	}

	public String getWhatsapp(){
		return whatsapp;
	}

	/**
	 * Setters store the value without checks, and nothing here keeps the ids, flags or timestamps
	 * consistent with one another, so any such rule belongs to the caller.
	 */
	public void setActive(int active){
		this.active = active;
	}

	public void setAddress(String address){
		this.address = address;
	}

	public void setAssignedCrm(int assignedCrm){
		this.assignedCrm = assignedCrm;
	}

	public void setBranchId(int branchId){
		this.branchId = branchId;
	}

	public void setCreatedAt(String createdAt){
		this.createdAt = createdAt;
	}

	public void setCreatedBy(int createdBy){
		this.createdBy = createdBy;
	}

	public void setDepartmentCrm(int departmentCrm){
		this.departmentCrm = departmentCrm;
	}

	public void setDetail(String detail){
		this.detail = detail;
	}

	public void setDistributorId(int distributorId){
		this.distributorId = distributorId;
	}

	public void setEmail(String email){
		this.email = email;
	}

	public void setIndexNr(int indexNr){
		this.indexNr = indexNr;
	}

	public void setLatitude(Object latitude){
		this.latitude = latitude;
	}

	public void setLocationId(int locationId){
		this.locationId = locationId;
	}

	public void setLongitude(Object longitude){
		this.longitude = longitude;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setTagCrm(String tagCrm){
		this.tagCrm = tagCrm;
	}

	public void setTelegram(String telegram){
		this.telegram = telegram;
	}

	public void setUpdatedAt(String updatedAt){
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(int updatedBy){
		this.updatedBy = updatedBy;
	}

	public void setUseTelegram(int useTelegram){
		this.useTelegram = useTelegram;
	}

	public void setUseWhatsapp(int useWhatsapp){
		this.useWhatsapp = useWhatsapp;
	}

	public void setWhatsapp(String whatsapp){
		this.whatsapp = whatsapp;
	}

	/**
	 * Quotes every value, numbers included, under its JSON key. The Object coordinates print
	 * through their own toString, so a Double 6.2 prints as latitude = '6.2' and a null prints as
	 * latitude = 'null'.
	 */
	@Override
 	public String toString(){
		return 
			"ShowroomData{" + 
			"whatsapp = '" + whatsapp + '\'' + 
			",address = '" + address + '\'' + 
			",assigned_crm = '" + assignedCrm + '\'' + 
			",index_nr = '" + indexNr + '\'' + 
			",latitude = '" + latitude + '\'' + 
			",tag_crm = '" + tagCrm + '\'' + 
			",active = '" + active + '\'' + 
			",created_at = '" + createdAt + '\'' + 
			",telegram = '" + telegram + '\'' + 
			",created_by = '" + createdBy + '\'' + 
			",use_telegram = '" + useTelegram + '\'' + 
			",location_id = '" + locationId + '\'' + 
			",updated_at = '" + updatedAt + '\'' + 
			",use_whatsapp = '" + useWhatsapp + '\'' + 
			",branch_id = '" + branchId + '\'' + 
			",department_crm = '" + departmentCrm + '\'' + 
			",distributor_id = '" + distributorId + '\'' + 
			",name = '" + name + '\'' + 
			",updated_by = '" + updatedBy + '\'' + 
			",detail = '" + detail + '\'' + 
			",email = '" + email + '\'' + 
			",longitude = '" + longitude + '\'' + 
			"}";
		}
}
