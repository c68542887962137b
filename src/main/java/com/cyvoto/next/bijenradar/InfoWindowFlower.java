/*
 * Fills a map marker's info window with its title, shown as empty text when the title is null. The
 * view is inflated once in the constructor and reused for every marker. getInfoWindow returns
 * null, so the map draws its default frame around these contents.
 */
package com.cyvoto.next.bijenradar;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class InfoWindowFlower implements GoogleMap.InfoWindowAdapter {
    private View view;

    public InfoWindowFlower() {
        // Needs MainActivity.onCreate to have already set the static instance.
        view = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.info_window_flower, null);
    }

    public View getInfoContents(Marker marker) {
        String title = marker.getTitle();

        TextView titleUi = ((TextView) view.findViewById(R.id.info_window_flower_title));
        if (title != null) {
            titleUi.setText(title);
        } else {
            titleUi.setText("");
        }

        return view;
    }

    public View getInfoWindow(Marker marker) {
        return null;
    }
}
