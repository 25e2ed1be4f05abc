package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Cell of the period summary in the attendance detail report. Colours are "#RRGGBB" strings.
 */
public class ReportAttendanceDetailPeriod {
    @SerializedName("label")
    private String label;

    @SerializedName("value")
    private String value;

    @SerializedName("text_color")
    private String textColor;

    @SerializedName("bg_color")
    private String bgColor;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBgColor() {
        return bgColor;
    }
}
