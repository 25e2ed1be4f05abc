package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Read-only Serializable item. Absent int keys read as 0 and absent strings as null; due_date
 * stays an unparsed string.
 */
public class ScheduleFlexibleAndNonShiftTodo implements Serializable {

	@SerializedName("check_reminder")
	private int checkReminder;

	@SerializedName("leave_report_section")
	private String leaveReportSection;

	@SerializedName("due_date")
	private String dueDate;

	@SerializedName("approve_status")
	private int approveStatus;

	@SerializedName("leave_type")
	private int leaveType;

	@SerializedName("leave_name")
	private String leaveName;

	public int getCheckReminder(){
		return checkReminder;
	}

	public String getLeaveReportSection(){
		return leaveReportSection;
	}

	public String getDueDate(){
		return dueDate;
	}

	public int getApproveStatus(){
		return approveStatus;
	}

	public int getLeaveType(){
		return leaveType;
	}

	public String getLeaveName(){
		return leaveName;
	}
}
