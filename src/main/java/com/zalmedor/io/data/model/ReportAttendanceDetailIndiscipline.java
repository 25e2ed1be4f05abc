/*
 * Simple Gson model holding a date, a label and a permit string for one entry; each can be set,
 * and each is null when its key is absent.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

public class ReportAttendanceDetailIndiscipline {

	@SerializedName("date")
	private String date;

	@SerializedName("label")
	private String label;

	@SerializedName("permit")
	private String permit;

	public String getDate(){
		return date;
	}

	public String getLabel(){
		return label;
	}

	public String getPermit(){
		return permit;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPermit(String permit) {
		this.permit = permit;
	}
}
