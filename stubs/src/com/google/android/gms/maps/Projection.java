/*
 * Stand-in for the Google Maps Android API's Projection, with its VisibleRegion.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class Projection {
    private final VisibleRegion visibleRegion;

    Projection(LatLngBounds latLngBounds) {
        visibleRegion = new VisibleRegion(latLngBounds);
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /**
     * Unlike the real class, it holds no corner points, only bounds.
     */
    public static class VisibleRegion {
        public final LatLngBounds latLngBounds;

        VisibleRegion(LatLngBounds latLngBounds) {
            this.latLngBounds = latLngBounds;
        }
    }
}
