/*
 * Shows two pages in a ViewPager and mirrors them as tabs on the activity's shared action bar.
 * Swiping selects the matching tab, and selecting a tab moves the pager. Both paths store the
 * current page in visibleTabPostion. Because the bar is shared with other screens, onStop removes
 * the tabs and restores standard navigation, and onStart rebuilds them and reselects the stored
 * page. Tab order in setActionBarTabs must match the order of the fragments list.
 */
package com.cyvoto.next.bijenradar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import utils.Utils;

public class FragmentViewPagerOverSterfte extends Fragment implements ActionBar.TabListener {

    private TabsPagerAdapter mTabsAdapter;

    private ViewPager mViewPager;
    /**
     * Zero-based index of the page on screen, kept so onStart can restore it.
     */
    int visibleTabPostion = 0;

    ActionBar actionBar;
    private final String actionBarTitle = "Over Bijenradar en Bijensterfte";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View rootView = inflater.inflate(
                R.layout.fragment_viewpager_over_sterfte, container, false);

        // This action bar belongs to the activity and is shared with every other screen.
        actionBar = ((MainActivity) this.getActivity()).getSupportActionBar();

        actionBar.show();
        actionBar.setTitle(actionBarTitle);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            final View parentView = rootView.findViewById(R.id.mainView);

            // A 96 dp top margin in pixels; for example, density 1.5 gives 144 px.
            final int REQUIRED_TOP_MARGIN = 96;

            float scale = this.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (REQUIRED_TOP_MARGIN*scale);        
            Utils.setMargins(parentView, 0, dpAsPixels, 0, 0);
        } 

        // List order fixes the page index: 0 is FragmentOverBijenradar, 1 is FragmentBijensterfte.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new FragmentOverBijenradar());
        fragments.add(new FragmentBijensterfte());

        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // Pages are nested in this fragment, so they are managed by its child fragment manager.
        mTabsAdapter = new TabsPagerAdapter(getChildFragmentManager(), fragments);

        mViewPager.setAdapter(mTabsAdapter);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        setActionBarTabs();

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted tab in step with the page the user swiped to.
                actionBar.setSelectedNavigationItem(position);
                visibleTabPostion = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        return rootView;
    }    

    @Override
    public void onResume() {
        super.onResume();      

        actionBar = ((MainActivity) this.getActivity()).getSupportActionBar();

        actionBar.show();
        actionBar.setTitle(actionBarTitle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStop takes the tabs away, so they come back when the app does
        if (actionBar.getTabCount() == 0) {
            // The position is copied before tabs are rebuilt, since adding tabs may fire
            // onTabSelected and overwrite visibleTabPostion.
            int position = visibleTabPostion;
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            setActionBarTabs();
            actionBar.setSelectedNavigationItem(position);
        }
    }

    @Override
    public void onStop() {
        super.onStop();   

        // The tabs are removed so other screens using the same bar do not show them.
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        ((MainActivity) this.getActivity()).hideActionBar();   
    }

    /* Adapter that hosts the fragments */
    private class TabsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * A fixed list of fragments; page count equals its size, two here.
         */
        private List<Fragment> fragments;

        public TabsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
    /**
     * Labels are added in page order, so tab position equals page index.
     */
    public void setActionBarTabs() {
        String labelOnlineMode = "Over Bijenradar";
        actionBar.addTab(actionBar.newTab().setText(labelOnlineMode)
                .setTabListener(this));

        String labelOfflineMode = "BijenSterfte";
        actionBar.addTab(actionBar.newTab().setText(labelOfflineMode)
                .setTabListener(this));
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab position maps directly to page index.
        mViewPager.setCurrentItem(tab.getPosition());
        visibleTabPostion = tab.getPosition();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
}
