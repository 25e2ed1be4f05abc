/*
 * Holds one entry from a schedule's day_off list, read-only after Gson fills it; cdate and title
 * stay raw strings and paidHolidays defaults to 0 when its key is absent.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScheduleFlexibleAndNonShiftDayOff implements Serializable {

	@SerializedName("cdate")
	private String cdate;

	@SerializedName("paid_holidays")
	private int paidHolidays;

	@SerializedName("title")
	private String title;

	public String getCdate(){
		return cdate;
	}

	public int getPaidHolidays(){
		return paidHolidays;
	}

	public String getTitle(){
		return title;
	}
}
