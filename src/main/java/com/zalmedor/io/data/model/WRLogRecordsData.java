/*
 * Holds one log entry parsed by Gson from four keys, all as String, so times and modes stay
 * unparsed text; with getters only, values come solely from deserialization.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("all")
public class WRLogRecordsData implements Serializable{
	@SerializedName("io_mode")
	private String ioMode;

	@SerializedName("log_time")
	private String logTime;

	@SerializedName("user_id")
	private String userId;

	@SerializedName("verify_mode")
	private String verifyMode;

	public String getIoMode(){
		return ioMode;
	}

	public String getLogTime(){
		return logTime;
	}

	public String getUserId(){
		return userId;
	}

	public String getVerifyMode(){
		return verifyMode;
	}
}
