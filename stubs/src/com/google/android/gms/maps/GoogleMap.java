/*
 * Stand-in for the Google Maps Android API's GoogleMap (a renderer, so plain): keeps the camera,
 * the markers and polygons it was given and its listeners, and works out the visible area from
 * the camera and the size of its fragment's view (Web Mercator, 256 dp tiles).
 */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<Polygon> polygons = new ArrayList<Polygon>();

    private final Fragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private View infoWindow;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    GoogleMap(Fragment fragment) {
        this.fragment = fragment;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Unlike the real map, which animates the move over time, this stub jumps at once, as
        // moveCamera does.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        View view = fragment.getView();
        // Unlike the real map, the bounds come only from the camera and the view's size, with no
        // tilt, bearing or wrap at the antimeridian. At zoom 2 and density 1 the world is 1024 px
        // wide, so a 512 px view spans 180 degrees of longitude.
        double worldSize = 256 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
        double halfWidth = view.getWidth() / worldSize / 2;
        double halfHeight = view.getHeight() / worldSize / 2;
        double x = (camera.target.longitude + 180) / 360;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new Projection(new LatLngBounds(
                new LatLng(latitude(y + halfHeight), (x - halfWidth) * 360 - 180),
                new LatLng(latitude(y - halfHeight), (x + halfWidth) * 360 - 180)));
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    /**
     * Shows the adapter's view for the marker on top of the map; a click on it goes to the
     * OnInfoWindowClickListener. A map whose view is gone shows nothing.
     */
    public void showInfoWindow(final Marker marker) {
        ViewGroup mapView = (ViewGroup) fragment.getView();
        if (mapView == null || infoWindowAdapter == null) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        mapView.removeView(infoWindow);
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        // The real map draws the info window above its marker and puts getInfoContents in a
        // default frame. Here either view is centred on the map, unframed.
        mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = window;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The plain map draws no position dot. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** The plain map has one type. */
    public void setMapType(int type) {
    }
}
