/*
 * Wraps a paged JSON response of smart-door records. Gson fills the data list along with the
 * success flag, the logout value and the page, total_data and total_page counters, and the setters
 * allow the same object to be built by hand. A missing list stays null, the counters stay 0 and
 * success stays false.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SmartDoorRecords{

	@SerializedName("data")
	private List<SmartDoorRecordsData> data;

	@SerializedName("logout")
	private int logout;

	@SerializedName("page")
	private int page;

	@SerializedName("success")
	private boolean success;

	@SerializedName("total_data")
	private int totalData;

	@SerializedName("total_page")
	private int totalPage;

	public List<SmartDoorRecordsData> getData(){
		return data;
	}

	public int getLogout(){
		return logout;
	}

	public int getPage(){
		return page;
	}

	public int getTotalData(){
		return totalData;
	}

	public int getTotalPage(){
		return totalPage;
	}

	public boolean isSuccess(){
		return success;
	}

	public void setData(List<SmartDoorRecordsData> data){
		this.data = data;
	}

	public void setLogout(int logout){
		this.logout = logout;
	}

	public void setPage(int page){
		this.page = page;
	}

	public void setSuccess(boolean success){
		this.success = success;
	}

	public void setTotalData(int totalData){
		this.totalData = totalData;
	}

	public void setTotalPage(int totalPage){
		this.totalPage = totalPage;
	}

	/**
	 * Prints the data list through List.toString, which calls each SmartDoorRecordsData.toString,
	 * so passwords in that list print masked; a null list prints as data = 'null'.
	 */
	@Override
 	public String toString(){
		return 
			"SmartDoorRecords{" + 
			"logout = '" + logout + '\'' + 
			",data = '" + data + '\'' + 
			",success = '" + success + '\'' + 
			",total_data = '" + totalData + '\'' + 
			",total_page = '" + totalPage + '\'' + 
			",page = '" + page + '\'' + 
			"}";
		}
}
