// Stand-in for Google Maps' UI settings (com.google.android.gms.maps.UiSettings): recorded, nothing drawn.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControlsEnabled;
    boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }
}
