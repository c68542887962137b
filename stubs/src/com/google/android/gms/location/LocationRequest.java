/*
 * Stand-in for Google Play services' LocationRequest: the app asks with the defaults.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
