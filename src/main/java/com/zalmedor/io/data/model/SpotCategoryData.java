/*
 * Pairs a location category id with its name, decoded by Gson from location_category_id and
 * location_category_name, the same keys SpotRecordsData uses for a spot's category. It is
 * Serializable because both fields are a primitive or a String.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SpotCategoryData implements Serializable{

    @SerializedName("location_category_id")
    private int locationCategoryId;

    @SerializedName("location_category_name")
    private String locationCategoryName;

    public int getLocationCategoryId() {
        return locationCategoryId;
    }

    public String getLocationCategoryName() {
        return locationCategoryName;
    }

    public void setLocationCategoryId(int locationCategoryId) {
        this.locationCategoryId = locationCategoryId;
    }

    public void setLocationCategoryName(String locationCategoryName) {
        this.locationCategoryName = locationCategoryName;
    }

    @Override
    public String toString(){
        // With id 3 and no name key the output is SpotCategoryData{location_category_id =
        // '3',location_category_name = 'null'}.
        return
                "SpotCategoryData{" +
                        "location_category_id = '" + locationCategoryId + '\'' +
                        ",location_category_name = '" + locationCategoryName + '\'' +
                        "}";
    }
}
