/*
 * Robolectric tests of the content sections other than the map and the plant and bee lists: the
 * SMS support button, Bescherm de bij's link text, the Nieuws and Partners pages, and Over
 * Bijenradar. For Over Bijenradar they cover the action bar tabs, the view pager and the video
 * page. Each test opens a section from the main menu with the support helpers, then checks views,
 * started intents, toasts and the action bar. Many steps call idle after back or a tab change
 * because fragment transactions and pager changes run on the main looper.
 */
package com.cyvoto.next.bijenradar;

import static com.cyvoto.next.bijenradar.AppTestSupport.click;
import static com.cyvoto.next.bijenradar.AppTestSupport.idle;
import static com.cyvoto.next.bijenradar.AppTestSupport.screen;
import static com.cyvoto.next.bijenradar.AppTestSupport.start;
import static com.cyvoto.next.bijenradar.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void blijMetDeBijOpensTheSmsAppWithNumberAndText() {
        MainActivity activity = start();
        click(activity, R.id.main_menu_blij_met_de_bij);
        click(activity, R.id.steun_bijenradar_sms_button);
        // getNextStartedActivity returns the intent the app started without running it; it must be
        // ACTION_VIEW with the SMS MIME type and carry the number and body as extras.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(activity.getString(R.string.steun_bijenradar_sms_telephone), sms.getStringExtra("address"));
        assertEquals(activity.getString(R.string.steun_bijenradar_sms_bodytext), sms.getStringExtra("sms_body"));
    }

    @Test
    public void blijMetDeBijWithoutAnSmsAppSaysSo() {
        MainActivity activity = start();
        // checkActivities(true) makes Robolectric refuse intents no installed activity handles, so
        // the SMS intent fails and the no-SMS toast must appear.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, R.id.main_menu_blij_met_de_bij);
        click(activity, R.id.steun_bijenradar_sms_button);
        assertEquals(activity.getString(R.string.steun_bijenradar_nosmserror), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beschermDeBijShowsItsLinksAndOpensTheMap() {
        MainActivity activity = start();
        click(activity, R.id.main_menu_bescherm_de_bij);
        TextView intro = (TextView) activity.findViewById(R.id.bescherm_de_bij_intro);
        // LinkMovementMethod makes the link tappable, and the intro text must hold exactly one
        // URLSpan.
        assertTrue(intro.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) intro.getText();
        assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);

        click(activity, R.id.bekijk_de_kaart);
        assertTrue(screen(activity) instanceof FragmentMap);
    }

    @Test
    public void nieuwsAndPartnersShowTheirPages() {
        MainActivity activity = start();
        // Views are searched from the decor view, so page_text and title are found whichever
        // fragment or bar holds them.
        View window = activity.getWindow().getDecorView();
        click(activity, R.id.main_menu_nieuws);
        assertEquals(activity.getText(R.string.nieuws_text).toString(), text(window, R.id.page_text));
        activity.onBackPressed();
        idle();
        click(activity, R.id.main_menu_partners);
        assertEquals(activity.getText(R.string.partners_text).toString(), text(window, R.id.page_text));
        assertEquals("Partners", text(window, R.id.title));
    }

    /**
     * Searches the current screen's child fragments for the Bijensterfte page and throws an
     * AssertionError when the pager has not created it yet.
     */
    private static FragmentBijensterfte bijensterfte(MainActivity activity) {
        for (Fragment fragment : screen(activity).getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentBijensterfte) {
                return (FragmentBijensterfte) fragment;
            }
        }
        throw new AssertionError("no Bijensterfte page");
    }

    @Test
    public void overBijenradarKeepsTabsAndPagerInStepAndRemovesTheTabsWhenLeft() {
        MainActivity activity = start();
        click(activity, R.id.main_menu_over_bijenradar);
        ActionBar actionBar = activity.getSupportActionBar();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Over Bijenradar puts two tabs on the support action bar.
        assertEquals(2, actionBar.getTabCount());

        // Tabs and pager must follow each other both ways: tab 1 moves the pager to page 1, and
        // page 0 selects tab 0.
        actionBar.selectTab(actionBar.getTabAt(1));
        idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        assertEquals(0, actionBar.getSelectedNavigationIndex());

        // Leaving must remove every tab and hide the action bar, and the activity's fragment
        // manager must hold nothing but the current screen.
        activity.onBackPressed();
        idle();
        assertEquals(0, actionBar.getTabCount());
        assertFalse(actionBar.isShowing());
        // the pages went with the screen
        assertEquals(Collections.singletonList(screen(activity)), activity.getSupportFragmentManager().getFragments());
    }

    @Test
    public void overBijenradarGetsItsTabsBackWhenTheAppComesBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        click(activity, R.id.main_menu_over_bijenradar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.selectTab(actionBar.getTabAt(1));
        idle();

        // After home and back, the two tabs, selected tab 1 and pager page 1 must all be restored
        // and the action bar shown.
        controller.pause().stop().restart().resume(); // home, and back to the app
        idle();
        assertEquals(2, actionBar.getTabCount());
        assertEquals(1, actionBar.getSelectedNavigationIndex());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(actionBar.isShowing());
    }

    @Test
    public void theVideoGoesFullscreenHidingTheTextsAndBackAsksForPortrait() {
        MainActivity activity = start();
        click(activity, R.id.main_menu_over_bijenradar);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        ViewGroup player = (ViewGroup) bijensterfte(activity).getChildFragmentManager()
                .findFragmentById(R.id.bijensterfte_player).getView();
        // The player's first child shows the video's label text and its second child is the
        // fullscreen button.
        assertEquals("Video 3xphggKg5vU", ((TextView) player.getChildAt(0)).getText().toString());
        // The four header and paragraph pairs of the page, which fullscreen hides and brings back.
        int[] texts = {R.id.bijensterfte_header1, R.id.bijensterfte_paragraph1, R.id.bijensterfte_header2,
                R.id.bijensterfte_paragraph2, R.id.bijensterfte_header3, R.id.bijensterfte_paragraph3,
                R.id.bijensterfte_header4, R.id.bijensterfte_paragraph4};

        View fullscreenButton = player.getChildAt(1);
        // Fullscreen sets every text to GONE and hides the action bar.
        fullscreenButton.performClick();
        for (int id : texts) {
            assertEquals(View.GONE, bijensterfte(activity).getView().findViewById(id).getVisibility());
        }
        assertFalse(activity.getSupportActionBar().isShowing());

        // Back while in fullscreen must ask for portrait and leave Over Bijenradar on screen
        // instead of returning to the menu.
        activity.onBackPressed();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(screen(activity) instanceof FragmentViewPagerOverSterfte);

        // A further click on the fullscreen button must make every text VISIBLE again and show the
        // action bar.
        fullscreenButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the action bar's animation
        for (int id : texts) {
            assertEquals(View.VISIBLE, bijensterfte(activity).getView().findViewById(id).getVisibility());
        }
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
