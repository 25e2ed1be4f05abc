/*
 * Holds one e-learning record read from a JSON response by Gson, with each field tied to its
 * snake_case key by @SerializedName so the Java names can differ from the wire names. Every field
 * has a plain getter and setter, so an instance can be filled by Gson or built and changed by
 * hand. It implements Serializable so a record can go through Java serialization whole. toString
 * lists every field under its JSON key, which makes a logged record easy to match against the raw
 * response.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ElearningRecordsData implements Serializable {
    /**
     * Numeric codes such as this status stay as raw ints; when a key is missing from the JSON,
     * Gson leaves the field at its default of 0.
     */
    @SerializedName("request_status")
    private int requestStatus;
    @SerializedName("allocation")
    private int allocation;
    /**
     * The embed, URL and image values are stored as plain strings with no parsing or checks, and a
     * missing key leaves them null.
     */
    @SerializedName("content_embed")
    private String contentEmbed;
    @SerializedName("company_id")
    private int companyId;
    @SerializedName("elearning_category_name")
    private String elearningCategoryName;
    /**
     * contentId is typed String, unlike the int ids, so its value is kept as text exactly as sent.
     */
    @SerializedName("content_id")
    private String contentId;
    @SerializedName("elearning_category_id")
    private int elearningCategoryId;
    @SerializedName("active")
    private int active;
    /**
     * Timestamps stay as the raw strings from the response; nothing here parses them or checks
     * their format.
     */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("created_by")
    private int createdBy;
    @SerializedName("elearning_id")
    private int elearningId;
    @SerializedName("content_type")
    private int contentType;
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("updated_by")
    private int updatedBy;
    @SerializedName("content_url")
    private String contentUrl;
    @SerializedName("elearning_name")
    private String elearningName;
    @SerializedName("content_image")
    private String contentImage;

    public int getActive() {
        return active;
    }

    public int getAllocation() {
        return allocation;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getContentEmbed() {
        return contentEmbed;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentImage() {
        return contentImage;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public int getElearningCategoryId() {
        return elearningCategoryId;
    }

    public String getElearningCategoryName() {
        return elearningCategoryName;
    }

    public int getElearningId() {
        return elearningId;
    }

    public String getElearningName() {
        return elearningName;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUpdatedBy() {
        return updatedBy;
    }

    /**
     * Setters store values as given with no validation, so whatever is set here is what the
     * getters and toString report afterwards.
     */
    public void setActive(int active) {
        this.active = active;
    }

    public void setAllocation(int allocation) {
        this.allocation = allocation;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setContentEmbed(String contentEmbed) {
        this.contentEmbed = contentEmbed;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public void setElearningCategoryId(int elearningCategoryId) {
        this.elearningCategoryId = elearningCategoryId;
    }

    public void setElearningCategoryName(String elearningCategoryName) {
        this.elearningCategoryName = elearningCategoryName;
    }

    public void setElearningId(int elearningId) {
        this.elearningId = elearningId;
    }

    public void setElearningName(String elearningName) {
        this.elearningName = elearningName;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedBy(int updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * Builds one line with every field in declaration order, each labelled by its JSON key and
     * wrapped in single quotes; null strings print as null and unset ints as 0, so a record whose
     * JSON lacked request_status shows request_status = '0'.
     */
    @Override
    public String toString() {
        return
                "ElearningRecordsData{" +
                        "request_status = '" + requestStatus + '\'' +
                        ",allocation = '" + allocation + '\'' +
                        ",content_embed = '" + contentEmbed + '\'' +
                        ",company_id = '" + companyId + '\'' +
                        ",elearning_category_name = '" + elearningCategoryName + '\'' +
                        ",content_id = '" + contentId + '\'' +
                        ",elearning_category_id = '" + elearningCategoryId + '\'' +
                        ",active = '" + active + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",created_by = '" + createdBy + '\'' +
                        ",elearning_id = '" + elearningId + '\'' +
                        ",content_type = '" + contentType + '\'' +
                        ",updated_at = '" + updatedAt + '\'' +
                        ",updated_by = '" + updatedBy + '\'' +
                        ",content_url = '" + contentUrl + '\'' +
                        ",elearning_name = '" + elearningName + '\'' +
                        ",content_image = '" + contentImage + '\'' +
                        "}";
    }
}
