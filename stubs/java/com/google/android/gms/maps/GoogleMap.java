// Stand-in for the Google Maps SDK's GoogleMap: keeps markers, lines, camera and listeners as state;
// draws nothing. Tests read getMarkers()/getPolylines() and play a user's taps
// with clickMarker(marker) and clickInfoWindow(marker).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(CameraPosition camera) {
        this.camera = camera != null ? camera : CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored, with no permission check, while the SDK throws SecurityException unless a
     * location permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * A null position is accepted here, while the SDK's addMarker throws IllegalArgumentException
     * when no position is set.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(this, options);
        polylines.add(p);
        return p;
    }

    /** The markers on the map; Marker.remove takes one out. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The lines on the map; Polyline.remove takes one out. */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    /** The camera lands at once; the callback hears onFinish after the animation's duration. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        camera = update.position;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, durationMs);
        }
    }

    /** Test hook, a tap on a marker: unless the listener consumes it, centres on it and opens its info window. */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
            return;
        camera = CameraPosition.fromLatLngZoom(marker.getPosition(), camera.zoom);
        marker.showInfoWindow();
    }

    /** Test hook, a tap on the marker's info window; only an open window can be tapped. */
    public void clickInfoWindow(Marker marker) {
        if (marker.isInfoWindowShown() && infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
