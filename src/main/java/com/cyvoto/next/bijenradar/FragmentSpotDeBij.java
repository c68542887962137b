/*
 * Guides the user through a branching key of visible traits to identify a bee, one level of
 * choices at a time. fillOptionsHashMap builds the key, where every child id is its parent id plus
 * "_n". selectionHistory records the chosen ids, and filterOptions offers the children of the last
 * one. determineBee then replaces the child option fragments with those children. Choices come
 * back through onOptionsSelected, the back key pops one level, and the refresh action clears the
 * history. A four-part id ends the walk and opens the detail screen for the matching Bee.
 */
package com.cyvoto.next.bijenradar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import logic.Bee;

import utils.Utils;

/**
 * Receives each tapped choice from the BeeOption child fragments through onOptionsSelected.
 */
public class FragmentSpotDeBij extends Fragment implements BeeOption.OnOptionSelectedListener {
    Button startSpottingButton;
    LinearLayout spotIntro;

    /**
     * Chosen option ids in order; the first entry is an empty string marking the root level, and
     * the last entry decides which options are on screen.
     */
    List<String> selectionHistory;

    private final String ACTIONBAR_TITLE = "Spot De Bij";

    /**
     * One detail fragment instance is reused for every bee; its arguments are replaced before each
     * transaction.
     */
    private Fragment fragmentBeeDetail = new FragmentBeeDetail();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // init must run first because filterOptions touches spotIntro, and fillOptionsHashMap must
        // run before determineBee because filterOptions reads allOptions.
        init(inflater, container);

        fillOptionsHashMap();

        determineBee();

        // The root view must hold focus for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one press (down plus up) goes back only one
                // level.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // At the root level, a visible intro means the screen is left; otherwise the
                    // hidden intro is shown again first.
                    if (selectionHistory.get(selectionHistory.size()-1).isEmpty()) {
                        if (spotIntro.getVisibility() == View.VISIBLE) {
                            selectionHistory = new ArrayList<String>();

                            /* Go back to main menu */
                            getActivity().onBackPressed();   
                        } else {
                            /* Make sure intro is shown */
                            spotIntro.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Example: history ["", "2", "2_1"] loses "2_1", and determineBee shows
                        // the children of "2", which are 2_1, 2_2 and 2_3.
                        selectionHistory.remove(selectionHistory.size()-1);
                        determineBee();
                    }
                    // Returning true consumes the key so the activity does not also act on it.
                    return true;
                } else {
                    return false;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Called because init sets setHasOptionsMenu(true).
        inflater.inflate(R.menu.spot_de_bij, menu);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()) {
        case R.id.action_refresh:
            // The menu item's view is swapped for an endlessly rotating image while refresh runs;
            // refresh clears the animation and removes that view again before it returns.
            final LayoutInflater inflater =  (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ImageView iv = (ImageView)inflater.inflate(com.cyvoto.next.bijenradar.R.layout.iv_refresh, null);

            Animation rotation = AnimationUtils.loadAnimation(getActivity(), com.cyvoto.next.bijenradar.R.anim.rotate_refresh);
            rotation.setRepeatCount(Animation.INFINITE);
            iv.startAnimation(rotation);  
            // MenuItemCompat.setActionView returns the item itself, which refresh needs to undo
            // the swap.
            refresh(MenuItemCompat.setActionView(item, iv));
            b = true;
            break;
        default:
            b = super.onOptionsItemSelected(item);
            break;
        }
        return b;
    }

    private void refresh(final MenuItem item) {
        // An empty history makes filterOptions re-seed the root marker and show the intro, so the
        // walk restarts at "1" and "2".
        selectionHistory = new ArrayList<String>();

        determineBee();

        if (MenuItemCompat.getActionView(item) != null) {
            View v = MenuItemCompat.getActionView(item);
            v.clearAnimation();
            MenuItemCompat.setActionView(item, null);
        }
    }

    private void determineBee() {

        // Removes every child fragment, which is the previous level's options, before the new
        // level is added; each removal is its own commit, queued ahead of the adds below.
        List<Fragment> fragmentsToRemove = getChildFragmentManager().getFragments();
        if (fragmentsToRemove != null) {
            for (Fragment fragment : fragmentsToRemove) {
                // The fragment manager's list can hold null slots, which are skipped.
                if (fragment != null) {
                    getChildFragmentManager().beginTransaction().remove(fragment).commit();
                }          
            }                
        }

        filterOptions();

        // filteredOptions is a LinkedHashMap, so options are added in key order, for example 2_1,
        // 2_2, 2_3.
        for (Map.Entry<String, String> option : filteredOptions.entrySet()) {
            Fragment beeOptionFragment = new BeeOption();  
            // The key doubles as image name, option id and fragment tag; the map value is the text
            // shown.
            Bundle bundle = new Bundle(3);
            bundle.putString("TITLE", option.getValue());
            bundle.putString("IMAGE", option.getKey());
            bundle.putString("OPTION_ID", option.getKey());
            beeOptionFragment.setArguments(bundle);

            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).add(R.id.parent_view, beeOptionFragment, option.getKey()).commit(); 
        }

    }

    /**
     * Rebuilt from scratch on each filterOptions call.
     */
    Map<String, String> filteredOptions;

    private void filterOptions() {

        filteredOptions = new LinkedHashMap<String, String>();

        // A null or empty history means a fresh start: show the intro and seed the empty root
        // marker.
        if (selectionHistory == null || selectionHistory.isEmpty()) {
            /* Show intro */
            spotIntro.setVisibility(View.VISIBLE);

            selectionHistory = new ArrayList<String>();
            selectionHistory.add("");
        }

        // At the root only the two top-level ids "1" and "2" are offered.
        if (selectionHistory.get(selectionHistory.size()-1).isEmpty()) { /* First selection */
            filteredOptions.put("1", allOptions.get("1"));
            filteredOptions.put("2", allOptions.get("2"));
        } else {
            // Probes lastId_1 to lastId_3 and keeps the ids that exist. Example: last "1_2" yields
            // 1_2_1 and 1_2_2, while 1_2_3 is absent and skipped.
            for (int i = 1; i <= MAX_ALLOWED_OPTIONS; i++) {
                String tempOptionCheck = (selectionHistory.get(selectionHistory.size()-1) + "_" + String.valueOf(i));

                if (allOptions.containsKey(tempOptionCheck)) {
                    filteredOptions.put(tempOptionCheck, allOptions.get(tempOptionCheck));
                }
            }
        }
    }

    Map<String, String> allOptions;

    /**
     * Upper bound for the child probe in filterOptions; a child numbered above 3 would never be
     * offered.
     */
    final int MAX_ALLOWED_OPTIONS = 3;

    /**
     * Keys form a tree by prefix: one-part ids are level I, two-part level II, three-part level
     * III, and four-part ids are outcomes, which beeIsSelected detects.
     */
    private void fillOptionsHashMap() {
        allOptions = new LinkedHashMap<String, String>();

        allOptions.put("1", "Achterlijf lang behaard"); /* I */
        allOptions.put("1_1", "Achterlijfspunt licht behaard"); /* II */
        allOptions.put("1_2", "Achterlijfspunt donker behaard"); /* II */
        allOptions.put("1_1_1","Borststuk zwart met gele dwarsband"); /* III */
        allOptions.put("1_1_2", "Borststuk bruin zonder dwarsband");  /* III */
        allOptions.put("1_2_1", "Poten zwart behaard");  /* III */
        allOptions.put("1_2_2", "Poten goudgeel behaard");  /* III */
        // Outcome ids are matched against Bee.id in onOptionsSelected to find the bee to show.
        allOptions.put("1_1_1_1", "Tuinhommel");  /* Uitkomst */
        allOptions.put("1_1_1_2", "Aardhommel");  /* Uitkomst */
        allOptions.put("1_1_2_1", "Boomhommel");  /* Uitkomst */
        allOptions.put("1_1_2_2", "Akkerhommel");  /* Uitkomst */
        allOptions.put("1_2_1_1", "Vosje");  /* Uitkomst */
        allOptions.put("1_2_1_2", "Gewone sachembij");  /* Uitkomst */
        allOptions.put("1_2_2_1", "Rosse metselbij");  /* Uitkomst */
        allOptions.put("1_2_2_2", "Grote bladsnijder");  /* Uitkomst */
        allOptions.put("2", "Achterlijf kort behaard");  /* I */
        allOptions.put("2_1", "Achterlijf met smalle lichte bandjes");  /* II */
        allOptions.put("2_2", "Achterlijf met brede banden");  /* II */
        allOptions.put("2_3", "Achterlijf kaal of met kleurvlekken");  /* II */
        allOptions.put("2_1_1", "Borststuk bruin behaard");  /* III */
        allOptions.put("2_1_2", "Borststuk grauw behaard");  /* III */
        allOptions.put("2_2_1", "Rugplaten alleen aan de basis bevilt");  /* III */
        allOptions.put("2_2_2", "Rugplaten vooral op het einde bevilt");  /* III */
        allOptions.put("2_3_1", "Achterlijf zwart of rood gekleurd");  /* III */
        allOptions.put("2_3_2", "Achterlijf met gele vlekken of bannen");  /* III */
        allOptions.put("2_1_1_1", "Witbaardzandbij");  /* Uitkomst */
        allOptions.put("2_1_1_2", "Roodpotige groefbij");  /* Uitkomst */
        allOptions.put("2_1_2_1", "Blauwe metselbij");  /* Uitkomst */
        allOptions.put("2_1_2_2", "Grote klokjes bij");  /* Uitkomst */
        allOptions.put("2_2_1_1", "Honingbij");  /* Uitkomst */
        allOptions.put("2_2_1_2", "Gewone geurgroefbij");  /* Uitkomst */
        allOptions.put("2_2_2_1", "Park-bronsgroefbij");  /* Uitkomst */
        allOptions.put("2_2_2_2", "Duinzijdebij");  /* Uitkomst */
        allOptions.put("2_3_1_1", "Gewone maskerbij");  /* Uitkomst */
        allOptions.put("2_3_1_2", "Dikkopbloedbij");  /* Uitkomst */
        allOptions.put("2_3_2_1", "Signaalwespbij");  /* Uitkomst */
        allOptions.put("2_3_2_2", "Grote wolbij");  /* Uitkomst */
    }


    LinearLayout parentView;

    View rootView;

    private void init(LayoutInflater inflater, ViewGroup container) { 
        rootView = inflater.inflate(R.layout.fragment_spot_de_bij, container,
                false);
        parentView = (LinearLayout) rootView.findViewById(R.id.parent_view);
        startSpottingButton = (Button) rootView.findViewById(R.id.start_spot);
        spotIntro = (LinearLayout) rootView.findViewById(R.id.spot_intro_ll);

        // The button only hides the intro; the root options were already added by determineBee
        // beneath it.
        startSpottingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                spotIntro.setVisibility(View.GONE);                        
            }
        });

        /* Set an title for the actionbar */        
        ((MainActivity) this.getActivity()).setUpActionBar(ACTIONBAR_TITLE);

        this.setHasOptionsMenu(true); 

        // Offsets the options by 48 dp turned into pixels; for example, density 2.0 gives 96 px,
        // and the cast drops any fraction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {                
            final int REQUIRED_TOP_MARGIN = 48;
            final int px = (int) (REQUIRED_TOP_MARGIN * this.getResources().getDisplayMetrics().density);  

            Utils.setMargins(parentView, 0, px, 0, 0);
        } 
    }

    @Override
    public void onResume() {
        super.onResume();          

        ((MainActivity) this.getActivity()).showActionBar();
    }

    @Override
    public void onOptionsSelected(String optionID) {                

        // An outcome id opens the detail screen; any other id descends one level.
        if (beeIsSelected(optionID)) {        
            // The bee list is loaded lazily, on the first outcome chosen.
            if (bees == null) {
                prepareBeesListJSON();
            }

            // Linear search by id; if no bee matches, nothing happens and the key stays on screen.
            for (Bee bee : bees) {
                if (bee.id != null && bee.id.equals(optionID)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", bee.Title);
                    bundle.putString("description", bee.Description);
                    bundle.putInt("imageResourceId", bee.ImageResourceId);

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                    fragmentBeeDetail.setArguments(bundle);

                    // Put on the back stack so back returns to this key.
                    ft.addToBackStack(null);
                    ft.replace(R.id.content_frame, fragmentBeeDetail);            
                    ft.commit();
                    break;
                }
            }            
        } else {
            // Appending the choice makes filterOptions offer its children next; for example, "2_3"
            // leads to 2_3_1 and 2_3_2.
            selectionHistory.add(optionID);
            determineBee();
        }
    }

    private boolean beeIsSelected(String selectedString) {
        // Counts the parts of an id: "2_3_1_2" has 4 and is an outcome, "2_3" has 2.
        String[] stringArray = selectedString.split("_");
        return stringArray.length == 4;
    }

    ArrayList<Bee> bees;

    /**
     * Copies Bee.getSpotBeeList into a new list; on an exception the trace is printed and bees
     * keeps whatever was copied, possibly nothing.
     */
    private void prepareBeesListJSON() {
        try {
            bees = new ArrayList<Bee>();

            ArrayList<Bee> beeObjs = Bee.getSpotBeeList();
            for (int x = 0; x < beeObjs.size(); x++) {
                bees.add(beeObjs.get(x));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
