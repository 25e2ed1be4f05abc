/*
 * Holds one entry of a schedule's detail list as Gson maps it from JSON, read-only through
 * getters. Nearly all values, including the time, minimum, maximum and break fields, are kept as
 * raw Strings, so any parsing into times or numbers is left to the caller, and a missing key
 * yields null. Only holiday and dayNr are ints, and they default to 0. The class implements
 * Serializable, so an instance can be written whole into a serialized stream.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScheduleFlexibleAndNonShiftDataItem implements Serializable {

	@SerializedName("start_time")
	private String startTime;

	@SerializedName("text_color")
	private String textColor;

	@SerializedName("eot_maximum")
	private String eotMaximum;

	@SerializedName("bot_maximum")
	private String botMaximum;

	@SerializedName("work_min")
	private String workMin;

	@SerializedName("overtime_max")
	private String overtimeMax;

	/**
	 * Kept as an int, unlike most fields here; an absent key gives 0, the same value a JSON 0
	 * would produce.
	 */
	@SerializedName("holiday")
	private int holiday;

	@SerializedName("overtime2_max")
	private String overtime2Max;

	@SerializedName("overtime_min")
	private String overtimeMin;

	@SerializedName("day_nr")
	private int dayNr;

	@SerializedName("out")
	private String out;

	@SerializedName("end_time")
	private String endTime;

	@SerializedName("bg_color")
	private String bgColor;

	@SerializedName("in")
	private String in;

	@SerializedName("bot_minimum")
	private String botMinimum;

	@SerializedName("work_break")
	private String workBreak;

	@SerializedName("work_max")
	private String workMax;

	@SerializedName("value_en")
	private String valueEn;

	@SerializedName("overtime_break")
	private String overtimeBreak;

	@SerializedName("value_id")
	private String valueId;

	@SerializedName("overtime2_min")
	private String overtime2Min;

	@SerializedName("eot_minimum")
	private String eotMinimum;

	@SerializedName("overtime2_break")
	private String overtime2Break;

	@SerializedName("break")
	private String jsonMemberBreak;

	public String getStartTime(){
		return startTime;
	}

	public String getTextColor(){
		return textColor;
	}

	public String getEotMaximum(){
		return eotMaximum;
	}

	public String getBotMaximum(){
		return botMaximum;
	}

	public String getWorkMin(){
		return workMin;
	}

	public String getOvertimeMax(){
		return overtimeMax;
	}

	public int getHoliday(){
		return holiday;
	}

	public String getOvertime2Max(){
		return overtime2Max;
	}

	public String getOvertimeMin(){
		return overtimeMin;
	}

	public int getDayNr(){
		return dayNr;
	}

	public String getOut(){
		return out;
	}

	public String getEndTime(){
		return endTime;
	}

	public String getBgColor(){
		return bgColor;
	}

	public String getIn(){
		return in;
	}

	public String getBotMinimum(){
		return botMinimum;
	}

	public String getWorkBreak(){
		return workBreak;
	}

	public String getWorkMax(){
		return workMax;
	}

	public String getValueEn(){
		return valueEn;
	}

	public String getOvertimeBreak(){
		return overtimeBreak;
	}

	public String getValueId(){
		return valueId;
	}

	public String getOvertime2Min(){
		return overtime2Min;
	}

	public String getEotMinimum(){
		return eotMinimum;
	}

	public String getOvertime2Break(){
		return overtime2Break;
	}

	public String getJsonMemberBreak(){
		return jsonMemberBreak;
	}
}
