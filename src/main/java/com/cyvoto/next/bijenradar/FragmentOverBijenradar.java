/*
 * Shows the about text in the shared text page layout. Unlike FragmentNieuws, it leaves the action
 * bar title and the margin alone and only makes the bar visible on resume, because the main menu
 * hides it.
 */
package com.cyvoto.next.bijenradar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The "Over Bijenradar" tab of FragmentViewPagerOverSterfte, which sets the action bar.
 */
public class FragmentOverBijenradar extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_page, container, false);
        ((TextView) rootView.findViewById(R.id.page_text)).setText(R.string.over_bijenradar_text);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
    }
}
