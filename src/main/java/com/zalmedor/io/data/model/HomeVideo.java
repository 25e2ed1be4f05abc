package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One item of the home video strip, parsed from the Remote Config JSON array. type selects what a
 * tap opens (url or extra_id); date is an ISO date (yyyy-MM-dd) shown when show_date is true.
 */
public class HomeVideo {
    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("date")
    private String date;

    @SerializedName("show_date")
    private boolean showDate;

    @SerializedName("type")
    private int type;

    @SerializedName("extra_id")
    private String extraId;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDate() {
        return date;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public int getType() {
        return type;
    }

    public String getExtraId() {
        return extraId;
    }
}
