/*
 * Holds one page of leave records as Gson reads them from JSON: the record list plus paging
 * counters and status fields, each bound to its JSON key by SerializedName. Nothing here checks
 * that page, totalPage and totalData agree with one another or with the list size.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaveRecords {

	@SerializedName("data")
	private List<LeaveRecordsData> data;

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

	/**
	 * Returns the stored list itself, so changes made through it show up in this object; it is
	 * null when the JSON had no data key.
	 */
	public List<LeaveRecordsData> getData(){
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

	public void setData(List<LeaveRecordsData> data) {
		this.data = data;
	}

	public void setLogout(int logout) {
		this.logout = logout;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setTotalData(int totalData) {
		this.totalData = totalData;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	@Override
 	public String toString(){
		return 
			"LeaveRecords{" + 
			"logout = '" + logout + '\'' +
			",data = '" + data + '\'' + 
			",success = '" + success + '\'' + 
			",total_data = '" + totalData + '\'' + 
			",total_page = '" + totalPage + '\'' + 
			",page = '" + page + '\'' + 
			"}";
		}
}
