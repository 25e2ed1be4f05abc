/*
 * Holds one submission form type record as read from JSON. Each private field is bound to a
 * snake_case key through Gson's @SerializedName, so the Java names can differ from the JSON keys.
 * Gson fills the fields directly. The getters and setters only read or overwrite them without
 * checks, so any value passes through unchanged, including null strings and zeros from missing
 * keys. Implementing Serializable lets a whole instance, with all its fields, go through Java
 * object serialization. toString lists every field for logging.
 */
package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Each int field here is a plain number rather than a boolean, so callers compare flags such as
 * active against values themselves. A JSON true or false in one of those slots makes Gson reject
 * the parse, while a quoted number such as "1" is accepted.
 */
public class SubmissionFormTypeData implements Serializable {

    /**
     * When a key is missing from the JSON, int fields such as this stay 0 and String fields stay
     * null, so a 0 cannot be told apart from an absent value.
     */
    @SerializedName("active")
    private int active;

    @SerializedName("additional_photo_required")
    private int additionalPhotoRequired;

    @SerializedName("company_id")
    private int companyId;

    /**
     * Timestamps are kept as raw text exactly as received, and nothing in this class parses or
     * checks their format, so any date handling must parse them first.
     */
    @SerializedName("created_at")
    private String createdAt;

    /**
     * Stored as a plain int, so a value above Integer.MAX_VALUE in the JSON fails the parse rather
     * than wrapping, and nothing here increments it.
     */
    @SerializedName("delivery_order_last_nr")
    private int deliveryOrderLastNr;

    @SerializedName("delivery_order_template")
    private String deliveryOrderTemplate;

    @SerializedName("downloader")
    private String downloader;

    @SerializedName("extra_params_label")
    private String extraParamsLabel;

    @SerializedName("front_photo_required")
    private int frontPhotoRequired;

    /**
     * The form id and URL are separate strings with no link enforced between them, so setting one
     * does not update the other.
     */
    @SerializedName("google_form_id")
    private String googleFormId;

    @SerializedName("google_form_url")
    private String googleFormUrl;

    @SerializedName("have_delivery_order")
    private int haveDeliveryOrder;

    @SerializedName("have_extra_params")
    private int haveExtraParams;

    @SerializedName("have_invoice")
    private int haveInvoice;

    @SerializedName("invoice_last_nr")
    private int invoiceLastNr;

    @SerializedName("invoice_template")
    private String invoiceTemplate;

    @SerializedName("note_required")
    private int noteRequired;

    /**
     * As with the form pair, the spreadsheet id and URL are independent values and either may be
     * null.
     */
    @SerializedName("spreadsheet_id")
    private String spreadsheetId;

    @SerializedName("spreadsheet_url")
    private String spreadsheetUrl;

    @SerializedName("submission_form_id")
    private int submissionFormId;

    @SerializedName("submission_form_name")
    private String submissionFormName;

    @SerializedName("updated_at")
    private String updatedAt;

    public int getActive() {
        return active;
    }

    public int getAdditionalPhotoRequired() {
        return additionalPhotoRequired;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getDeliveryOrderLastNr() {
        return deliveryOrderLastNr;
    }

    public String getDeliveryOrderTemplate() {
        return deliveryOrderTemplate;
    }

    public String getDownloader() {
        return downloader;
    }

    public String getExtraParamsLabel() {
        return extraParamsLabel;
    }

    public int getFrontPhotoRequired() {
        return frontPhotoRequired;
    }

    public String getGoogleFormId() {
        return googleFormId;
    }

    public String getGoogleFormUrl() {
        return googleFormUrl;
    }

    public int getHaveDeliveryOrder() {
        return haveDeliveryOrder;
    }

    public int getHaveExtraParams() {
        return haveExtraParams;
    }

    public int getHaveInvoice() {
        return haveInvoice;
    }

    public int getInvoiceLastNr() {
        return invoiceLastNr;
    }

    public String getInvoiceTemplate() {
        return invoiceTemplate;
    }

    public int getNoteRequired() {
        return noteRequired;
    }

    public String getSpreadsheetId() {
        return spreadsheetId;
    }

    public String getSpreadsheetUrl() {
        return spreadsheetUrl;
    }

    public int getSubmissionFormId() {
        return submissionFormId;
    }

    public String getSubmissionFormName() {
        return submissionFormName;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Setters assign without validation or range checks, so setActive(7) or setActive(-1) is
     * stored as given and later returned by getActive unchanged.
     */
    public void setActive(int active) {
        this.active = active;
    }

    public void setAdditionalPhotoRequired(int additionalPhotoRequired) {
        this.additionalPhotoRequired = additionalPhotoRequired;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    /**
     * A null or an empty string is accepted and kept as is; a later toString shows a null as
     * created_at = 'null'.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeliveryOrderLastNr(int deliveryOrderLastNr) {
        this.deliveryOrderLastNr = deliveryOrderLastNr;
    }

    public void setDeliveryOrderTemplate(String deliveryOrderTemplate) {
        this.deliveryOrderTemplate = deliveryOrderTemplate;
    }

    public void setDownloader(String downloader) {
        this.downloader = downloader;
    }

    public void setExtraParamsLabel(String extraParamsLabel) {
        this.extraParamsLabel = extraParamsLabel;
    }

    public void setFrontPhotoRequired(int frontPhotoRequired) {
        this.frontPhotoRequired = frontPhotoRequired;
    }

    public void setGoogleFormId(String googleFormId) {
        this.googleFormId = googleFormId;
    }

    public void setGoogleFormUrl(String googleFormUrl) {
        this.googleFormUrl = googleFormUrl;
    }

    public void setHaveDeliveryOrder(int haveDeliveryOrder) {
        this.haveDeliveryOrder = haveDeliveryOrder;
    }

    public void setHaveExtraParams(int haveExtraParams) {
        this.haveExtraParams = haveExtraParams;
    }

    public void setHaveInvoice(int haveInvoice) {
        this.haveInvoice = haveInvoice;
    }

    public void setInvoiceLastNr(int invoiceLastNr) {
        this.invoiceLastNr = invoiceLastNr;
    }

    public void setInvoiceTemplate(String invoiceTemplate) {
        this.invoiceTemplate = invoiceTemplate;
    }

    public void setNoteRequired(int noteRequired) {
        this.noteRequired = noteRequired;
    }

    public void setSpreadsheetId(String spreadsheetId) {
        this.spreadsheetId = spreadsheetId;
    }

    public void setSpreadsheetUrl(String spreadsheetUrl) {
        this.spreadsheetUrl = spreadsheetUrl;
    }

    public void setSubmissionFormId(int submissionFormId) {
        this.submissionFormId = submissionFormId;
    }

    public void setSubmissionFormName(String submissionFormName) {
        this.submissionFormName = submissionFormName;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Builds a one-line dump whose keys are the JSON names rather than the Java names, in an order
     * unrelated to the field order. Every value, numbers included, is wrapped in single quotes, so
     * a companyId of 12 prints as company_id = '12'. String concatenation turns a null String into
     * the text null instead of failing.
     */
    @Override
    public String toString() {
        return
                "SubmissionFormTypeData{" +
                        "invoice_template = '" + invoiceTemplate + '\'' +
                        ",company_id = '" + companyId + '\'' +
                        ",have_invoice = '" + haveInvoice + '\'' +
                        ",note_required = '" + noteRequired + '\'' +
                        ",submission_form_id = '" + submissionFormId + '\'' +
                        ",spreadsheet_id = '" + spreadsheetId + '\'' +
                        ",active = '" + active + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",spreadsheet_url = '" + spreadsheetUrl + '\'' +
                        ",additional_photo_required = '" + additionalPhotoRequired + '\'' +
                        ",delivery_order_template = '" + deliveryOrderTemplate + '\'' +
                        ",google_form_url = '" + googleFormUrl + '\'' +
                        ",have_delivery_order = '" + haveDeliveryOrder + '\'' +
                        ",have_extra_params = '" + haveExtraParams + '\'' +
                        ",google_form_id = '" + googleFormId + '\'' +
                        ",updated_at = '" + updatedAt + '\'' +
                        ",front_photo_required = '" + frontPhotoRequired + '\'' +
                        ",invoice_last_nr = '" + invoiceLastNr + '\'' +
                        ",submission_form_name = '" + submissionFormName + '\'' +
                        ",extra_params_label = '" + extraParamsLabel + '\'' +
                        ",downloader = '" + downloader + '\'' +
                        ",delivery_order_last_nr = '" + deliveryOrderLastNr + '\'' +
                        "}";
    }
}
