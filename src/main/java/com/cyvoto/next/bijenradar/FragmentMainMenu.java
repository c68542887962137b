/*
 * Builds the main menu and routes its clicks: the six section buttons hand MainActivity a position
 * in its fragment stack, while the other two buttons push a new fragment over the content frame on
 * the back stack. The menu hides the action bar each time it resumes, and the pages it opens show
 * it again.
 */
package com.cyvoto.next.bijenradar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The main menu: one button per section.
 */
public class FragmentMainMenu extends Fragment implements View.OnClickListener {

    /* The buttons of the sections in MainActivity's fragmentStack, positions 2 to 7 */
    private final int[] navigationButtons = {R.id.main_menu_blij_met_de_bij,
            R.id.main_menu_bescherm_de_bij, R.id.main_menu_bijvoederplaats,
            R.id.main_menu_spot_de_bij, R.id.main_menu_nieuws, R.id.main_menu_partners};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        // Every button shares this fragment as its listener, so onClick tells them apart by view
        // id.
        for (int buttonId : navigationButtons) {
            rootView.findViewById(buttonId).setOnClickListener(this);
        }
        rootView.findViewById(R.id.main_menu_bijensoorten).setOnClickListener(this);
        rootView.findViewById(R.id.main_menu_over_bijenradar).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideActionBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_menu_bijensoorten:
                openFragment(new FragmentBijensoorten());
                break;
            case R.id.main_menu_over_bijenradar:
                openFragment(new FragmentViewPagerOverSterfte());
                break;
            // The button's index in navigationButtons plus 2 is the stack position; for example,
            // main_menu_spot_de_bij at index 3 goes to position 5. An id that is not in the array
            // does nothing.
            default:
                for (int i = 0; i < navigationButtons.length; i++) {
                    if (navigationButtons[i] == v.getId()) {
                        ((MainActivity) getActivity()).navigateToFragment(i + 2);
                    }
                }
                break;
        }
    }

    /**
     * Adding to the back stack before replacing lets the back key return to the menu instead of
     * leaving it.
     */
    private void openFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }
}
