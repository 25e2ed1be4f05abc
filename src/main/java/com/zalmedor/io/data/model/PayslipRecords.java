/*
 * One page of payslip records as parsed by Gson, with the same page, total and flag keys as the
 * overtime response but a list of PayslipRecordsData.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayslipRecords{

	/**
	 * Stays null if the response has no data key, so callers must check it before iterating.
	 */
	@SerializedName("data")
	private List<PayslipRecordsData> data;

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

	public List<PayslipRecordsData> getData(){
		return data;
	}

	public int getLogout(){
		return logout;
	}

	public int getPage(){
		return page;
	}

	public boolean isSuccess(){
		return success;
	}

	public int getTotalData(){
		return totalData;
	}

	public int getTotalPage(){
		return totalPage;
	}
}
