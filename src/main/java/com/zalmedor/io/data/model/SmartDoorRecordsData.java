/*
 * Holds one smart-door user entry from the data list of SmartDoorRecords, with a getter and a
 * setter for every field. It is Serializable, so it can be passed whole in serialized form. Ids,
 * role, the active flag and the unlock time are ints that default to 0, while the pins, password,
 * MAC address, serial and timestamps stay raw strings. Its toString masks the password, so logging
 * an instance, or a SmartDoorRecords that lists it, keeps that value out of the text.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SmartDoorRecordsData implements Serializable {

	@SerializedName("active")
	private int active;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("photo")
	private String photo;

	@SerializedName("version")
	private String version;

	@SerializedName("smartdoor_id")
	private int smartdoorId;

	/**
	 * An int whose unit this class does not fix; it reads 0 when the key is absent.
	 */
	@SerializedName("unlock_time")
	private int unlockTime;

	@SerializedName("user_role")
	private int userRole;

	/**
	 * Kept as a String and printed unmasked by toString, unlike password.
	 */
	@SerializedName("emp_pin")
	private String empPin;

	/**
	 * Held, and returned by getPassword, exactly as received or set; only toString masks it, so
	 * every other path, Java serialization of this object included, carries the plain value.
	 */
	@SerializedName("password")
	private String password;

	@SerializedName("location_name")
	private String locationName;

	@SerializedName("updated_at")
	private String updatedAt;

	@SerializedName("user_id")
	private int userId;

	@SerializedName("mac_address")
	private String macAddress;

	@SerializedName("nick_name")
	private String nickName;

	@SerializedName("sn")
	private String sn;

	public int getActive(){
		return active;
	}

	public String getCreatedAt(){
		return createdAt;
	}

	public String getPhoto(){
		return photo;
	}

	public String getVersion(){
		return version;
	}

	public int getSmartdoorId(){
		return smartdoorId;
	}

	public int getUnlockTime(){
		return unlockTime;
	}

	public int getUserRole(){
		return userRole;
	}

	public String getEmpPin(){
		return empPin;
	}

	public String getPassword(){
		return password;
	}

	public String getLocationName(){
		return locationName;
	}

	public String getUpdatedAt(){
		return updatedAt;
	}

	public int getUserId(){
		return userId;
	}

	public String getMacAddress(){
		return macAddress;
	}

	public String getNickName(){
		return nickName;
	}

	public String getSn(){
		return sn;
	}

	public void setActive(int active){
		this.active = active;
	}

	public void setCreatedAt(String createdAt){
		this.createdAt = createdAt;
	}

	public void setEmpPin(String empPin){
		this.empPin = empPin;
	}

	public void setLocationName(String locationName){
		this.locationName = locationName;
	}

	public void setMacAddress(String macAddress){
		this.macAddress = macAddress;
	}

	public void setNickName(String nickName){
		this.nickName = nickName;
	}

	public void setPassword(String password){
		this.password = password;
	}

	public void setPhoto(String photo){
		this.photo = photo;
	}

	public void setSmartdoorId(int smartdoorId){
		this.smartdoorId = smartdoorId;
	}

	public void setSn(String sn){
		this.sn = sn;
	}

	public void setUnlockTime(int unlockTime){
		this.unlockTime = unlockTime;
	}

	public void setUpdatedAt(String updatedAt){
		this.updatedAt = updatedAt;
	}

	public void setUserId(int userId){
		this.userId = userId;
	}

	public void setUserRole(int userRole){
		this.userRole = userRole;
	}

	public void setVersion(String version){
		this.version = version;
	}

	/**
	 * Lists every field under its JSON key and quotes each value, numbers included, except that a
	 * set password is masked; null strings print as null. For example, unlock_time 5 prints as
	 * ,unlock_time = '5'.
	 */
	@Override
 	public String toString(){
		// An empty-string password counts as set here and prints as '****'; only null prints as
		// null.
		return 
			"TodoRecordsData{" + 
			"active = '" + active + '\'' + 
			",created_at = '" + createdAt + '\'' + 
			",photo = '" + photo + '\'' + 
			",version = '" + version + '\'' + 
			",smartdoor_id = '" + smartdoorId + '\'' + 
			",unlock_time = '" + unlockTime + '\'' + 
			",user_role = '" + userRole + '\'' + 
			",emp_pin = '" + empPin + '\'' + 
			",password = '" + (password == null ? null : "****") + '\'' + 
			",location_name = '" + locationName + '\'' + 
			",updated_at = '" + updatedAt + '\'' + 
			",user_id = '" + userId + '\'' + 
			",mac_address = '" + macAddress + '\'' + 
			",nick_name = '" + nickName + '\'' + 
			",sn = '" + sn + '\'' + 
			"}";
		}
}
