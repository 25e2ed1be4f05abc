/*
 * Holds one feedback entry as Gson reads it: the sender's ids, name and photo, a subject and
 * detail, a rating and status, the response text, an attached photo, and the coordinates sent with
 * it. Only getters exist, so values come from deserialization, and the class is Serializable so an
 * entry can be passed on whole.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedbackRecordsData implements Serializable {
    @SerializedName("rating")
    private int rating;
    @SerializedName("company_id")
    private int companyId;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("emp_id")
    private int empId;
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("emp_pin")
    private String empPin;
    @SerializedName("subject")
    private String subject;
    @SerializedName("status")
    private int status;
    @SerializedName("feedback_id")
    private int feedbackId;
    @SerializedName("sender_photo")
    private String senderPhoto;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("photo")
    private String photo;
    /**
     * latitude and longitude default to 0.0 when absent, so by value alone a missing position
     * looks the same as the point 0,0.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("sender_name")
    private String senderName;
    @SerializedName("longitude")
    private double longitude;
    /**
     * confirm_publish, like status and rating, is kept as a raw int; the code here gives it no
     * meaning or range.
     */
    @SerializedName("confirm_publish")
    private int confirmPublish;
    /**
     * The response text is stored as sent and stays null until the JSON includes the key.
     */
    @SerializedName("respond")
    private String respond;
    @SerializedName("detail")
    private String detail;

    public int getCompanyId() {
        return companyId;
    }

    public int getConfirmPublish() {
        return confirmPublish;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDetail() {
        return detail;
    }

    public int getEmpId() {
        return empId;
    }

    public String getEmpPin() {
        return empPin;
    }

    public int getFeedbackId() {
        return feedbackId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPhoto() {
        return photo;
    }

    public int getRating() {
        return rating;
    }

    public String getRespond() {
        return respond;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderPhoto() {
        return senderPhoto;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUserId() {
        return userId;
    }
}
