// Stand-in for the Google Maps SDK's GoogleMapOptions: lite mode and the starting camera of a map fragment.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    /**
     * Never read by SupportMapFragment, so the stub map acts the same either way, while lite mode
     * in the SDK shows a static map image.
     */
    boolean liteMode;
    CameraPosition camera;

    public GoogleMapOptions liteMode(boolean liteMode) {
        this.liteMode = liteMode;
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
