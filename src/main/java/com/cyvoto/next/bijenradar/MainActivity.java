/*
 * Single activity that hosts every screen in R.id.content_frame. On create it refreshes plant and
 * bee data at most once a day, hides the action bar, sets up image downloading and push
 * registration, and opens the main menu. Screens call back into it to switch screens and to set,
 * show or hide the shared action bar. The static instance gives the activity to classes that have
 * no Context. Back finishes the activity once one or no back stack entry remains.
 */
package com.cyvoto.next.bijenradar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import logic.Bee;
import logic.NavDrawerItem;
import logic.NavDrawerListAdapter;
import logic.Plant;
import logic.SharedPreferencesHelper;

import utils.ImageDownloaderHelper;
import utils.PushNotificationsHelper;

public class MainActivity extends ActionBarActivity {

    // These variables contains the titles of our possible fragments (the menu
    // items)
    private String[] navMenuTitles; // the titles of all the navigation items

    /**
     * One instance per screen, reused on each navigation; navigateToFragment indexes them through
     * its fragmentStack array.
     */
    private Fragment fragmentSteunBijenrader = new FragmentSteunBijenradar();
    private Fragment fragmentMainMenu = new FragmentMainMenu();
    private Fragment fragmentPlanten = new FragmentPlanten();
    private Fragment fragmentPartners = new FragmentPartners();
    private Fragment fragmentNieuws = new FragmentNieuws();
    private Fragment fragmentBlijMetDeBij = new FragmentBlijMetDeBij();
    private Fragment fragmentSpotDeBij = new FragmentSpotDeBij();

    // Icons to go with the titles of the fragments (menu items)
    private TypedArray navMenuIcons;

    // Adapter for the fragments list
    private NavDrawerListAdapter adapter;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    private View drawerHeader; // first item of the drawer
    private ArrayList<NavDrawerItem> navDrawerItems; // keeps track of all the
    // items in the drawer

    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set on every onCreate, so it holds the most recently created activity.
        instance = this;

        Date now = new Date();
        // A null last date counts as due, so the first run always fetches.
        if (shouldUpdate(SharedPreferencesHelper.getDate("lastUpdate"), now)) {
            updateJson(now);
        }

        // Starts hidden; each screen shows it when it needs it.
        hideActionBar();

        ImageDownloaderHelper.setUpImageDownloader(getApplicationContext());

        PushNotificationsHelper pushNotificationsHelper = new PushNotificationsHelper(this);
        pushNotificationsHelper.register();

        // Only on a fresh start; after recreation the fragment manager restores the previous
        // screen.
        if (savedInstanceState == null) {
            navigateToFragment(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
        case R.id.action_settings:
            // The settings item is consumed without doing anything else.
            b = true;
            break;
        default:
            b = super.onOptionsItemSelected(item);
            break;
        }
        return b;
    }

    private void updateJson(Date currentDate) {
        // Keep track of when the json was last updated.
        SharedPreferencesHelper.saveDate(
                "lastUpdate", currentDate);
        Plant.getNewJson();
        Bee.getNewJson();
    }

    /**
     * 86400000 ms is 24 hours. Example: last update at 10:00 and now 09:59 the next day is
     * 86,340,000 ms, so no update yet.
     */
    private boolean shouldUpdate(Date lastUpdate, Date now) {
        boolean update = lastUpdate == null;

        // Update at most once per day
        if (lastUpdate != null
                && now.getTime() - lastUpdate.getTime() 
                >= 86400000L) {
            update = true;
        }

        return update;
    }

    /**
     * Navigate to the given fragment.
     * 
     * Pops the backstack when it is not empty and replaces the content
     * with the chosen fragment, adding the transaction to the backstack.
     * 
     * @param position
     *            1-based position of the fragment in fragmentStack
     */
    public void navigateToFragment(int position) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // With a non-empty back stack, pops inclusively to back stack id 0 for position 1, and to
        // id 1 otherwise.
        if (fm.getBackStackEntryCount() >= 1) {
            fm.popBackStackImmediate(
                    position == 1 ? 0 : 1,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        /* Which fragment to replace? */
        final Fragment[] fragmentStack = {fragmentMainMenu, fragmentBlijMetDeBij, 
                fragmentSteunBijenrader, fragmentPlanten, fragmentSpotDeBij, fragmentNieuws, 
                fragmentPartners};
        //position - 1 = stackPosition
        ft.replace(R.id.content_frame, fragmentStack[position - 1]);

        // Every navigation adds an entry, which onBackPressed counts.
        ft.addToBackStack(null);
        ft.commit();
    }

    public void setUpActionBar(String actionBarTitle) {
        ActionBar actionBar = getSupportActionBar();

        // Coming from a hidden bar, tabs left behind by the tabbed screen are cleared and standard
        // mode is restored.
        if (!actionBar.isShowing()) {
            actionBar.show();

            actionBar.removeAllTabs();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        // Only the custom view is shown; the title goes into its TextView with a font loaded from
        // assets on every call.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);

        TextView actionbarTitleTextView = (TextView) actionBar.getCustomView()
                .findViewById(R.id.title);

        Typeface font = Typeface.createFromAsset(getAssets(),
                "fonts/utrecht_bold.ttf");
        actionbarTitleTextView.setTypeface(font);
        actionbarTitleTextView.setText(actionBarTitle);

        actionBar.setTitle(actionBarTitle);
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }    

    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.show();
    }

    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
            // Turns the theme's actionBarSize into pixels; the height stays 0 when the attribute
            // does not resolve.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        } else {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    @Override
    public void onBackPressed() {
        // While FragmentBijensterfte.fullscreen is set, back only forces portrait orientation.
        if (FragmentBijensterfte.fullscreen) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                  
        } else {
            // The first screen is itself a back stack entry, so finishing here stops back from
            // popping it and leaving an empty frame.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    public static Activity getInstance() {
        return instance;
    }
}
