// Stand-in for Google Maps' circle (com.google.android.gms.maps.model.Circle): one added circle, recorded by the
// stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return "Circle(" + options.getCenter() + ", " + options.getRadius() + " m)";
    }
}
