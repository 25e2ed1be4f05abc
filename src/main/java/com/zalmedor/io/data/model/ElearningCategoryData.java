/*
 * Pairs a category id and name bound by Gson to elearning_category_id and elearning_category_name.
 * Unlike the report models it has setters, so instances can also be built or changed in code and
 * written out with the same keys.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ElearningCategoryData implements Serializable{

    @SerializedName("elearning_category_id")
    private int elearningCategoryId;

    @SerializedName("elearning_category_name")
    private String elearningCategoryName;

    public int getElearningCategoryId() {
        return elearningCategoryId;
    }

    public String getElearningCategoryName() {
        return elearningCategoryName;
    }

    public void setElearningCategoryId(int elearningCategoryId) {
        this.elearningCategoryId = elearningCategoryId;
    }

    public void setElearningCategoryName(String elearningCategoryName) {
        this.elearningCategoryName = elearningCategoryName;
    }

    /**
     * The int id is quoted like the name, so an id of 5 prints as '5'.
     */
    @Override
    public String toString() {
        return
                "ElearningCategoryData{" +
                        "elearning_category_name = '" + elearningCategoryName + '\'' +
                        ",elearning_category_id = '" + elearningCategoryId + '\'' +
                        "}";
    }
}
