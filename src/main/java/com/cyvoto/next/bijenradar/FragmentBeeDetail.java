/*
 * Shows one bee's image and description from the arguments "title", "description" and
 * "imageResourceId", and uses the title for the action bar. The check-in button opens
 * FragmentBeeCheckIn with the same title so that screen preselects the species. Arguments must be
 * set before the view is created, because onCreateView reads them directly.
 */
package com.cyvoto.next.bijenradar;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import utils.Utils;

public class FragmentBeeDetail extends Fragment implements View.OnClickListener {
    private String title, description;
    private int imageResourceId;
    View parentView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bee_detail, container, false);

        parentView = rootView.findViewById(R.id.parent_view);
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        description = bundle.getString("description");
        // If the key is missing, Bundle.getInt returns 0.
        imageResourceId = bundle.getInt("imageResourceId");

        ImageView image = (ImageView) rootView.findViewById(R.id.bee_detail_image);
        TextView text = (TextView) rootView.findViewById(R.id.bee_detail_description);
        Button beeCheckInButton = (Button) rootView.findViewById(R.id.bee_detail_bee_check_in_button);
        beeCheckInButton.setOnClickListener(this);

        ((MainActivity)getActivity()).setUpActionBar(title);

        image.setImageResource(imageResourceId);
        text.setText(description);

        // Setting the margins of the rootView to add an offset for the status bar
        if(Build.VERSION.SDK_INT >= 14) {
            float d = getResources().getDisplayMetrics().density;
            // A 48 dp top margin in pixels, for example 96 px at density 2.0, applied only on API
            // 14 and later.
            int margin = (int) (48 * d);
            Utils.setMargins(parentView, 0, margin, 0, 0);
        }

        return rootView;
    }

    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bee_detail_bee_check_in_button:
                Bundle bundle = new Bundle();
                // The "title" key is the one FragmentBeeCheckIn reads to preselect its spinner.
                bundle.putString("title", title);
                FragmentBeeCheckIn fragmentBeeCheckIn = new FragmentBeeCheckIn();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentBeeCheckIn.setArguments(bundle);
                // Adding the transaction to the back stack lets Back return from the check-in
                // screen to this detail screen.
                ft.addToBackStack(null);
                ft.replace(R.id.content_frame, fragmentBeeCheckIn);
                ft.commit();
                break;
        }
    }
}
