/*
 * Holds one comment on a social item as Gson maps it from JSON. Every field has a getter and a
 * setter, and the class is Serializable, so an instance can be passed whole. The comment text, the
 * sender and commenter pins, the name, the photo and the timestamps stay raw strings. The social
 * type, type id, company id and active flag are ints, and the comment position is a pair of
 * doubles. Missing keys leave ints at 0, doubles at 0.0 and strings null.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SocialCommentData implements Serializable {

    @SerializedName("social_type")
    private int socialType;

    @SerializedName("social_type_id")
    private int socialTypeId;

    @SerializedName("sender_pin")
    private String senderPin;

    @SerializedName("comment_pin")
    private String commentPin;

    @SerializedName("comment_photo")
    private String commentPhoto;

    @SerializedName("comment_name")
    private String commentName;

    @SerializedName("comment_at")
    private String commentAt;

    /**
     * A double, so an absent key reads 0.0, which is also a valid latitude; without other data,
     * callers cannot tell a missing position from one at 0.0.
     */
    @SerializedName("comment_lat")
    private double commentLat;

    @SerializedName("comment")
    private String comment;

    /**
     * Paired with commentLat, but each defaults to 0.0 on its own, so one may be set while the
     * other is still 0.0.
     */
    @SerializedName("comment_lng")
    private double commentLng;

    @SerializedName("company_id")
    private int companyId;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("active")
    private int active;

    public int getSocialType() {
        return socialType;
    }

    public int getSocialTypeId() {
        return socialTypeId;
    }

    public String getSenderPin() {
        return senderPin;
    }

    public String getCommentPin() {
        return commentPin;
    }

    public String getCommentPhoto() {
        return commentPhoto;
    }

    public String getCommentName() {
        return commentName;
    }

    public String getCommentAt() {
        return commentAt;
    }

    public double getCommentLat() {
        return commentLat;
    }

    public String getComment() {
        return comment;
    }

    public double getCommentLng() {
        return commentLng;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getActive() {
        return active;
    }

    /**
     * Setters assign without checks, so coordinates outside the usual latitude and longitude
     * ranges are kept as given.
     */
    public void setSocialType(int socialType) {
        this.socialType = socialType;
    }

    public void setSocialTypeId(int socialTypeId) {
        this.socialTypeId = socialTypeId;
    }

    public void setSenderPin(String senderPin) {
        this.senderPin = senderPin;
    }

    public void setCommentPin(String commentPin) {
        this.commentPin = commentPin;
    }

    public void setCommentPhoto(String commentPhoto) {
        this.commentPhoto = commentPhoto;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public void setCommentAt(String commentAt) {
        this.commentAt = commentAt;
    }

    public void setCommentLat(double commentLat) {
        this.commentLat = commentLat;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentLng(double commentLng) {
        this.commentLng = commentLng;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /**
     * Lists the fields in an order that differs from their declarations, each quoted under its
     * JSON key. Doubles print through Java's double-to-string conversion, so a commentLat of 0
     * appears as comment_lat = '0.0' and -6.2 as '-6.2'. The comment text is printed in full.
     */
    @Override
    public String toString() {
        return
                "SocialCommentData{" +
                        "comment_name = '" + commentName + '\'' +
                        ",comment_lng = '" + commentLng + '\'' +
                        ",company_id = '" + companyId + '\'' +
                        ",comment_at = '" + commentAt + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",active = '" + active + '\'' +
                        ",sender_pin = '" + senderPin + '\'' +
                        ",comment_photo = '" + commentPhoto + '\'' +
                        ",social_type = '" + socialType + '\'' +
                        ",comment_pin = '" + commentPin + '\'' +
                        ",social_type_id = '" + socialTypeId + '\'' +
                        ",comment_lat = '" + commentLat + '\'' +
                        ",comment = '" + comment + '\'' +
                        "}";
    }
}
