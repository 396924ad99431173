// Stand-in for the Google Maps SDK's Marker: a pin kept in its map's state until removed. Its info
// window is the view the map's InfoWindowAdapter gives for it (getInfoWindow, else getInfoContents).
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    /**
     * Position, title, snippet and icon are fixed at creation, with no setters, while the SDK's
     * Marker can change them after it is added.
     */
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;
    private View infoWindow;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Test hook: the drawable resource of the icon, or 0 for the default pin. */
    public int getIconResource() {
        return icon == null ? 0 : icon.resourceId;
    }

    /** Only one info window is open at a time; asking again redraws it from the adapter. */
    public void showInfoWindow() {
        if (!map.getMarkers().contains(this))
            return;
        for (Marker other : map.getMarkers()) {
            other.infoWindowShown = false;
            other.infoWindow = null;
        }
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View v = adapter == null ? null : adapter.getInfoWindow(this);
        if (v == null && adapter != null)
            v = adapter.getInfoContents(this);
        infoWindow = v;
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Test hook: the view the adapter gave for the open info window (null for the default one). */
    public View getInfoWindow() {
        return infoWindow;
    }

    public void remove() {
        infoWindowShown = false;
        infoWindow = null;
        map.getMarkers().remove(this);
    }
}
