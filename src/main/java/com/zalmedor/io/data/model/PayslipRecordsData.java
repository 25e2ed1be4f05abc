/*
 * Read-only Gson model of one payslip period: its dates, name, description and two int codes,
 * filled from the annotated JSON keys.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayslipRecordsData implements Serializable{

	/**
	 * All four dates are kept as the server's strings, so ordering or comparing periods needs
	 * parsing outside this class.
	 */
	@SerializedName("calculate_date")
	private String calculateDate;

	@SerializedName("company_id")
	private int companyId;

	@SerializedName("end_date")
	private String endDate;

	@SerializedName("payment_date")
	private String paymentDate;

	/**
	 * paymentStatus and status are separate codes, and a missing key leaves either one at 0.
	 */
	@SerializedName("payment_status")
	private int paymentStatus;

	@SerializedName("slip_desc")
	private String slipDesc;

	@SerializedName("slip_id")
	private int slipId;

	@SerializedName("slip_name")
	private String slipName;

	@SerializedName("start_date")
	private String startDate;

	@SerializedName("status")
	private int status;

	public String getCalculateDate(){
		return calculateDate;
	}

	public int getCompanyId(){
		return companyId;
	}

	public String getEndDate(){
		return endDate;
	}

	public String getPaymentDate(){
		return paymentDate;
	}

	public int getPaymentStatus(){
		return paymentStatus;
	}

	public String getSlipDesc(){
		return slipDesc;
	}

	public int getSlipId(){
		return slipId;
	}

	public String getSlipName(){
		return slipName;
	}

	public String getStartDate(){
		return startDate;
	}

	public int getStatus(){
		return status;
	}
}
