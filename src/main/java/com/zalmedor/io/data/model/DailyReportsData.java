/*
 * Holds one row of a daily report as Strings filled by Gson from JSON: detail text in two
 * variants, the emp_name, emp_photo and emp_pin values, and location and position data kept as raw
 * text with no parsing. With no setters, values stay as Gson stored them, and any key missing from
 * the JSON reads back as null.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DailyReportsData implements Serializable{

    @SerializedName("detail_en")
    private String detailEn;

    @SerializedName("detail_id")
    private String detailId;

    @SerializedName("emp_name")
    private String empName;

    @SerializedName("emp_photo")
    private String empPhoto;

    @SerializedName("emp_pin")
    private String empPin;

    @SerializedName("location_data")
    private String locationData;

    @SerializedName("position_data")
    private String positionData;

    public String getDetailEn() {
        return detailEn;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpPhoto() {
        return empPhoto;
    }

    public String getEmpPin() {
        return empPin;
    }

    public String getLocationData() {
        return locationData;
    }

    public String getPositionData() {
        return positionData;
    }

}
