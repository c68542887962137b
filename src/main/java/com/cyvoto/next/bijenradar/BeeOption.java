/*
 * A fragment that shows one selectable bee option. It fills a title and an image from its
 * arguments and reports a click anywhere on the row to its parent fragment. onCreateView reads
 * "OPTION_ID" and "TITLE", loads the drawable named "spot_" plus the id, and binds the parent
 * fragment as the listener, so the parent must implement OnOptionSelectedListener.
 */
package com.cyvoto.next.bijenradar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BeeOption extends Fragment {
    OnOptionSelectedListener mListener;
    View rootView;
    String id, title = "";
    ImageView beeImageView;
    LinearLayout parentView;
    TextView titleTV;
    Fragment parentFragment;

    public interface OnOptionSelectedListener
    {
        public void onOptionsSelected(String beeId);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initViews(inflater, container);
        id = this.getArguments().getString("OPTION_ID");
        title = this.getArguments().getString("TITLE");

        titleTV.setText(title);

        // The drawable is looked up by name at runtime, so id "3" resolves "spot_3"; if no such
        // drawable exists, getIdentifier returns 0.
        int resId = getResources().getIdentifier("spot_" + id, "drawable",
                this.getActivity().getPackageName());
        beeImageView.setImageResource(resId);
        // The listener is bound only after the views and click handler exist; the handler reads
        // mListener when it is clicked, not when it is created.
        onAttachFragment(this.getParentFragment());
        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_bee_option, container, false);
        parentView = (LinearLayout) rootView.findViewById(R.id.parent_view);
        titleTV= (TextView) rootView.findViewById(R.id.bee_title);
        beeImageView = (ImageView) rootView.findViewById(R.id.bee_image);
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the id read from the arguments, not the title.
                mListener.onOptionsSelected(id);
            }
        });
    }

    public void onAttachFragment(Fragment parentFragment) {
        try {
            // A parent that does not implement the interface fails the cast here, and the error is
            // thrown again with the parent's description in its message.
            mListener = (OnOptionSelectedListener) parentFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(parentFragment.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }
}
