/*
 * Represents one geofence event stored in Cloud Firestore: a request id and geofence id, when the
 * app recorded it, company id and employee pin, the GeoPoint and its address, a status, an online
 * flag and a note, plus a creation time set by the server. Firestore builds instances through the
 * no-argument constructor and setters and writes the properties exposed by the getters, while the
 * ten-argument constructor prepares an event to save. The FIELD_ constants spell out the property
 * names so queries can refer to them. The public view flags are excluded, so only the data
 * properties reach the database.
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
public class GeofencesTracking {
    /**
     * These strings must stay equal to the names Firestore derives from the getters;
     * FIELD_LOCATION_STATUS, FIELD_LOCATION_ONLINE and FIELD_LOCATION_NOTE map to the top-level
     * status, online and note properties, not to anything inside location.
     */
    public static final String FIELD_REQUEST_ID = "requestId";
    public static final String FIELD_GEOFENCES_ID = "geofencesId";
    public static final String FIELD_APP_DATE_TIME = "appDateTime";
    public static final String FIELD_COMPANY_ID = "companyId";
    public static final String FIELD_EMP_PIN = "empPin";
    public static final String FIELD_LOCATION = "location";
    public static final String FIELD_LOCATION_ADDRESS = "locationAddress";
    public static final String FIELD_CREATED_AT = "createdAt";
    public static final String FIELD_LOCATION_STATUS = "status";
    public static final String FIELD_LOCATION_ONLINE = "online";
    public static final String FIELD_LOCATION_NOTE = "note";

    /**
     * requestId is a String while geofencesId is an int; both are stored exactly as given.
     */
    private String requestId;
    private int geofencesId;
    private Timestamp appDateTime;
    private int companyId;
    private String empPin;
    private GeoPoint location;
    private String locationAddress;
    /**
     * When this is null at write time Firestore fills in the server's time, separate from
     * appDateTime, which the caller supplies.
     */
    @ServerTimestamp
    private Date createdAt;
    private int status;
    /**
     * The boolean's getter is getOnline rather than isOnline, and Firestore still maps it to the
     * property named online, matching FIELD_LOCATION_ONLINE.
     */
    private boolean online;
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
    public GeofencesTracking() { }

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

    public int getGeofencesId() {
        return geofencesId;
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

    public boolean getOnline() {
        return online;
    }

    public String getRequestId() {
        return requestId;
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

    public void setGeofencesId(int geofencesId) {
        this.geofencesId = geofencesId;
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

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Fills every stored property except createdAt, which stays null so the server sets it on
     * write; the excluded view flags start false.
     */
    public GeofencesTracking(String requestId, int geofencesId, Timestamp appDateTime, int companyId, String empPin, GeoPoint location, String locationAddress, int status, boolean online, String note) {
        this.requestId = requestId;
        this.geofencesId = geofencesId;
        this.appDateTime = appDateTime;
        this.companyId = companyId;
        this.empPin = empPin;
        this.location = location;
        this.locationAddress = locationAddress;
        this.status = status;
        this.online = online;
        this.note = note;
    }
}
