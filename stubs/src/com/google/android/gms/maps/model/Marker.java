/*
 * Stand-in for the Google Maps Android API's Marker: keeps its options' values; its info window
 * is the view of the map's InfoWindowAdapter, shown on top of the map's plain view.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private boolean visible = true;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.markers.remove(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
