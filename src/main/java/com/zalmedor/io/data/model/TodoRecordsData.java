package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson creates instances through the implicit no-arg constructor and sets fields by reflection, so
 * any field whose key is missing keeps its Java default of 0, 0.0 or null.
 */
public class TodoRecordsData implements Serializable{
    @SerializedName("approve_status")
    private int approveStatus;
    @SerializedName("company_id")
    private int companyId;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * currentLevel, receiverLevel and totalLevel are independent ints. Nothing here keeps
     * currentLevel at or below totalLevel, so callers comparing them must handle any combination,
     * including all zero when the keys are absent.
     */
    @SerializedName("current_level")
    private int currentLevel;
    @SerializedName("document_id")
    private String documentId;
    /**
     * dueDate, startTime and endTime are unparsed Strings, so any ordering check has to parse them
     * first. A missing key leaves null.
     */
    @SerializedName("due_date")
    private String dueDate;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("final_done")
    private int finalDone;
    @SerializedName("publish_date")
    private String publishDate;
    /**
     * readDoneTotal and receiverTotal are separate counts with no check that the first stays at or
     * below the second. Both read 0 when absent, so a ratio built from them must guard against a
     * zero total.
     */
    @SerializedName("read_done_total")
    private int readDoneTotal;
    @SerializedName("receiver_level")
    private int receiverLevel;
    @SerializedName("receiver_note")
    private String receiverNote;
    @SerializedName("receiver_status")
    private int receiverStatus;
    @SerializedName("receiver_total")
    private int receiverTotal;
    @SerializedName("sender_additional_photo")
    private String senderAdditionalPhoto;
    @SerializedName("sender_done")
    private int senderDone;
    @SerializedName("sender_front_photo")
    private String senderFrontPhoto;
    /**
     * senderLat and senderLng default to 0.0 when missing, so an absent location cannot be told
     * apart from the point 0.0, 0.0.
     */
    @SerializedName("sender_lat")
    private double senderLat;
    @SerializedName("sender_lng")
    private double senderLng;
    @SerializedName("sender_name")
    private String senderName;
    @SerializedName("sender_note")
    private String senderNote;
    @SerializedName("sender_photo")
    private String senderPhoto;
    @SerializedName("sender_pin")
    private String senderPin;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("todo_name")
    private String todoName;
    @SerializedName("todo_type")
    private int todoType;
    @SerializedName("todo_type_id")
    private int todoTypeId;
    @SerializedName("total_level")
    private int totalLevel;
    /**
     * Typed as Object, so Gson fills it according to the JSON value: null stays null, a string
     * becomes a String, a number becomes a Double and an object becomes a map. Callers must check
     * the runtime type before casting.
     */
    @SerializedName("updated_at")
    private Object updatedAt;

    /**
     * Getters return fields as stored, with no defaulting or copying.
     */
    public int getApproveStatus() {
        return approveStatus;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getFinalDone() {
        return finalDone;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public int getReadDoneTotal() {
        return readDoneTotal;
    }

    public int getReceiverLevel() {
        return receiverLevel;
    }

    public String getReceiverNote() {
        return receiverNote;
    }

    public int getReceiverStatus() {
        return receiverStatus;
    }

    public int getReceiverTotal() {
        return receiverTotal;
    }

    public String getSenderAdditionalPhoto() {
        return senderAdditionalPhoto;
    }

    public int getSenderDone() {
        return senderDone;
    }

    public String getSenderFrontPhoto() {
        return senderFrontPhoto;
    }

    public double getSenderLat() {
        return senderLat;
    }

    public double getSenderLng() {
        return senderLng;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderNote() {
        return senderNote;
    }

    public String getSenderPhoto() {
        return senderPhoto;
    }

    public String getSenderPin() {
        return senderPin;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTodoName() {
        return todoName;
    }

    public int getTodoType() {
        return todoType;
    }

    public int getTodoTypeId() {
        return todoTypeId;
    }

    public int getTotalLevel() {
        return totalLevel;
    }

    /**
     * Returns whatever runtime type Gson chose, so a direct cast to String throws
     * ClassCastException when the JSON held a number.
     */
    public Object getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Setters overwrite without validation, so negative counts, null strings or NaN coordinates
     * are kept as given.
     */
    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFinalDone(int finalDone) {
        this.finalDone = finalDone;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setReadDoneTotal(int readDoneTotal) {
        this.readDoneTotal = readDoneTotal;
    }

    public void setReceiverLevel(int receiverLevel) {
        this.receiverLevel = receiverLevel;
    }

    public void setReceiverNote(String receiverNote) {
        this.receiverNote = receiverNote;
    }

    public void setReceiverStatus(int receiverStatus) {
        this.receiverStatus = receiverStatus;
    }

    public void setReceiverTotal(int receiverTotal) {
        this.receiverTotal = receiverTotal;
    }

    public void setSenderAdditionalPhoto(String senderAdditionalPhoto) {
        this.senderAdditionalPhoto = senderAdditionalPhoto;
    }

    public void setSenderDone(int senderDone) {
        this.senderDone = senderDone;
    }

    public void setSenderFrontPhoto(String senderFrontPhoto) {
        this.senderFrontPhoto = senderFrontPhoto;
    }

    public void setSenderLat(double senderLat) {
        this.senderLat = senderLat;
    }

    public void setSenderLng(double senderLng) {
        this.senderLng = senderLng;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderNote(String senderNote) {
        this.senderNote = senderNote;
    }

    public void setSenderPhoto(String senderPhoto) {
        this.senderPhoto = senderPhoto;
    }

    public void setSenderPin(String senderPin) {
        this.senderPin = senderPin;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTodoName(String todoName) {
        this.todoName = todoName;
    }

    public void setTodoType(int todoType) {
        this.todoType = todoType;
    }

    public void setTodoTypeId(int todoTypeId) {
        this.todoTypeId = todoTypeId;
    }

    public void setTotalLevel(int totalLevel) {
        this.totalLevel = totalLevel;
    }

    /**
     * Any object is accepted here. For Java serialization of this item to succeed, the value must
     * itself be Serializable or null.
     */
    public void setUpdatedAt(Object updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return
                "TodoRecordsData{" +
                        "receiver_note = '" + receiverNote + '\'' +
                        ",approve_status = '" + approveStatus + '\'' +
                        ",current_level = '" + currentLevel + '\'' +
                        ",todo_name = '" + todoName + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",sender_name = '" + senderName + '\'' +
                        ",document_id = '" + documentId + '\'' +
                        ",sender_photo = '" + senderPhoto + '\'' +
                        ",sender_front_photo = '" + senderFrontPhoto + '\'' +
                        ",updated_at = '" + updatedAt + '\'' +
                        ",read_done_total = '" + readDoneTotal + '\'' +
                        ",sender_done = '" + senderDone + '\'' +
                        ",receiver_level = '" + receiverLevel + '\'' +
                        ",receiver_status = '" + receiverStatus + '\'' +
                        ",sender_lng = '" + senderLng + '\'' +
                        ",sender_additional_photo = '" + senderAdditionalPhoto + '\'' +
                        ",sender_note = '" + senderNote + '\'' +
                        ",company_id = '" + companyId + '\'' +
                        ",total_level = '" + totalLevel + '\'' +
                        ",due_date = '" + dueDate + '\'' +
                        ",end_time = '" + endTime + '\'' +
                        ",receiver_total = '" + receiverTotal + '\'' +
                        ",final_done = '" + finalDone + '\'' +
                        ",sender_lat = '" + senderLat + '\'' +
                        ",sender_pin = '" + senderPin + '\'' +
                        ",start_time = '" + startTime + '\'' +
                        ",todo_type = '" + todoType + '\'' +
                        ",todo_type_id = '" + todoTypeId + '\'' +
                        ",publish_date = '" + publishDate + '\'' +
                        "}";
    }
}
