/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the stand-ins in stubs/ are always
 * there, so Play services count as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
