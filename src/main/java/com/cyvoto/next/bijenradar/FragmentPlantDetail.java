/*
 * Shows one plant's picture and description, puts its title in the action bar, and opens
 * FragmentPlantEenPlant for it. The arguments either carry the title, description and image id
 * themselves, or only an id, in which case the three values are looked up in
 * Plant.getPlantsList().
 */
package com.cyvoto.next.bijenradar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import logic.Plant;

import utils.Utils;

public class FragmentPlantDetail extends Fragment implements View.OnClickListener {
    /**
     * These are kept after onCreateView so that onClick can pass the title on.
     */
    private String title, description;
    private int imageResourceId;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plant_detail, container, false);

        Bundle bundle = getArguments();
        title = bundle.getString("title");
        description = bundle.getString("description");
        imageResourceId = bundle.getInt("imageResourceId");

        // The map opens the detail with only the plant's id
        if (title == null) {
            // The scan does not stop at a match, so with duplicate ids the last one wins. With no
            // match, title stays null and the image id stays 0; bundle.getInt also gives 0 when
            // "id" is absent.
            for (Plant plant : Plant.getPlantsList()) {
                if (plant.id == bundle.getInt("id")) {
                    title = plant.Title;
                    description = plant.Description;
                    imageResourceId = plant.ImageResourceId;
                }
            }
        }

        ImageView image = (ImageView) rootView.findViewById(R.id.plant_detail_image);
        TextView text = (TextView) rootView.findViewById(R.id.plant_detail_description);
        Button plantEenPlantButton = (Button) rootView.findViewById(R.id.plant_detail_plant_een_plant_button);
        plantEenPlantButton.setOnClickListener(this);

        ((MainActivity) getActivity()).setUpActionBar(title);

        image.setImageResource(imageResourceId);
        text.setText(description);

        int margin = (int) (48 * getResources().getDisplayMetrics().density);
        Utils.setMargins(rootView.findViewById(R.id.parent_view), 0, margin, 0, 0);

        return rootView;
    }

    /**
     * Only the title is passed on, under the key "title"; the back stack brings this detail back
     * afterwards.
     */
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        FragmentPlantEenPlant fragmentPlantEenPlant = new FragmentPlantEenPlant();
        fragmentPlantEenPlant.setArguments(bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.content_frame, fragmentPlantEenPlant);
        ft.commit();
    }
}
