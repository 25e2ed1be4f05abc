package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * One geofence of the schedule GeofencesActivity loads: its marker, circle and GeofencingRequest
 * entry. radius is in metres, dwell_delay in milliseconds.
 */
public class GeofencesScheduleData {
    @SerializedName("geofences_id")
    private int geofencesId;

    @SerializedName("index_nr")
    private int indexNr;

    @SerializedName("type")
    private int type;

    @SerializedName("title")
    private String title;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("radius")
    private float radius;

    @SerializedName("dwell_delay")
    private int dwellDelay;

    public int getGeofencesId() {
        return geofencesId;
    }

    public int getIndexNr() {
        return indexNr;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getDwellDelay() {
        return dwellDelay;
    }
}
