/*
 * Holds one user entry parsed by Gson, with card, fingers and pwd as int and the id, name and
 * privilege as String. Only name and privilege have setters, so the other fields stay as parsed.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("all")
public class WRUserRecordsData implements Serializable{
	@SerializedName("user_name")
	private String userName;

	@SerializedName("card")
	private int card;

	@SerializedName("fingers")
	private int fingers;

	@SerializedName("pwd")
	private int pwd;

	@SerializedName("user_priv")
	private String userPriv;

	@SerializedName("user_id")
	private String userId;

	public int getCard(){
		return card;
	}

	public int getFingers(){
		return fingers;
	}

	public int getPwd(){
		return pwd;
	}

	public String getUserId(){
		return userId;
	}

	public String getUserName(){
		return userName;
	}

	public String getUserPriv(){
		return userPriv;
	}

	/**
	 * Changes this object only; no other copy or record is updated.
	 */
	public void setUserName(String userName){
		this.userName = userName;
	}

	public void setUserPriv(String userPriv){
		this.userPriv = userPriv;
	}
}
