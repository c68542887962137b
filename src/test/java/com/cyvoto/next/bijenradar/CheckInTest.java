/*
 * End-to-end checks of the two check-in screens. Each test starts MainActivity, gives the shadow
 * LocationManager a position, submits, and then looks the result up on the backend by latitude.
 * The successful cases also answer the share dialog and check the chooser intent; the others check
 * the toast shown when there is no position or no connection.
 */
package com.cyvoto.next.bijenradar;

import static com.cyvoto.next.bijenradar.AppTestSupport.backend;
import static com.cyvoto.next.bijenradar.AppTestSupport.click;
import static com.cyvoto.next.bijenradar.AppTestSupport.idle;
import static com.cyvoto.next.bijenradar.AppTestSupport.openBeeCheckIn;
import static com.cyvoto.next.bijenradar.AppTestSupport.openPlantEenPlant;
import static com.cyvoto.next.bijenradar.AppTestSupport.start;
import static com.cyvoto.next.bijenradar.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static LocationManager locationManager(MainActivity activity) {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The check-in the backend holds at that latitude, or null. */
    private static JSONObject checkInAt(double latitude) throws Exception {
        // Latitudes are compared exactly, so each test uses its own latitude to find only its own
        // check-in.
        JSONArray all = new JSONArray(backend("GET", "/api/plants", null));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getDouble("latitude") == latitude) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Waits for the share dialog, says "Ja", and checks that the picture is shared. */
    private static void shareThePicture(MainActivity activity, String title) throws Exception {
        waitFor("the share dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Storage is set to mounted before "Ja" is pressed, so
        // FileHelper.isExternalStorageWritable returns true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The share goes out as a chooser wrapping an ACTION_SEND intent, whose subject is the
        // plant or bee title and whose stream points at a file that is not empty.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void plantEenPlantSendsTheCheckInCachesItAndSharesThePicture() throws Exception {
        MainActivity activity = start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Seeds an empty list under "plants", so the new check-in is at index 0 when the test
        // reads the list back at the end.
        prefs.edit().putString("plants", "[]").commit();
        // A last known GPS fix is set before the screen opens, so a position is ready when
        // submitting.
        shadowOf(locationManager(activity)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(52.0911, 5.1221));
        openPlantEenPlant(activity);

        click(activity, R.id.plant_een_plant_datefield);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based, so month 4 appears as 5 in the field, between the day and the
        // year.
        picker.updateDate(2026, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("20-5-2026", ((TextView) activity.findViewById(R.id.plant_een_plant_datefield)).getText().toString());

        click(activity, R.id.plant_een_plant_submitbutton);
        // Sending happens in the background, so the test polls the backend rather than checking
        // once.
        waitFor("the check-in on the backend", () -> checkInAt(52.0911) != null);
        JSONObject checkIn = checkInAt(52.0911);
        assertEquals(5.1221, checkIn.getDouble("longitude"), 0);
        assertEquals(3, checkIn.getInt("plantTypeId"));
        // jsondate must be the start of the picked day in seconds, in the default time zone, as
        // Utils.getUnixTime computes it.
        assertEquals(new GregorianCalendar(2026, 4, 20).getTimeInMillis() / 1000, checkIn.getLong("jsondate"));
        // deviceToken must be the unique id the app stored in the default preferences.
        assertEquals(prefs.getString("unique_id", null), checkIn.getString("deviceToken"));

        shareThePicture(activity, "Klaproos");
        JSONArray cached = new JSONArray(prefs.getString("plants", ""));
        assertEquals(checkIn.getInt("id"), cached.getJSONObject(0).getInt("id"));
    }

    @Test
    public void beeCheckInSendsTheBeeAtTheReportedPosition() throws Exception {
        MainActivity activity = start();
        openBeeCheckIn(activity);
        // Here the position arrives as a location update after the screen is open, not as a last
        // known fix.
        shadowOf(locationManager(activity)).simulateLocation(location(51.4416, 5.4697));
        idle();

        click(activity, R.id.bee_check_in_submitbutton);
        waitFor("the check-in on the backend", () -> checkInAt(51.4416) != null);
        // 103 is Boomhommel's checkInId, which a bee check-in sends as plantTypeId.
        assertEquals(103, checkInAt(51.4416).getInt("plantTypeId"));
        assertTrue(checkInAt(51.4416).has("jsondate"));
        shareThePicture(activity, "Boomhommel");
    }

    @Test
    public void submitWithoutAPositionSaysSo() {
        MainActivity activity = start();
        openPlantEenPlant(activity);
        // No location was set, so submitting must show the toast instead of sending anything.
        click(activity, R.id.plant_een_plant_submitbutton);
        assertEquals("Nog geen positie kunnen bepalen.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedCheckInOfflineSaysThereIsNoConnection() throws Exception {
        MainActivity activity = start();
        shadowOf(locationManager(activity)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(53.2194, 6.5665));
        openPlantEenPlant(activity);
        // With no active network, ConnectionManager.isConnectedToInternet returns false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // HTTPS requests go through a proxy on the local host at port 9, so the app's check-in
        // fails. The properties are cleared in finally so later tests are unaffected, and
        // checkInAt uses plain HTTP, which these settings do not touch.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            click(activity, R.id.plant_een_plant_submitbutton);
            waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals("Geen internet verbinding.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, checkInAt(53.2194));
    }
}
