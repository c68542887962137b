/*
 * Holds one postcode area's code, its colour string and its map polygons, each polygon parsed from
 * a coordinate string into LatLng points.
 */
package logic;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-digit postcode area with its colour and polygons.
 */
public class Postcode2 {
    private String postcode2;
    private String color;
    private ArrayList<List<LatLng>> polygons = new ArrayList<List<LatLng>>();

    public String getPostcode2() {
        return postcode2;
    }

    public void setPostcode2(String postcode2) {
        this.postcode2 = postcode2;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Adds a polygon given as "lng,lat[,alt]" points separated by white space.
     */
    public void addCoordinates(String coordinates) {
        // Each point is given longitude first, so the values are swapped into LatLng(latitude,
        // longitude): "5.1,52.0,0" becomes LatLng(52.0, 5.1), and the altitude is dropped. A point
        // without a comma throws ArrayIndexOutOfBoundsException.
        List<LatLng> polygon = new ArrayList<LatLng>();
        for (String point : coordinates.trim().split("\\s+")) {
            String[] values = point.split(",");
            polygon.add(new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
        }
        polygons.add(polygon);
    }

    public ArrayList<List<LatLng>> getPolygons() {
        return polygons;
    }
}
