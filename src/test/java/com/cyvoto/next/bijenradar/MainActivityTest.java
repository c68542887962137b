/*
 * Robolectric tests of what the app does at start and from its main menu: the menu screen and back
 * navigation, push registration as the backend records it, and the plant and bee lists fetched
 * into the default shared preferences. Each test starts MainActivity through the support helpers.
 * It then reads preference keys such as unique_id, registration_id, lastUpdate, plantsJson and
 * beesJson and compares them with what the backend reports. The prefs field points at the same
 * default preferences the app uses, so values written to it before a start act as the app's stored
 * state.
 */
package com.cyvoto.next.bijenradar;

import static com.cyvoto.next.bijenradar.AppTestSupport.backend;
import static com.cyvoto.next.bijenradar.AppTestSupport.click;
import static com.cyvoto.next.bijenradar.AppTestSupport.screen;
import static com.cyvoto.next.bijenradar.AppTestSupport.start;
import static com.cyvoto.next.bijenradar.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import logic.Plant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000); DAY / 24 below is one hour.
     */
    private static final long DAY = 86400000L;

    /**
     * Default preferences of the Robolectric application: tests read the app's stored ids and
     * lists here and seed them before a start.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void startShowsTheMainMenuWithoutActionBar() {
        MainActivity activity = start();
        assertTrue(screen(activity) instanceof FragmentMainMenu);
        assertEquals("Bijvoederplaats", ((Button) activity.findViewById(R.id.main_menu_bijvoederplaats)).getText().toString());
        // The menu is expected with the action bar hidden, while each section shows it (next
        // test).
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void eachMenuButtonOpensItsSectionAndBackReturnsToTheMenu() {
        // Paired by index with sections: buttons[i] must open sections[i], so both arrays keep the
        // same order and length.
        int[] buttons = {R.id.main_menu_blij_met_de_bij, R.id.main_menu_bescherm_de_bij,
                R.id.main_menu_bijvoederplaats, R.id.main_menu_spot_de_bij, R.id.main_menu_nieuws,
                R.id.main_menu_partners, R.id.main_menu_bijensoorten, R.id.main_menu_over_bijenradar};
        Class<?>[] sections = {FragmentBlijMetDeBij.class, FragmentSteunBijenradar.class,
                FragmentPlanten.class, FragmentSpotDeBij.class, FragmentNieuws.class,
                FragmentPartners.class, FragmentBijensoorten.class, FragmentViewPagerOverSterfte.class};
        MainActivity activity = start();
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(sections[i], screen(activity).getClass());
            assertTrue(activity.getSupportActionBar().isShowing());

            // Back, then idle, so the transaction back to the menu has run before the screen is
            // checked.
            activity.onBackPressed();
            AppTestSupport.idle();
            assertTrue(screen(activity) instanceof FragmentMainMenu);
            assertFalse(activity.getSupportActionBar().isShowing());
        }
        // After the loop the menu is the only screen left, so one more back must finish the
        // activity instead of popping a fragment.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startRegistersForPushOnceAndSendsTheSameIdOnEveryStart() throws Exception {
        start();
        String userId = prefs.getString("unique_id", "");
        // The first start must give exactly one registration for this install's unique_id,
        // carrying the token the app stored as registration_id.
        waitFor("the registration", () -> registrations(userId).size() == 1);
        String registrationId = prefs.getString("registration_id", "");
        assertEquals(registrationId, registrations(userId).get(0).getString("DeviceToken"));

        // A second start with an unchanged app_version registers again with the stored token, so
        // the count for this user rises to 2 and the token stays the same.
        start();
        waitFor("the second registration", () -> registrations(userId).size() == 2);
        assertEquals(registrationId, registrations(userId).get(1).getString("DeviceToken"));
        assertEquals("Android", registrations(userId).get(1).getString("PhoneType"));
    }

    @Test
    public void aNewAppVersionRegistersAnew() throws Exception {
        start();
        String userId = prefs.getString("unique_id", "");
        waitFor("the registration", () -> registrations(userId).size() == 1);
        // app_version 0 makes the stored version differ from the running one, which the next start
        // must answer with a fresh token.
        prefs.edit().putInt("app_version", 0).commit();

        start();
        waitFor("the new registration", () -> registrations(userId).size() == 2);
        // The new registration carries a different token, and that token must have replaced
        // registration_id in preferences.
        assertNotEquals(registrations(userId).get(0).getString("DeviceToken"),
                registrations(userId).get(1).getString("DeviceToken"));
        assertEquals(registrations(userId).get(1).getString("DeviceToken"), prefs.getString("registration_id", ""));
    }

    /**
     * Filters the backend's array of every registration received down to those whose UserID
     * matches, keeping the backend's order so index 0 is the earliest; getString throws when an
     * entry has no UserID.
     */
    private static List<JSONObject> registrations(String userId) throws Exception {
        JSONArray all = new JSONArray(backend("GET", "/api/devices/register", null));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("UserID").equals(userId)) {
                found.add(all.getJSONObject(i));
            }
        }
        return found;
    }

    @Test
    public void firstStartFetchesThePlantAndBeeLists() throws Exception {
        start();
        // lastUpdate is expected to be written by the time start returns, while the lists arrive
        // later, hence the waitFor.
        assertNotEquals(0, prefs.getLong("lastUpdate", 0));
        waitFor("the fetched lists", () -> !prefs.getString("plantsJson", "").isEmpty()
                && !prefs.getString("beesJson", "").isEmpty());
        // The stored bee list must have as many entries as the backend's bees.json.
        assertEquals(new JSONArray(backend("GET", "/json/bees.json", null)).length(),
                new JSONArray(prefs.getString("beesJson", "")).length());
    }

    @Test
    public void listsAreFetchedAgainOnlyWhenADayOld() throws Exception {
        // Case one: a lastUpdate one hour old is younger than a day, so start must leave it
        // untouched.
        long hourAgo = System.currentTimeMillis() - DAY / 24;
        prefs.edit().putLong("lastUpdate", hourAgo).commit();
        start();
        assertEquals(hourAgo, prefs.getLong("lastUpdate", 0));

        // Case two: exactly DAY old counts as old enough, so start must store a newer timestamp.
        long dayAgo = System.currentTimeMillis() - DAY;
        prefs.edit().putLong("lastUpdate", dayAgo).commit();
        start();
        assertTrue(prefs.getLong("lastUpdate", 0) > dayAgo);
    }

    @Test
    public void aFetchedListReplacesTheBundledOne() {
        start();
        // Overwrites the stored plant list after start; Plant.getPlantsList is expected to read
        // plantsJson when called, so it returns the single entry Hei instead of the bundled
        // plants.
        prefs.edit().putString("plantsJson", "[{\"id\": 9, \"Title\": \"Hei\", \"Description\": \"Paars\","
                + " \"Image\": \"plant_lavendel\", \"Icon\": \"icon_lavendel\"}]").commit();
        assertEquals(1, Plant.getPlantsList().size());
        assertEquals("Hei", Plant.getPlantsList().get(0).Title);
    }
}
