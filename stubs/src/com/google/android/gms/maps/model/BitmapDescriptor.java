/*
 * Stand-in for the Google Maps Android API's BitmapDescriptor: a marker's icon.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
