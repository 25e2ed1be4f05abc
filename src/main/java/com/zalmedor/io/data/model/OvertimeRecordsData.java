/*
 * Read-only view of a single overtime request as returned in JSON: Gson fills every field from its
 * annotated key, and the class exposes only getters. It records who sent and who received the
 * request, the form it belongs to, its times, approval outcome and status, and photo and note
 * strings. Three coordinate pairs travel with it: the base latitude and longitude, a pair beside
 * read_at and a pair beside done_at.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OvertimeRecordsData implements Serializable{

	/**
	 * Free-form string from the server; this class defines no set of allowed values for it.
	 */
	@SerializedName("action")
	private String action;

	@SerializedName("additional_photo")
	private String additionalPhoto;

	/**
	 * Approved amount as a whole number of minutes, separate from start_time and end_time, which
	 * stay as raw strings; any duration between those must be worked out by the caller.
	 */
	@SerializedName("approve_minutes")
	private int approveMinutes;

	@SerializedName("approve_note")
	private String approveNote;

	/**
	 * approveStatus and status below are two distinct int codes from the server; this class gives
	 * neither a meaning nor a range.
	 */
	@SerializedName("approve_status")
	private int approveStatus;

	@SerializedName("company_id")
	private int companyId;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("description")
	private String description;

	@SerializedName("done_at")
	private String doneAt;

	/**
	 * Coordinates are primitive doubles, so a missing key leaves 0.0, which cannot be told apart
	 * from a real position at 0 degrees.
	 */
	@SerializedName("done_lat")
	private double doneLat;

	@SerializedName("done_lng")
	private double doneLng;

	@SerializedName("due_date")
	private String dueDate;

	@SerializedName("end_time")
	private String endTime;

	@SerializedName("front_photo")
	private String frontPhoto;

	@SerializedName("latitude")
	private double latitude;

	@SerializedName("longitude")
	private double longitude;

	@SerializedName("note")
	private String note;

	@SerializedName("overtime_form_id")
	private int overtimeFormId;

	@SerializedName("overtime_form_name")
	private String overtimeFormName;

	@SerializedName("overtime_form_request_id")
	private int overtimeFormRequestId;

	@SerializedName("overtime_form_type")
	private int overtimeFormType;

	@SerializedName("read_at")
	private String readAt;

	@SerializedName("read_lat")
	private double readLat;

	@SerializedName("read_lng")
	private double readLng;

	@SerializedName("receiver_name")
	private String receiverName;

	@SerializedName("receiver_photo")
	private String receiverPhoto;

	/**
	 * Sender and receiver each come as a name, a photo string, a pin string and an int user id;
	 * the two sets are independent, and none of them is checked here.
	 */
	@SerializedName("receiver_pin")
	private String receiverPin;

	@SerializedName("receiver_user_id")
	private int receiverUserId;

	@SerializedName("sender_name")
	private String senderName;

	@SerializedName("sender_photo")
	private String senderPhoto;

	@SerializedName("sender_pin")
	private String senderPin;

	@SerializedName("sender_user_id")
	private int senderUserId;

	@SerializedName("start_time")
	private String startTime;

	@SerializedName("status")
	private int status;

	@SerializedName("status_note")
	private String statusNote;

	@SerializedName("updated_at")
	private String updatedAt;

	public String getAction(){
		return action;
	}

	public String getAdditionalPhoto(){
		return additionalPhoto;
	}

	public int getApproveMinutes(){
		return approveMinutes;
	}

	public String getApproveNote(){
		return approveNote;
	}

	public int getApproveStatus(){
		return approveStatus;
	}

	public int getCompanyId(){
		return companyId;
	}

	public String getCreatedAt(){
		return createdAt;
	}

	public String getDescription(){
		return description;
	}

	public String getDoneAt(){
		return doneAt;
	}

	public double getDoneLat(){
		return doneLat;
	}

	public double getDoneLng(){
		return doneLng;
	}

	public String getDueDate(){
		return dueDate;
	}

	public String getEndTime(){
		return endTime;
	}

	public String getFrontPhoto(){
		return frontPhoto;
	}

	public double getLatitude(){
		return latitude;
	}

	public double getLongitude(){
		return longitude;
	}

	public String getNote(){
		return note;
	}

	public int getOvertimeFormId(){
		return overtimeFormId;
	}

	public String getOvertimeFormName(){
		return overtimeFormName;
	}

	public int getOvertimeFormRequestId(){
		return overtimeFormRequestId;
	}

	public int getOvertimeFormType(){
		return overtimeFormType;
	}

	public String getReadAt(){
		return readAt;
	}

	public double getReadLat(){
		return readLat;
	}

	public double getReadLng(){
		return readLng;
	}

	public String getReceiverName(){
		return receiverName;
	}

	public String getReceiverPhoto(){
		return receiverPhoto;
	}

	public String getReceiverPin(){
		return receiverPin;
	}

	public int getReceiverUserId(){
		return receiverUserId;
	}

	public String getSenderName(){
		return senderName;
	}

	public String getSenderPhoto(){
		return senderPhoto;
	}

	public String getSenderPin(){
		return senderPin;
	}

	public int getSenderUserId(){
		return senderUserId;
	}

	public String getStartTime(){
		return startTime;
	}

	public int getStatus(){
		return status;
	}

	public String getStatusNote(){
		return statusNote;
	}

	public String getUpdatedAt(){
		return updatedAt;
	}
}
