/*
 * Stand-in for the Google Maps Android API's UiSettings: the plain map has no gestures or
 * buttons, so the settings are taken and not kept.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
