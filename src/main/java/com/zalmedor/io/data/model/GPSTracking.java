/*
 * Represents one GPS position report stored in Cloud Firestore: when the app recorded it, the
 * company id and employee pin, the GeoPoint and its address text, a status and note, and a
 * creation time set by the server. Firestore reads documents through the public no-argument
 * constructor and the setters, and writes the properties exposed by the getters. The
 * seven-argument constructor builds a report to write. The FIELD_ constants repeat the property
 * names Firestore derives from the getters, so queries and lookups can name them without string
 * literals.
 */
package com.zalmedor.io.data.model;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/**
 * Document fields with no matching property are ignored on read instead of causing a warning.
 */
@IgnoreExtraProperties
public class GPSTracking {
    public static final String FIELD_COMPANY_ID = "companyId";
    public static final String FIELD_APP_DATE_TIME = "appDateTime";
    public static final String FIELD_EMP_PIN = "empPin";
    public static final String FIELD_LOCATION = "location";
    public static final String FIELD_LOCATION_ADDRESS = "locationAddress";
    public static final String FIELD_CREATED_AT = "createdAt";

    private Timestamp appDateTime;
    private int companyId;
    private String empPin;
    private GeoPoint location;
    private String locationAddress;
    /**
     * When this is null at write time Firestore fills in the server's time, which is why the write
     * constructor leaves it unset; appDateTime keeps the caller-supplied time separately.
     */
    @ServerTimestamp
    private Date createdAt;
    private int status;
    private String note;

    /**
     * Firestore skips these public flags, so they hold only in-memory view state and are false
     * again on every object read back from the database.
     */
    @Exclude
    public boolean expanded = false;
    @Exclude
    public boolean parent = false;
    @Exclude
    public boolean swiped = false;

    /**
     * Firestore needs a public no-argument constructor to build objects when it reads documents.
     */
    public GPSTracking() { }

    public Timestamp getAppDateTime() {
        return appDateTime;
    }

    public int getCompanyId() {
        return companyId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getEmpPin() {
        return empPin;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getNote() {
        return note;
    }

    public int getStatus() {
        return status;
    }

    public void setAppDateTime(Timestamp appDateTime) {
        this.appDateTime = appDateTime;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setEmpPin(String empPin) {
        this.empPin = empPin;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sets every stored property except createdAt, which stays null so the server timestamp is
     * applied when the object is written.
     */
    public GPSTracking(Timestamp appDateTime, int companyId, String empPin, GeoPoint location, String locationAddress, int status, String note) {
        this.appDateTime = appDateTime;
        this.companyId = companyId;
        this.empPin = empPin;
        this.location = location;
        this.locationAddress = locationAddress;
        this.status = status;
        this.note = note;
    }
}
