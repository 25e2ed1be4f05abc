/*
 * Holds one social record decoded from JSON: Gson fills each private field from the key named in
 * its @SerializedName annotation, the getters return those values unchanged, and the setters
 * overwrite them with no checks. Keys missing from the JSON leave fields at Java defaults, so ints
 * read 0, doubles 0.0 and strings null. toString prints the fields under their JSON key names
 * rather than the Java field names, so log output lines up with the server payload.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be written with Java serialization, which works because
 * every field is a primitive or a String; a field of a non-serializable type would make writing an
 * instance throw NotSerializableException. No equals or hashCode is defined, so two records
 * decoded from identical JSON compare unequal.
 */
public class SocialRecordsData implements Serializable {

    /**
     * Status codes, switches and counters here are plain ints, so Gson needs a JSON number for
     * each; a JSON true or false under one of these keys makes parsing fail instead of becoming 1
     * or 0.
     */
    @SerializedName("receiver_status")
    private int receiverStatus;

    /**
     * Paired with sender_lat below; a record with no location keys decodes to 0.0 for both, which
     * looks the same as a real point at latitude 0, longitude 0.
     */
    @SerializedName("sender_lng")
    private double senderLng;

    @SerializedName("image")
    private String image;

    @SerializedName("total_give_like")
    private int totalGiveLike;

    @SerializedName("allocation")
    private int allocation;

    @SerializedName("company_id")
    private int companyId;

    @SerializedName("allow_comment")
    private int allowComment;

    /**
     * Timestamps stay as the raw strings received; nothing here parses them, so sorting or date
     * arithmetic must parse them first, and a missing key gives null rather than a default date.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("description")
    private String description;

    @SerializedName("active")
    private int active;

    @SerializedName("sender_name")
    private String senderName;

    @SerializedName("total_comment")
    private int totalComment;

    @SerializedName("title")
    private String title;

    @SerializedName("sender_photo")
    private String senderPhoto;

    @SerializedName("sender_lat")
    private double senderLat;

    @SerializedName("show_image")
    private int showImage;

    /**
     * Kept as a String, unlike the numeric id fields, so leading zeros or non-digit characters in
     * the value are not lost in decoding.
     */
    @SerializedName("sender_pin")
    private String senderPin;

    @SerializedName("social_type")
    private int socialType;

    @SerializedName("allow_give_like")
    private int allowGiveLike;

    @SerializedName("social_type_id")
    private int socialTypeId;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("show_detail")
    private int showDetail;

    /**
     * Nothing in this class compares max_comment with total_comment or enforces allow_comment; all
     * three are stored as received and any limit check has to happen where they are read.
     */
    @SerializedName("max_comment")
    private int maxComment;

    @SerializedName("detail")
    private String detail;

    /**
     * Getters return the stored field, which is either what Gson decoded or the value from the
     * last setter call.
     */
    public int getActive(){
        return active;
    }

    public int getAllocation(){
        return allocation;
    }

    public int getAllowComment(){
        return allowComment;
    }

    public int getAllowGiveLike(){
        return allowGiveLike;
    }

    public int getCompanyId(){
        return companyId;
    }

    public String getCreatedAt(){
        return createdAt;
    }

    public String getDescription(){
        return description;
    }

    public String getDetail(){
        return detail;
    }

    public String getImage(){
        return image;
    }

    public int getMaxComment(){
        return maxComment;
    }

    public int getReceiverStatus(){
        return receiverStatus;
    }

    public double getSenderLat(){
        return senderLat;
    }

    public double getSenderLng(){
        return senderLng;
    }

    public String getSenderName(){
        return senderName;
    }

    public String getSenderPhoto(){
        return senderPhoto;
    }

    public String getSenderPin(){
        return senderPin;
    }

    public int getShowDetail(){
        return showDetail;
    }

    public int getShowImage(){
        return showImage;
    }

    public int getSocialType(){
        return socialType;
    }

    public int getSocialTypeId(){
        return socialTypeId;
    }

    public String getTitle(){
        return title;
    }

    public int getTotalComment(){
        return totalComment;
    }

    public int getTotalGiveLike(){
        return totalGiveLike;
    }

    public String getUpdatedAt(){
        return updatedAt;
    }

    /**
     * Setters assign directly with no range or null checks, so negative counts or null strings are
     * accepted as given.
     */
    public void setActive(int active){
        this.active = active;
    }

    public void setAllocation(int allocation){
        this.allocation = allocation;
    }

    public void setAllowComment(int allowComment){
        this.allowComment = allowComment;
    }

    public void setAllowGiveLike(int allowGiveLike){
        this.allowGiveLike = allowGiveLike;
    }

    public void setCompanyId(int companyId){
        this.companyId = companyId;
    }

    public void setCreatedAt(String createdAt){
        this.createdAt = createdAt;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setDetail(String detail){
        this.detail = detail;
    }

    public void setImage(String image){
        this.image = image;
    }

    public void setMaxComment(int maxComment){
        this.maxComment = maxComment;
    }

    public void setReceiverStatus(int receiverStatus){
        this.receiverStatus = receiverStatus;
    }

    public void setSenderLat(double senderLat){
        this.senderLat = senderLat;
    }

    public void setSenderLng(double senderLng){
        this.senderLng = senderLng;
    }

    public void setSenderName(String senderName){
        this.senderName = senderName;
    }

    public void setSenderPhoto(String senderPhoto){
        this.senderPhoto = senderPhoto;
    }

    public void setSenderPin(String senderPin){
        this.senderPin = senderPin;
    }

    public void setShowDetail(int showDetail){
        this.showDetail = showDetail;
    }

    public void setShowImage(int showImage){
        this.showImage = showImage;
    }

    public void setSocialType(int socialType){
        this.socialType = socialType;
    }

    public void setSocialTypeId(int socialTypeId){
        this.socialTypeId = socialTypeId;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setTotalComment(int totalComment){
        this.totalComment = totalComment;
    }

    public void setTotalGiveLike(int totalGiveLike){
        this.totalGiveLike = totalGiveLike;
    }

    public void setUpdatedAt(String updatedAt){
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString(){
        // Every value, numeric or not, is wrapped in single quotes, and a null string prints as
        // the text null; for example receiverStatus 2, senderLng 106.8 and image null start the
        // output as SocialRecordsData{receiver_status = '2',sender_lng = '106.8',image = 'null',
        // with no space after each comma.
        return
                "SocialRecordsData{" +
                        "receiver_status = '" + receiverStatus + '\'' +
                        ",sender_lng = '" + senderLng + '\'' +
                        ",image = '" + image + '\'' +
                        ",total_give_like = '" + totalGiveLike + '\'' +
                        ",allocation = '" + allocation + '\'' +
                        ",company_id = '" + companyId + '\'' +
                        ",allow_comment = '" + allowComment + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",description = '" + description + '\'' +
                        ",active = '" + active + '\'' +
                        ",sender_name = '" + senderName + '\'' +
                        ",total_comment = '" + totalComment + '\'' +
                        ",title = '" + title + '\'' +
                        ",sender_photo = '" + senderPhoto + '\'' +
                        ",sender_lat = '" + senderLat + '\'' +
                        ",show_image = '" + showImage + '\'' +
                        ",sender_pin = '" + senderPin + '\'' +
                        ",social_type = '" + socialType + '\'' +
                        ",allow_give_like = '" + allowGiveLike + '\'' +
                        ",social_type_id = '" + socialTypeId + '\'' +
                        ",updated_at = '" + updatedAt + '\'' +
                        ",show_detail = '" + showDetail + '\'' +
                        ",max_comment = '" + maxComment + '\'' +
                        ",detail = '" + detail + '\'' +
                        "}";
    }
}
