/*
 * Shows an info screen whose intro text has clickable links and a button that opens the map.
 * onCreateView inflates the layout, sets the action bar title through MainActivity and wires the
 * button to goToMapFragment. goToMapFragment swaps the activity's content frame to the map screen.
 */
package com.cyvoto.next.bijenradar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import utils.Utils;

public class FragmentSteunBijenradar extends Fragment {

    public static boolean fullscreen;

    View rootView;

    private final String ACTIONBAR_TITLE = "bescherm de bij";

    /**
     * A single map fragment instance is reused every time the button is pressed.
     */
    private Fragment fragmentMap = new FragmentMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_steun_bijenradar, container,
                false);

        /* Set an title for the actionbar */        
        ((MainActivity) this.getActivity()).setUpActionBar(ACTIONBAR_TITLE);


        Button showMapButton = (Button) rootView.findViewById(R.id.bekijk_de_kaart);
        showMapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToMapFragment();
            }
        });

        TextView introTV = (TextView) rootView.findViewById(R.id.bescherm_de_bij_intro);
        // LinkMovementMethod makes the links in the intro text respond to taps.
        introTV.setMovementMethod(LinkMovementMethod.getInstance());

        // Pushes the content down by 48 dp in pixels, as in the other screens.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final View parentView = rootView.findViewById(R.id.parent_view);

            final int REQUIRED_TOP_MARGIN = 48;                
            final int px = (int) (REQUIRED_TOP_MARGIN * this.getResources().getDisplayMetrics().density);

            Utils.setMargins(parentView, 0, px, 0, 0);
        } 

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();          

        ((MainActivity) this.getActivity()).showActionBar();
    }

    private void goToMapFragment() {
        Bundle bundle = new Bundle();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // The map gets an empty bundle, replacing any arguments set on the shared instance.
        fragmentMap.setArguments(bundle);

        // Added to the back stack so back returns here instead of leaving the activity.
        transaction.addToBackStack(null);
        transaction.replace(R.id.content_frame, fragmentMap);            
        transaction.commit();
    }
}
