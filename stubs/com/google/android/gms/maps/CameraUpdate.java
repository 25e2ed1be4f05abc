// Stand-in for Google Maps' camera move (com.google.android.gms.maps.CameraUpdate): a target and zoom, or bounds
// and padding, recorded by the stand-in GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    @Override
    public String toString() {
        return bounds != null ? "CameraUpdate(bounds " + bounds.southwest + " - " + bounds.northeast + ", padding " + padding + ")"
                : "CameraUpdate(" + target + ", zoom " + zoom + ")";
    }
}
