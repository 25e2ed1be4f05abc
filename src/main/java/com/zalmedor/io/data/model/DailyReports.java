/*
 * Holds one report group read from JSON: an id, two name and description variants, a total and a
 * list of DailyReportsData rows. Java serialization of it works because DailyReportsData is also
 * Serializable. total is taken as sent, not counted from data, and data stays null if its key is
 * absent.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DailyReports implements Serializable {

    @SerializedName("data")
    private List<DailyReportsData> data;

    @SerializedName("description_en")
    private String descriptionEn;

    @SerializedName("description_id")
    private String descriptionId;

    @SerializedName("id")
    private int id;

    @SerializedName("name_en")
    private String nameEn;

    @SerializedName("name_id")
    private String nameId;

    @SerializedName("total")
    private int total;

    public List<DailyReportsData> getData() {
        return data;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public int getId() {
        return id;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameId() {
        return nameId;
    }

    public int getTotal() {
        return total;
    }

}
