/*
 * Shows every plant in a two-column ListView: the plant list is grouped into pairs, and each pair
 * becomes one row drawn by PlantAdapter with Picasso-loaded images. A header text and a spacer
 * view sit above the rows. Tapping a plant image replaces the content frame with a detail fragment
 * that receives the plant's title, description and image id, and the transaction is pushed onto
 * the back stack.
 */
package com.cyvoto.next.bijenradar;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import logic.Plant;
import logic.PlantArray;

import utils.Utils;

public class FragmentPlanten extends Fragment {

    /**
     * Passed to MainActivity.setUpActionBar each time the view is created.
     */
    private final String ACTIONBAR_TITLE = "Bijvoederplaats";

    ListView plantList;
    /**
     * A single detail fragment instance, given new arguments on every plant click.
     */
    private Fragment fragmentPlantDetail = new FragmentPlantDetail();
    /**
     * One element per list row, each holding up to two plants; filled by preparePlantsListJSON.
     */
    ArrayList<PlantArray> plants;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_planten, container,
				false);
		plantList = (ListView) rootView.findViewById(R.id.planten_listview);

        // The plants must be grouped, and the headers added, before the adapter is set below,
        // because ListView expects header views before setAdapter.
        preparePlantsListJSON();
        addHeaderAboveListView();

		PlantAdapter plantAdapter;
		plantAdapter = new PlantAdapter(rootView.getContext(), plants);
		plantList.setAdapter(plantAdapter);

        ((MainActivity) getActivity()).setUpActionBar(ACTIONBAR_TITLE);

        //Set margins when device is 4.0+ API level
        if(Build.VERSION.SDK_INT >= 14) {
            View v = rootView.findViewById(R.id.parent_view);
            // dynamic change of layout height
            int dp = 48;
            float d = getResources().getDisplayMetrics().density;
            int margin= (int)(dp * d); // margin in pixels
            Utils.setMargins(v, 0, margin, 0,0);
        }

        return rootView;
	}

    /**
     * Adds a header text and separator line to the listview.
     */
    private void addHeaderAboveListView(){
        // Header text sized in raw pixels from the text_size dimension, since getDimension already
        // returns pixels.
        TextView tv = new TextView(getActivity());
        tv.setText(getString(R.string.bijvoederplaats_text));
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));

        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
        );
        tv.setLayoutParams(headerParams);
        this.plantList.addHeaderView(tv);

        View separatorView = new View(getActivity());
        // Get the dimension value
        Float f = getResources().getDimension(R.dimen.default_top_margin);
        // Convert float value to int
        int marginTop = f.intValue();

        AbsListView.LayoutParams separatorParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                marginTop
        );

        // Add the layout params and then you are ready.
        separatorView.setLayoutParams(separatorParams);
        this.plantList.addHeaderView(separatorView);

    }

    /**
     * Groups the plants in pairs, one pair per listview row.
     */
    private void preparePlantsListJSON(){

        try {
            plants = new ArrayList<PlantArray>();
            PlantArray temp = new PlantArray();
            ArrayList<Plant> plantObjs = Plant.getPlantsList();

            for (int x = 0; x < plantObjs.size(); x++)
            {
                if (x % 2 == 0) {
                    temp = new PlantArray();
                }

                temp.add(plantObjs.get(x));

                if (x % 2 == 1 || x == plantObjs.size() - 1) {
                    plants.add(temp);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

	/**
	 * When activity becomes active again after returning from plant detail.
	 * This method is used to show the actionbar.
	 */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
    }

    /**
     * Handles the creation and click view clicks inside the listview.
     * 2 Items (TextView and ImageView) * 2 views per row (left and right)= 4.
     */
	private class PlantAdapter extends ArrayAdapter<PlantArray> {
		/**
		 * Kept for inflating rows; values is the same paired list passed to the superclass.
		 */
		private final Context context;
		private ArrayList<PlantArray> values;

		public PlantAdapter(Context context, ArrayList<PlantArray> values) {
			super(context, R.layout.listview_plantoverview, values);
			this.context = context;
			this.values = values;
		}

        /**
         * Every row uses one layout, so any recycled convertView can be reused for any position.
         */
        @Override
        public int getItemViewType(int position)    {
            return 0;
        }

        @Override
        public int getViewTypeCount()   {
            return 1;
        }

        /**
         * Override getView to reuse cached views. Cache all views to avoid unnecessary
         * computation. Retrieve the correct drawable resource id from plant objects,
         * this is a single item in the listview.
         * A single row has two plants, left and right.
         */
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated and its child views cached in a PlantViewHolder tag; a
			// recycled row reuses its holder, so every field set below must also be reset for rows
			// that lack a right plant.
			View rowView = null;
            PlantViewHolder holder;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.listview_plantoverview, null);

                holder = new PlantViewHolder();
                holder.leftTitle = (TextView) rowView.findViewById(R.id.plantoverview_left_text);
                holder.leftImage = (ImageView) rowView.findViewById(R.id.plantoverview_left_image);
                holder.rightTitle = (TextView) rowView.findViewById(R.id.plantoverview_right_text);
                holder.rightImage = (ImageView) rowView.findViewById(R.id.plantoverview_right_image);
                holder.rightTextBackgroundImage = (ImageView) rowView.findViewById(R.id.plantoverview_right_text_background);
                holder.rightWrapper = (RelativeLayout) rowView.findViewById(R.id.plantoverview_right_wrapper);
                holder.position = position;
                rowView.setTag(holder);
            }
			else {
                holder = (PlantViewHolder) convertView.getTag();
                holder.position = position;
				rowView = convertView;
			}

            // Index 0 is the left plant and index 1 the right; the right slot is treated as empty
            // when get(1) yields null.
            Plant left = values.get(position).get(0);
            Plant right = values.get(position).get(1);

            if (left != null) {
                holder.leftTitle.setText(left.Title);
                // Picasso loads the drawable resource id scaled to fit and centre-cropped into the
                // image view.
                Picasso.with(MainActivity.getInstance()).load(left.ImageResourceId).fit().centerCrop().into(holder.leftImage);
                // A new listener per bind, carrying this plant's title, description and image id
                // to the detail fragment.
                holder.leftImage.setOnClickListener(new plantClick(left.Title, left.Description, left.ImageResourceId, ""));
            }

            if (right != null)
            {
                holder.rightTitle.setText(right.Title);
                Picasso.with(MainActivity.getInstance()).load(right.ImageResourceId).fit().centerCrop().into(holder.rightImage);
                holder.rightWrapper.setVisibility(View.VISIBLE);
                holder.rightImage.setOnClickListener(new plantClick(right.Title, right.Description, right.ImageResourceId, ""));
            }
            else {
                holder.rightTitle.setText("");
                holder.rightWrapper.setVisibility(View.INVISIBLE);
            }

			return rowView;
		}
	}

    /**
     * Holds the views of one row so getView does not repeat findViewById on recycled rows.
     */
    public static class PlantViewHolder {
        public TextView leftTitle;
        public ImageView leftImage;
        public TextView rightTitle;
        public ImageView rightImage;
        public ImageView rightTextBackgroundImage;
        public RelativeLayout rightWrapper;
        public int position;
    }

    /**
     * Listener to handle plant clicks (coming from listview).
     * When a plant is clicked, open a more detail page.
     */
    private class plantClick implements View.OnClickListener
	{
    	String title;
        String description;
        int imageResourceId;

        /**
         * Only the title, description and resource id are stored for the click.
         */
        public plantClick(String titleExtra, String descriptionExtra, int resourceId, String image)
        {
            title = titleExtra;
            description = descriptionExtra;
            imageResourceId = resourceId;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("description", description);
            bundle.putInt("imageResourceId", imageResourceId);
            FragmentTransaction plantDetail = getActivity().getSupportFragmentManager().beginTransaction();

            // Sets the arguments on the shared detail fragment, then replaces content_frame with
            // it and adds the step to the back stack so back returns to this list.
            fragmentPlantDetail.setArguments(bundle);
            plantDetail.addToBackStack(null);
            plantDetail.replace(R.id.content_frame, fragmentPlantDetail);
            plantDetail.commit();
        }
    }
}
