/*
 * Robolectric tests of the plant and bee sections: the two-column plant list, the bee list, their
 * detail screens and the check-in screens these open, and Spot de bij. Spot de bij is a key that
 * narrows the choices level by level to one bee. Tests start MainActivity with the support
 * helpers, open a section from the menu and read view text by id. The options and choose helpers
 * work on the Spot de bij screen's added child fragments, one per option, identified by their
 * bee_title text.
 */
package com.cyvoto.next.bijenradar;

import static com.cyvoto.next.bijenradar.AppTestSupport.click;
import static com.cyvoto.next.bijenradar.AppTestSupport.idle;
import static com.cyvoto.next.bijenradar.AppTestSupport.openBeeCheckIn;
import static com.cyvoto.next.bijenradar.AppTestSupport.openPlantEenPlant;
import static com.cyvoto.next.bijenradar.AppTestSupport.pressBackKey;
import static com.cyvoto.next.bijenradar.AppTestSupport.screen;
import static com.cyvoto.next.bijenradar.AppTestSupport.start;
import static com.cyvoto.next.bijenradar.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlantsAndBeesTest {

    @Test
    public void bijvoederplaatsShowsThePlantsTwoToARowAndATapOpensThePlant() {
        MainActivity activity = start();
        click(activity, R.id.main_menu_bijvoederplaats);
        ListView list = (ListView) activity.findViewById(R.id.planten_listview);
        // Two header views come first, so plant rows start at adapter position and child index 2.
        assertEquals(2, list.getHeaderViewsCount());
        // Three plant rows after the headers, each holding up to two plants side by side.
        assertEquals(3, list.getAdapter().getCount() - 2);
        // Child 2 is the first plant row: Lavendel on the left, Zonnebloem on the right.
        View firstRow = list.getChildAt(2);
        assertEquals("Lavendel", text(firstRow, R.id.plantoverview_left_text));
        assertEquals("Zonnebloem", text(firstRow, R.id.plantoverview_right_text));

        // Tapping the right image opens the detail of the right-hand plant.
        firstRow.findViewById(R.id.plantoverview_right_image).performClick();
        idle();
        assertTrue(screen(activity) instanceof FragmentPlantDetail);
        assertEquals("Grote gele bloemen vol stuifmeel, geliefd bij hommels.",
                text(activity.findViewById(R.id.parent_view), R.id.plant_detail_description));
    }

    @Test
    public void aRowWithOnePlantHidesItsRightHalf() {
        MainActivity activity = start();
        // A one-entry plantsJson replaces the bundled list before the section opens, giving one
        // row with a single plant.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("plantsJson",
                "[{\"id\": 1, \"Title\": \"Hei\", \"Description\": \"Paars\", \"Image\": \"plant_lavendel\","
                        + " \"Icon\": \"icon_lavendel\"}]").commit();
        click(activity, R.id.main_menu_bijvoederplaats);
        View row = ((ListView) activity.findViewById(R.id.planten_listview)).getChildAt(2);
        assertEquals("Hei", text(row, R.id.plantoverview_left_text));
        // The empty right half is INVISIBLE rather than GONE, so it keeps its space in the row
        // layout.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.plantoverview_right_wrapper).getVisibility());
    }

    @Test
    public void plantDetailButtonOpensPlantEenPlantForThatPlant() {
        MainActivity activity = start();
        // The Plant een plant spinner must preselect the plant the screen was opened for,
        // Klaproos, and back must return to that plant's detail.
        openPlantEenPlant(activity);
        assertTrue(screen(activity) instanceof FragmentPlantEenPlant);
        assertEquals("Klaproos", ((Spinner) activity.findViewById(R.id.plant_een_plant_plantlistSpinner))
                .getSelectedItem().toString());

        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof FragmentPlantDetail);
    }

    @Test
    public void bijensoortenListsTheBeesAndATapOpensTheBee() {
        MainActivity activity = start();
        click(activity, R.id.main_menu_bijensoorten);
        ListView list = (ListView) activity.findViewById(R.id.bee_listview);
        // Twenty bees in the adapter, and child 1 is Aardhommel.
        assertEquals(20, list.getAdapter().getCount());
        View secondRow = list.getChildAt(1);
        assertEquals("Aardhommel", text(secondRow, R.id.beeoverview_header_text));

        // Unlike the plant list, a tap on the whole row opens the bee's detail.
        secondRow.performClick();
        idle();
        assertTrue(screen(activity) instanceof FragmentBeeDetail);
        assertEquals("Grote hommel met gele banden die onder de grond nestelt.",
                text(activity.findViewById(R.id.parent_view), R.id.bee_detail_description));
    }

    @Test
    public void beeDetailButtonOpensTheBeeCheckInForThatBee() {
        MainActivity activity = start();
        // The check-in spinner must preselect Boomhommel, the bee the check-in was opened for.
        openBeeCheckIn(activity);
        assertTrue(screen(activity) instanceof FragmentBeeCheckIn);
        assertEquals("Boomhommel", ((Spinner) activity.findViewById(R.id.bee_check_in_beelistSpinner))
                .getSelectedItem().toString());
    }

    /** The titles of the options Spot de bij shows, in order. */
    private static List<String> options(FragmentSpotDeBij spot) {
        // Keeps the child fragment manager's order and skips null slots and fragments not added,
        // so options removed at an earlier level do not count.
        List<String> titles = new ArrayList<String>();
        for (Fragment option : spot.getChildFragmentManager().getFragments()) {
            if (option != null && option.isAdded()) {
                titles.add(text(option.getView(), R.id.bee_title));
            }
        }
        return titles;
    }

    /**
     * Clicks the first added option with that title and idles so the next level or the bee detail
     * is shown; when none matches it fails, listing the options on screen.
     */
    private static void choose(FragmentSpotDeBij spot, String title) {
        for (Fragment option : spot.getChildFragmentManager().getFragments()) {
            if (option != null && option.isAdded() && text(option.getView(), R.id.bee_title).equals(title)) {
                option.getView().performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + title + " in " + options(spot));
    }

    @Test
    public void spotDeBijNarrowsTheOptionsToABee() {
        MainActivity activity = start();
        click(activity, R.id.main_menu_spot_de_bij);
        FragmentSpotDeBij spot = (FragmentSpotDeBij) screen(activity);
        View intro = activity.findViewById(R.id.spot_intro_ll);
        // The intro is visible until start_spot hides it (GONE) and the two first-level options
        // appear.
        assertEquals(View.VISIBLE, intro.getVisibility());
        click(activity, R.id.start_spot);
        assertEquals(View.GONE, intro.getVisibility());
        assertEquals(List.of("Achterlijf lang behaard", "Achterlijf kort behaard"), options(spot));

        // One path through the key: kort behaard, then brede banden, then the basis choice leaves
        // two bees, and Honingbij opens its detail.
        choose(spot, "Achterlijf kort behaard");
        assertEquals(List.of("Achterlijf met smalle lichte bandjes", "Achterlijf met brede banden",
                "Achterlijf kaal of met kleurvlekken"), options(spot));
        choose(spot, "Achterlijf met brede banden");
        choose(spot, "Rugplaten alleen aan de basis bevilt");
        assertEquals(List.of("Honingbij", "Gewone geurgroefbij"), options(spot));

        choose(spot, "Honingbij");
        assertTrue(screen(activity) instanceof FragmentBeeDetail);
        assertEquals("De bij van de imker, die in volken leeft en honing maakt.",
                text(activity.findViewById(R.id.parent_view), R.id.bee_detail_description));
    }

    @Test
    public void spotDeBijBackGoesUpOneLevelAndRefreshStartsOver() {
        MainActivity activity = start();
        click(activity, R.id.main_menu_spot_de_bij);
        FragmentSpotDeBij spot = (FragmentSpotDeBij) screen(activity);
        click(activity, R.id.start_spot);
        choose(spot, "Achterlijf lang behaard");
        choose(spot, "Achterlijfspunt donker behaard");
        assertEquals(List.of("Poten zwart behaard", "Poten goudgeel behaard"), options(spot));

        // The back key goes up one level, back to the two Achterlijfspunt options, without leaving
        // the screen.
        pressBackKey(activity);
        assertEquals(List.of("Achterlijfspunt licht behaard", "Achterlijfspunt donker behaard"), options(spot));
        assertTrue(screen(activity) instanceof FragmentSpotDeBij);

        choose(spot, "Achterlijfspunt licht behaard");
        // The refresh action starts the key over: the first-level options and the intro are back.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals(List.of("Achterlijf lang behaard", "Achterlijf kort behaard"), options(spot));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spot_intro_ll).getVisibility());
    }
}
