/*
 * Holds one schedule read from JSON through Gson, which fills the private fields by reflection
 * using each @SerializedName key, so the class needs no setters and callers can only read it. The
 * scan bounds, the id, the type and two names sit beside three nested lists of
 * ScheduleFlexibleAndNonShiftDataItem, ScheduleFlexibleAndNonShiftDayOff and
 * ScheduleFlexibleAndNonShiftTodo objects. A key missing from the JSON leaves its int field at 0
 * and its String or List field null, so callers must check each list for null before iterating.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleFlexibleAndNonShift{

	/**
	 * The eight scan fields come in begin/end, 1/2 and minus/plus sets and all stay 0 when absent,
	 * so a 0 read back cannot be told apart from a missing key.
	 */
	@SerializedName("begin_scan_1_minus")
	private int beginScan1Minus;

	@SerializedName("begin_scan_1_plus")
	private int beginScan1Plus;

	@SerializedName("begin_scan_2_minus")
	private int beginScan2Minus;

	@SerializedName("begin_scan_2_plus")
	private int beginScan2Plus;

	@SerializedName("day_off")
	private List<ScheduleFlexibleAndNonShiftDayOff> dayOff;

	@SerializedName("detail")
	private List<ScheduleFlexibleAndNonShiftDataItem> detail;

	@SerializedName("end_scan_1_minus")
	private int endScan1Minus;

	@SerializedName("end_scan_1_plus")
	private int endScan1Plus;

	@SerializedName("end_scan_2_minus")
	private int endScan2Minus;

	@SerializedName("end_scan_2_plus")
	private int endScan2Plus;

	@SerializedName("id_schedule")
	private int idSchedule;

	@SerializedName("name_schedule_en")
	private String nameScheduleEn;

	@SerializedName("name_schedule_id")
	private String nameScheduleId;

	@SerializedName("todo")
	private List<ScheduleFlexibleAndNonShiftTodo> todo;

	@SerializedName("type_schedule")
	private int typeSchedule;

	public int getBeginScan1Minus(){
		return beginScan1Minus;
	}

	public int getBeginScan1Plus(){
		return beginScan1Plus;
	}

	public int getBeginScan2Minus(){
		return beginScan2Minus;
	}

	public int getBeginScan2Plus(){
		return beginScan2Plus;
	}

	public List<ScheduleFlexibleAndNonShiftDayOff> getDayOff(){
		return dayOff;
	}

	public List<ScheduleFlexibleAndNonShiftDataItem> getDetail(){
		return detail;
	}

	public int getEndScan1Minus(){
		return endScan1Minus;
	}

	public int getEndScan1Plus(){
		return endScan1Plus;
	}

	public int getEndScan2Minus(){
		return endScan2Minus;
	}

	public int getEndScan2Plus(){
		return endScan2Plus;
	}

	public int getIdSchedule(){
		return idSchedule;
	}

	public String getNameScheduleEn(){
		return nameScheduleEn;
	}

	public String getNameScheduleId(){
		return nameScheduleId;
	}

	public List<ScheduleFlexibleAndNonShiftTodo> getTodo(){
		return todo;
	}

	public int getTypeSchedule(){
		return typeSchedule;
	}
}
