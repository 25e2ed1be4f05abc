/*
 * Maps one attendance entry to and from a Firestore document through its getters and setters, with
 * the FIELD constants spelling the same property names for use in queries. The no-arg constructor
 * serves document reads, while the six-argument constructor builds entries for writing and leaves
 * createdAt null so the server can stamp it. Three public flags hold list display state and never
 * reach the document.
 */
package com.zalmedor.io.data.model;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

@IgnoreExtraProperties
public class OfflineAttendance {

    /**
     * Each constant must equal the property name Firestore derives from the matching getter, so
     * renaming a getter without updating its constant breaks any query built from that constant.
     */
    public static final String FIELD_APP_DATE_TIME = "appDateTime";
    public static final String FIELD_COMPANY_ID = "companyId";
    public static final String FIELD_EMP_PIN = "empPin";
    public static final String FIELD_LOG_TYPE_ID = "logTypeId";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_DATA = "data";
    public static final String FIELD_CREATED_AT = "createdAt";

    private Timestamp appDateTime;
    private int companyId;
    private String empPin;
    private int logTypeId;
    private int status;
    private String data;

    /**
     * When the object is written with this still null, Firestore fills in the server's time; a
     * value that is already set is written as it is.
     */
    @ServerTimestamp
    private Date createdAt;

    @Exclude
    public boolean expanded = false;

    @Exclude
    public boolean parent = false;

    @Exclude
    public boolean swiped = false;

    public OfflineAttendance() {
        // No-arg constructor used by Firestore when mapping documents
    }

    public Timestamp getAppDateTime() {
        return appDateTime;
    }

    public int getCompanyId() {
        return companyId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getData() {
        return data;
    }

    public String getEmpPin() {
        return empPin;
    }

    public int getLogTypeId() {
        return logTypeId;
    }

    public int getStatus() { return status; }

    public void setAppDateTime(Timestamp appDateTime) {
        this.appDateTime = appDateTime;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setEmpPin(String empPin) {
        this.empPin = empPin;
    }

    public void setLogTypeId(int logTypeId) {
        this.logTypeId = logTypeId;
    }

    public void setStatus(int status) { this.status = status; }

    public OfflineAttendance(Timestamp appDateTime, int companyId, String empPin, int logTypeId, int status, String data) {
        this.appDateTime = appDateTime;
        this.companyId = companyId;
        this.empPin = empPin;
        this.logTypeId = logTypeId;
        this.status = status;
        this.data = data;
    }
}
