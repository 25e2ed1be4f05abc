/*
 * Wraps a paged JSON response of social records. Gson fills the data list along with the success
 * flag, the logout value and the page, total_data and total_page counters, and the setters let the
 * same object be built or changed by hand. An absent list stays null, the counters stay 0 and
 * success stays false, so callers must check for null before iterating.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialRecords{

	@SerializedName("data")
	private List<SocialRecordsData> data;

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

	public List<SocialRecordsData> getData() {
		return data;
	}

	public int getLogout() {
		return logout;
	}

	public int getPage() {
		return page;
	}

	public int getTotalData() {
		return totalData;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setData(List<SocialRecordsData> data) {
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

	/**
	 * Prints data through List.toString, which renders each element with its own toString; a null
	 * list prints as data = 'null'.
	 */
	@Override
 	public String toString(){
		return 
			"SocialRecords{" + 
			"logout = '" + logout + '\'' + 
			",data = '" + data + '\'' + 
			",success = '" + success + '\'' + 
			",total_data = '" + totalData + '\'' + 
			",total_page = '" + totalPage + '\'' + 
			",page = '" + page + '\'' + 
			"}";
		}
}
