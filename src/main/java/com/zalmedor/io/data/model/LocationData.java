package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Office location choice of the filter screens (FragmentDialogLocation).
 */
public class LocationData implements Serializable {
    @SerializedName("location_id")
    private int locationId;

    @SerializedName("location_name")
    private String locationName;

    public int getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }
}
