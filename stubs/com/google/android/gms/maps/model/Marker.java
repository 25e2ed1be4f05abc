// Stand-in for Google Maps' marker (com.google.android.gms.maps.model.Marker): one added marker, recorded by the
// stand-in GoogleMap with the settings it was added with.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return "Marker(" + options.position + ", " + options.title + ")";
    }
}
