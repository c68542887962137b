/*
 * Robolectric tests of the map screen reached from Bescherm de bij: the legend dialog, the
 * biodiversity postcode areas, and plant check-in markers from the backend or from the day's
 * cache. They also cover camera moves on the first location fix, and a marker's info window
 * leading to the plant. Each test gets its own MainActivity through the ActivityController field,
 * and the After method pauses, stops and destroys it so nothing carries over between tests. Map
 * buttons are worked with touch-down events. The map is read from the SupportMapFragment's
 * GoogleMap, whose markers and polygons lists the tests inspect directly.
 */
package com.cyvoto.next.bijenradar;

import static com.cyvoto.next.bijenradar.AppTestSupport.backend;
import static com.cyvoto.next.bijenradar.AppTestSupport.click;
import static com.cyvoto.next.bijenradar.AppTestSupport.idle;
import static com.cyvoto.next.bijenradar.AppTestSupport.screen;
import static com.cyvoto.next.bijenradar.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.Date;

import logic.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * setup takes the activity through create, start, postCreate, resume and visible, so it is
     * ready for clicks as soon as the field is set.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    @After
    public void leaveTheApp() {
        controller.pause().stop().destroy();
    }

    /** Main menu, Bescherm de bij, "Bekijk de kaart". */
    private GoogleMap openMap() {
        click(activity, R.id.main_menu_bescherm_de_bij);
        click(activity, R.id.bekijk_de_kaart);
        return shownMap();
    }

    private GoogleMap shownMap() {
        // Looks the map fragment up among the current screen's child fragments; it only works
        // while a screen holding map_mapframe is shown, otherwise the lookup is null and the cast
        // call fails.
        return ((SupportMapFragment) screen(activity).getChildFragmentManager()
                .findFragmentById(R.id.map_mapframe)).getMap();
    }

    private void press(int buttonId) {
        // Only an ACTION_DOWN at (0, 0) is sent, with no matching up event, so the map buttons are
        // expected to react on touch-down; idle lets the work they start run.
        activity.findViewById(buttonId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    /**
     * Matches on exact latitude equality, which works because tests use distinct values such as
     * 52.2017; null means no such marker and is used to assert absence.
     */
    private static Marker markerAt(GoogleMap map, double latitude) {
        for (Marker marker : map.markers) {
            if (marker.getPosition().latitude == latitude) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void theLegendShowsOnTheFirstOpeningAndFromTheMenu() {
        openMap();
        // On the first opening the legend dialog appears by itself with the legenda text.
        assertEquals(activity.getString(R.string.map_legenda_dialogtext),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // After reset getLatestAlertDialog is null until a new dialog appears, so a legend shown
        // on the second opening would be caught.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        click(activity, R.id.bekijk_de_kaart);
        assertTrue(screen(activity) instanceof FragmentMap);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The map_legenda menu item must still show the legend on demand.
        shadowOf(activity).clickMenuItem(R.id.map_legenda);
        assertEquals(activity.getString(R.string.map_legenda_dialogtext),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void biodiversiteitDrawsThePostcodeAreasInTheirColoursAndHidesThemAgain() throws Exception {
        GoogleMap map = openMap();
        press(R.id.map_button_biodiversiteit);
        // Six areas are expected from the postcode data, and they are drawn asynchronously.
        waitFor("the postcode areas", () -> map.polygons.size() == 6);
        for (Polygon area : map.polygons) {
            LatLng corner = area.getPoints().get(0);
            // Areas are told apart by their first corner: the one at 52.30, 4.80 is postcode 10
            // with value 1, and the one at latitude 51.88 is postcode 30 with value 3. Both
            // colours carry alpha 7F, 127 of 255, so the fill is about half transparent.
            if (corner.latitude == 52.30 && corner.longitude == 4.80) {
                assertEquals(Color.parseColor("#7F77f011"), area.getFillColor()); // postcode 10, value 1
            } else if (corner.latitude == 51.88) {
                assertEquals(Color.parseColor("#7Ff3a8a9"), area.getFillColor()); // postcode 30, value 3
            }
            assertTrue(area.isVisible());
        }

        // A second press hides every area; a third must show them again without drawing
        // duplicates, so the count stays 6.
        press(R.id.map_button_biodiversiteit);
        for (Polygon area : map.polygons) {
            assertFalse(area.isVisible());
        }
        press(R.id.map_button_biodiversiteit);
        assertEquals(6, map.polygons.size());
        assertTrue(map.polygons.get(5).isVisible());
    }

    @Test
    public void plantenShowsTheBackendsCheckInsInsideTheVisibleAreaAndHidesThemAgain() throws Exception {
        // Two check-ins of plant type 4: one at latitude 52.2017 inside the area shown, and one at
        // 10.0017 far outside it, which must get no marker.
        backend("POST", "/api/plants/create", "{\"latitude\":52.2017,\"longitude\":5.3,\"plantTypeId\":4}");
        backend("POST", "/api/plants/create", "{\"latitude\":10.0017,\"longitude\":5.3,\"plantTypeId\":4}");
        GoogleMap map = openMap();
        press(R.id.map_button_planten);
        waitFor("the check-in markers", () -> markerAt(map, 52.2017) != null);
        // The title is the plant name for type 4 and the snippet is the type id as text.
        assertEquals("Krokus", markerAt(map, 52.2017).getTitle());
        assertEquals("4", markerAt(map, 52.2017).getSnippet());
        assertNull(markerAt(map, 10.0017));
        // Every marker must lie within the camera's visible bounds.
        for (Marker marker : map.markers) {
            assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(marker.getPosition()));
        }

        press(R.id.map_button_planten);
        assertFalse(markerAt(map, 52.2017).isVisible());
    }

    /**
     * Opens the map, then caches one check-in at 52.0, 5.0 with a plantsDate of now before
     * pressing Planten, so markers are expected from this day's cache rather than from the
     * backend; the coordinates are cached as strings.
     */
    private GoogleMap openMapWithCachedCheckIn(int plantTypeId) {
        GoogleMap map = openMap();
        SharedPreferencesHelper.saveString("plants",
                "[{\"latitude\":\"52.0\",\"longitude\":\"5.0\",\"plantTypeId\":" + plantTypeId + "}]");
        SharedPreferencesHelper.saveDate("plantsDate", new Date());
        press(R.id.map_button_planten);
        return map;
    }

    @Test
    public void plantenUsesTheCacheOfTheDayAndRedrawsWhenTheCameraMoves() {
        GoogleMap map = openMapWithCachedCheckIn(101);
        // One cached check-in gives exactly one marker, and type 101 must name it Tuinhommel.
        assertEquals(1, map.markers.size());
        assertEquals("Tuinhommel", map.markers.get(0).getTitle());

        // Moving to 40, -3 puts 52.0, 5.0 outside the visible area, so the redraw must leave no
        // markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, -3), 7));
        assertTrue(map.markers.isEmpty());
    }

    @Test
    public void theFirstPositionMovesTheCameraOfTheOpenMapOnly() {
        openMap();
        // The map is left before the fix arrives, so this fix must not move the camera of a map
        // that is no longer shown.
        activity.onBackPressed();
        idle();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.37);
        fix.setLongitude(4.89);
        shadowOf(locationManager).simulateLocation(fix); // the map is left: nothing to move

        click(activity, R.id.bekijk_de_kaart);
        GoogleMap map = shownMap();
        // With the map open again, the first fix moves the camera to 52.37 at zoom 12.
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        assertEquals(52.37, map.getCameraPosition().target.latitude, 0);
        assertEquals(12, map.getCameraPosition().zoom, 0);

        // A later fix at 51.0 must leave the camera where the first fix put it.
        fix.setLatitude(51.0);
        shadowOf(locationManager).simulateLocation(fix);
        idle();
        assertEquals(52.37, map.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void aMarkersInfoWindowOpensThatPlant() {
        GoogleMap map = openMapWithCachedCheckIn(2);
        Marker marker = map.markers.get(0);
        // showInfoWindow is expected to render the app's own info window into the activity, where
        // its title view can be found by id.
        marker.showInfoWindow();
        TextView title = (TextView) activity.findViewById(R.id.info_window_flower_title);
        assertEquals("Zonnebloem", title.getText().toString());

        ((View) title.getParent()).performClick();
        idle();
        assertTrue(screen(activity) instanceof FragmentPlantDetail);
        assertEquals("Grote gele bloemen vol stuifmeel, geliefd bij hommels.",
                ((TextView) activity.findViewById(R.id.plant_detail_description)).getText().toString());

        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof FragmentMap);
        // After back, the Planten button must still be pressed, and a camera move must redraw the
        // marker from cache, so that state survives the trip to the detail screen.
        assertTrue(activity.findViewById(R.id.map_button_planten).isPressed());
        shownMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52, 5), 7));
        assertEquals("Zonnebloem", shownMap().markers.get(0).getTitle());
    }
}
