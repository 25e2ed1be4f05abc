package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

public class TodoDecisionReceiverData {
    @SerializedName("approve_status")
    private int approveStatus;
    /**
     * doneAt is kept as raw text, and doneLat and doneLng default to 0.0 when absent, so a missing
     * location reads as 0.0, 0.0.
     */
    @SerializedName("done_at")
    private String doneAt;
    @SerializedName("done_lat")
    private double doneLat;
    @SerializedName("done_lng")
    private double doneLng;
    /**
     * level and approveStatus read 0 when their keys are missing, so 0 cannot be told apart from
     * an absent value.
     */
    @SerializedName("level")
    private int level;
    @SerializedName("note")
    private String note;
    @SerializedName("receiver_name")
    private String receiverName;
    @SerializedName("receiver_pin")
    private String receiverPin;

    public int getApproveStatus() {
        return approveStatus;
    }

    public String getDoneAt() {
        return doneAt;
    }

    public double getDoneLat() {
        return doneLat;
    }

    public double getDoneLng() {
        return doneLng;
    }

    public int getLevel() {
        return level;
    }

    public String getNote() {
        return note;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPin() {
        return receiverPin;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }

    public void setDoneAt(String doneAt) {
        this.doneAt = doneAt;
    }

    public void setDoneLat(double doneLat) {
        this.doneLat = doneLat;
    }

    public void setDoneLng(double doneLng) {
        this.doneLng = doneLng;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverPin(String receiverPin) {
        this.receiverPin = receiverPin;
    }

    @Override
    public String toString() {
        // Values are quoted after concatenation, so a null receiverPin prints as 'null'. The key
        // order here differs from field order, with receiver_pin first.
        return
                "TodoDecisionReceiverData{" +
                        "receiver_pin = '" + receiverPin + '\'' +
                        ",note = '" + note + '\'' +
                        ",done_lng = '" + doneLng + '\'' +
                        ",level = '" + level + '\'' +
                        ",done_at = '" + doneAt + '\'' +
                        ",approve_status = '" + approveStatus + '\'' +
                        ",done_lat = '" + doneLat + '\'' +
                        ",receiver_name = '" + receiverName + '\'' +
                        "}";
    }
}
