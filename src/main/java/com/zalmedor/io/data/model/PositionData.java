package com.zalmedor.io.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Job position choice of the filter screens (FragmentDialogPosition).
 */
public class PositionData implements Serializable {
    @SerializedName("position_id")
    private int positionId;

    @SerializedName("position_name")
    private String positionName;

    public int getPositionId() {
        return positionId;
    }

    public String getPositionName() {
        return positionName;
    }
}
