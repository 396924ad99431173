// Stand-in for the Google Maps SDK's UiSettings: which map controls are on, kept as state; draws nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls = true;
    boolean compass = true;
    boolean mapToolbar = true;
    boolean myLocationButton = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
