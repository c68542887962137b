/*
 * Inflates the shared text page, titles the action bar, and shows a string resource whose links
 * can be followed. Subclasses such as FragmentPartners only change the two protected fields in
 * their constructor, which runs before onCreateView reads them.
 */
package com.cyvoto.next.bijenradar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import utils.Utils;

/**
 * A text page under the action bar: the news. FragmentPartners shows its own text the same way.
 */
public class FragmentNieuws extends Fragment {

    protected String actionBarTitle = "Nieuws";
    protected int pageText = R.string.nieuws_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_page, container, false);

        ((MainActivity) getActivity()).setUpActionBar(actionBarTitle);

        TextView text = (TextView) rootView.findViewById(R.id.page_text);
        text.setText(pageText);
        text.setMovementMethod(LinkMovementMethod.getInstance());

        // Turns 48 density-independent pixels into a top margin in pixels, for example 96 at
        // density 2.0, which leaves room for the action bar.
        int margin = (int) (48 * getResources().getDisplayMetrics().density);
        Utils.setMargins(rootView.findViewById(R.id.parent_view), 0, margin, 0, 0);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
    }
}
