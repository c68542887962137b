/*
 * Lists all bee species in a ListView. Each row shows title, description and an image loaded by
 * Picasso, and tapping a row opens FragmentBeeDetail. onCreateView first copies Bee.getBeeList
 * into bees, then builds the adapter over that copy. One FragmentBeeDetail instance is kept per
 * list fragment, and each click gives it new arguments before swapping it into content_frame.
 */
package com.cyvoto.next.bijenradar;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import logic.Bee;

import utils.Utils;

public class FragmentBijensoorten extends Fragment {
    private final String ACTIONBAR_TITLE = "Bijensoorten";
    /**
     * Created once and reused for every row click; only its arguments change between clicks.
     */
    private Fragment fragmentBeeDetail = new FragmentBeeDetail();

    ListView beeList;
    ArrayList<Bee> bees;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bijensoorten, container, false);
        beeList = (ListView) rootView.findViewById(R.id.bee_listview);
        prepareBeesListJSON();
        BeeAdapter plantAdapter = new BeeAdapter(rootView.getContext(), bees);
        beeList.setAdapter(plantAdapter);

        ((MainActivity)getActivity()).setUpActionBar(ACTIONBAR_TITLE);

        // Setting the margins of the rootView to add an offset for the status bar
        if(Build.VERSION.SDK_INT >= 14) {
            View parentView = rootView.findViewById(R.id.parent_view);
            float d = getResources().getDisplayMetrics().density;
            int margin = (int) (48 * d);
            Utils.setMargins(parentView, 0, margin, 0, 0);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).showActionBar();
    }

    private void prepareBeesListJSON() {
        try {
            // The list is created before the copy, so if Bee.getBeeList throws, the adapter gets
            // an empty or partial list instead of null.
            bees = new ArrayList<Bee>();
            ArrayList<Bee> beeObjs = Bee.getBeeList();
            for (int x = 0; x < beeObjs.size(); x++) {
                bees.add(beeObjs.get(x));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private class BeeAdapter extends ArrayAdapter<Bee> {
        private final Context context;
        private ArrayList<Bee> values;

        public BeeAdapter(Context context, ArrayList<Bee> values) {
            super(context, R.layout.listview_plantoverview, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single row type, so any recycled row is a bee row that already has a
            // BeeViewHolder tag.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            BeeViewHolder holder;
            // A new row inflates the layout and stores its child views in a holder as the tag;
            // recycled rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated without a parent; the ListView attaches the returned row itself.
                rowView = inflater.inflate(R.layout.listview_beeoverview, null);
                holder = new BeeViewHolder();
                holder.beeHeader = (TextView) rowView.findViewById(R.id.beeoverview_header_text);
                holder.mainText = (TextView) rowView.findViewById(R.id.beeoverview_main_text);
                holder.mainImage = (ImageView) rowView.findViewById(R.id.beeoverview_main_image);
                holder.position = position;
                rowView.setTag(holder);
            } else {
                holder = (BeeViewHolder) convertView.getTag();
                holder.position = position;
                rowView = convertView;
            }

            Bee bee = values.get(position);
            // A null entry leaves the row showing whatever it displayed before.
            if (bee != null) {
                holder.beeHeader.setText(bee.Title);
                holder.mainText.setText(bee.Description);
                // Picasso loads the drawable by resource id, and fit plus centerCrop scale it to
                // fill the image view's bounds.
                Picasso.with(MainActivity.getInstance()).load(bee.ImageResourceId).fit().centerCrop().into(holder.mainImage);
                // The listener is replaced on every bind, so a recycled row opens the bee now at
                // its position, not the one it was first made for.
                rowView.setOnClickListener(new BeeClick(bee.Title, bee.Description, bee.ImageResourceId, bee.Image));
            }

            return rowView;
        }
    }

    /**
     * Caches a row's child views; position is updated on every bind but is not read by the
     * adapter.
     */
    public static class BeeViewHolder {
        public TextView beeHeader;
        public TextView mainText;
        public ImageView mainImage;
        public int position;
    }

    /**
     * Captures one bee's values when the row is bound, so the click needs no list lookup.
     */
    private class BeeClick implements View.OnClickListener {
        String title, description;
        int imageResourceId;

        public BeeClick(String title, String description,
                        int imageResourceId, String image) {
            this.title = title;
            this.description = description;
            this.imageResourceId = imageResourceId;
        }

        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("description", description);
            bundle.putInt("imageResourceId", imageResourceId);
            FragmentTransaction plantDetail = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            // These keys match what FragmentBeeDetail reads in onCreateView.
            fragmentBeeDetail.setArguments(bundle);
            // Back returns to the list from the detail screen.
            plantDetail.addToBackStack(null);
            plantDetail.replace(R.id.content_frame, fragmentBeeDetail);
            plantDetail.commit();
        }
    }
}
