/*
 * A screen where the user picks a bee species and a date, waits for a device position on a fixed
 * map, and posts the sighting to a web service. onCreateView sets up the map and a LocationClient
 * only when Google Play services and the map are both available; otherwise it hides the map and
 * the submit button, so no check-in can be sent. The client connects in onResume and disconnects
 * in onPause. onConnected and onLocationChanged fill currentLocation, which onClick needs before
 * it calls sendLocation. After a successful post, the response is added to the stored "plants"
 * array and a dialog offers to share the bee's image through shareContent.
 */
package com.cyvoto.next.bijenradar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import logic.Bee;
import logic.ConnectionManager;
import logic.ConstantValues;
import logic.FileHelper;
import logic.GooglePlayServicesHelper;
import logic.SharedPreferencesHelper;
import logic.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class FragmentBeeCheckIn extends DialogFragment implements View.OnClickListener, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {
    private final String ACTIONBAR_TITLE = "Spot een Bij";
    /**
     * Bounding box from a south-west corner to a north-east corner; only its center is used, as
     * the first camera target.
     */
    private final LatLngBounds NL = new LatLngBounds(new LatLng(50.6947178381929, 3.131103515625), new LatLng(53.58272269994398, 7.591552734375));

    /**
     * month stays zero-based, as Calendar and DatePicker give it, so every displayed date adds 1
     * to it.
     */
    private int year, month, day;
    private TextView dateText;
    private String beeTitleFromBundle;
    private Bee selectedBee;

    View rootView;

    private boolean isGPSAvailable = false;
    private LocationRequest mLocationRequest;
    LocationClient locationClient;
    GoogleMap map;
    Location currentLocation;

    Spinner beeListSpinner;
    List<Bee> beesList;


    /**
     * Stores the picked date so that sendLocation and the next picker use it; day 5 with month
     * index 0 displays as "5-1-" followed by the year.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int newYear, int newMonthOfYear, int newDayOfMonth) {
            year = newYear;
            month = newMonthOfYear;
            day = newDayOfMonth;
            dateText.setText(day + "-" + (month + 1) + "-" + year);
        }
    };


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls and cleared in onDestroyView, so a new view is
        // inflated only after the old one is destroyed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bee_check_in, container, false);
        }

        // The arguments are null if none were passed (e.g. via back button)
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The title preselects a species in the spinner further down; without arguments, the
            // spinner keeps its default.
            beeTitleFromBundle = bundle.getString("title");
        }

        // This flag decides below whether the map, the location client and the submit button exist
        // at all.
        isGPSAvailable = GooglePlayServicesHelper.isGooglePlayServicesAvailable();
        ((MainActivity) getActivity()).setUpActionBar(ACTIONBAR_TITLE);

        Button submitButton = (Button) rootView.findViewById(R.id.bee_check_in_submitbutton);
        submitButton.setOnClickListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.bee_check_in_mapframe);

        if (isGPSAvailable) {
            // getMap can return null even when services are available, so that case takes the same
            // hiding path as having no services.
            map = mapFragment.getMap();
            if (map != null) {
                mapFragment.getView().setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                map.setMyLocationEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Zoom 7 shows the whole box; onConnected later zooms in to 12 on the device
                // position.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(NL.getCenter(), 7));

                // Create a new global location parameters object
                mLocationRequest = LocationRequest.create();

                // Create a new location client, using the enclosing class to handle callbacks.
                locationClient = new LocationClient(MainActivity.getInstance(), this, this);

                // Remove possibility for gestures
                UiSettings ui = map.getUiSettings();
                ui.setMyLocationButtonEnabled(false);
                // The map is display only; only code moves the camera.
                ui.setAllGesturesEnabled(false);
            } else {
                // The map could not be loaded, so hide it together with the submit button.
                mapFragment.getView().setVisibility(View.INVISIBLE);
                submitButton.setVisibility(View.GONE);
            }
        } else {
            // Since we removed the maps the button should also be removed from the view.
            mapFragment.getView().setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.GONE);
        }

        /*
         * Add spinner logic
         */

        beeListSpinner = (Spinner) rootView.findViewById(R.id.bee_check_in_beelistSpinner);
        // Spinner positions match indexes in beeNames, which the selection listener relies on to
        // turn a position into a title.
        final List<String> beeNames = Bee.getBeeNames();
        beesList = Bee.getBeeList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(rootView.getContext(), R.layout.spinner_item, beeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        beeListSpinner.setAdapter(adapter);
        beeListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Scans the full list without stopping, so if two bees share a title, the last one
            // wins.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Loop over all bees in the spinner and if they match
                for (int i = 0; i < beesList.size(); i++) {
                    Bee currentBee = beesList.get(i);
                    // Compare the TITLEs of the list with the title selected in the spinner
                    if (currentBee.Title.equals(beeNames.get(position))) {
                        // If the titles match, set selectedBee to fitting object
                        selectedBee = currentBee;
                        Log.i("BeeCheckIn", "Selected Bee inside spinner: " + selectedBee.Title);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /*
         * Initialize the spinner based on the title received from the bundle
         */
        if (beeTitleFromBundle != null) {
            // Set the position of the spinner
            int pos = beeNames.indexOf(beeTitleFromBundle);
            // indexOf gives -1 when the title is not among the names. The loop below sets
            // selectedBee directly rather than waiting for the spinner's callback.
            beeListSpinner.setSelection(pos);
            // Loop over all bees in the spinner and if they match
            for (int i = 0; i < beesList.size(); i++) {
                Bee currentBee = beesList.get(i);
                // Compare the TITLEs of the list with the title selected in the spinner
                if (currentBee.Title.equals(beeTitleFromBundle)) {
                    // If the titles match, set selectedBee to fitting object
                    selectedBee = currentBee;
                    Log.i("BeeCheckIn", "Selected Bee inside init: " + selectedBee.Title);
                }
            }
        }


        /*
         * Add datepicker frame
         */
        setCurrentDateVariables();
        dateText = (TextView) rootView.findViewById(R.id.bee_check_in_datefield);
        // Today's date is the default, in the same day-month-year format as the picker callback.
        dateText.setText(getCurrentDateString());
        dateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // Setting the margins of the rootView to add an offset for the status bar
        if(Build.VERSION.SDK_INT >= 14) {
            View parentView = rootView.findViewById(R.id.parent_view);
            float d = getResources().getDisplayMetrics().density;
            // Turns 48 density-independent pixels into pixels; a density of 2.0 gives a 96 px top
            // margin. This only runs on API 14 and later.
            int margin = (int) (48 * d);
            Utils.setMargins(parentView, 0, margin, 0, 0);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cached view makes the next onCreateView inflate again. The nested map
        // fragment is removed with commitAllowingStateLoss so the removal also goes through after
        // state has been saved.
        rootView = null;
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = (fm.findFragmentById(R.id.bee_check_in_mapframe));
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // The client exists only if onCreateView already ran on this instance; otherwise onResume
        // connects it later.
        if (locationClient != null && !locationClient.isConnected())
            locationClient.connect();
    }

    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).showActionBar();
        // Connecting leads to onConnected, which supplies the first position.
        if (locationClient != null)
            locationClient.connect();
    }

    public void onPause() {
        super.onPause();
        // Disconnecting also ends the location updates requested in onConnected.
        if (locationClient != null)
            locationClient.disconnect();
    }

    private void setCurrentDateVariables() {
        // Calendar.MONTH is zero-based, matching how the DatePicker callback stores month.
        Calendar calender = Calendar.getInstance();
        year = calender.get(Calendar.YEAR);
        month = calender.get(Calendar.MONTH);
        day = calender.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Finds the bee whose title matches the spinner item and copies its drawable to external
     * storage as "<Image>.png" if it is not already there. It then opens a share chooser for that
     * file; for Image "abc", the file is getExternalFilesDir(null)/abc.png.
     */
    public void shareContent() {
        String imageStringForBee = "";
        int resourceId = -1;
        // This local string hides the selectedBee field; only the spinner's current text is used
        // here.
        String selectedBee = beeListSpinner.getSelectedItem().toString();
        if(FileHelper.isExternalStorageWritable()) {
            for(int x = 0; x < beesList.size(); x++) {
                if(beesList.get(x).Title.equals(selectedBee)) {
                    imageStringForBee = beesList.get(x).Image + ".png";
                    resourceId = beesList.get(x).ImageResourceId;
                }
            }

            // Skips the copy when no bee matched (the name stays empty) or when the file already
            // exists, so each image is written at most once.
            if(!imageStringForBee.isEmpty() && !FileHelper.fileExistExternalStorage(imageStringForBee, MainActivity.getInstance())){
                Bitmap bm = BitmapFactory.decodeResource(getResources(), resourceId);
                FileHelper.saveFileToExternalStorage(imageStringForBee, bm, MainActivity.getInstance().getApplicationContext());
            }

            // Checked again so the chooser only opens if the file really exists after the save
            // attempt.
            if(FileHelper.fileExistExternalStorage(imageStringForBee, MainActivity.getInstance())) {
                Uri theUri = Uri.fromFile(new File(MainActivity.getInstance().getExternalFilesDir(null) + "/" + imageStringForBee));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra(Intent.EXTRA_SUBJECT, selectedBee);
                intent.putExtra(Intent.EXTRA_STREAM, theUri);
                intent.setType("image/png");
                MainActivity.getInstance().startActivity(Intent.createChooser(intent, "Delen met..."));
            }
        } else {
            // Without writable external storage, nothing is shared and only a toast is shown.
            Toast.makeText(getActivity(), "Externe storage is niet lees/of schrijfbaar.", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDatePicker() {
        FragmentDatePicker date = new FragmentDatePicker();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        date.setArguments(args);
        // The arguments prefill the picker with the current choice; the picked values come back
        // through ondate.
        date.setCallBack(ondate);
        date.show(getActivity().getSupportFragmentManager(), "Date Picker");
    }

    private String getCurrentDateString() {
        // day 5 with month index 0 gives "5-1-" followed by the year.
        String currentDate = day + "-" + (month + 1) + "-" + year;
        return currentDate;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bee_check_in_submitbutton:
                // currentLocation is set only by onConnected or onLocationChanged, so without a
                // position fix the button only shows a toast.
                if (currentLocation != null) {
                    sendLocation();
                } else {
                    Toast.makeText(MainActivity.getInstance(),"Nog geen positie kunnen bepalen.",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void sendLocation() {
        double lat = currentLocation.getLatitude(); // x coordinate
        double lng = currentLocation.getLongitude(); // y coordinate
        // Passes the stored date with its zero-based month as is.
        Long unixTime = Utils.getUnixTime(year, month, day); // JSON date


        String url = "http://app.service.example/api/plants/create";

        JSONObject obj = new JSONObject();

        try {
            // The body holds the device token, platform, position, the chosen species' checkInId
            // and the date. selectedBee comes from the spinner listener or from the bundle title.
            obj.put("deviceToken", ConstantValues.getDeviceId());
            obj.put("os", "Android");
            obj.put("latitude", lat);
            obj.put("longitude", lng);
            obj.put("plantTypeId", selectedBee.checkInId);
            obj.put("jsondate", unixTime);
        } catch (JSONException e) {
            // A JSON error is only printed; the request is still sent with the fields added before
            // it.
            e.printStackTrace();
        }

        RequestQueue queue = VolleySingleton.getInstance(MainActivity.getInstance())
                .getRequestQueue();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                String plantsJson = SharedPreferencesHelper.getString("plants");
                // The response is added only when a stored "plants" string already exists and is
                // non-empty; otherwise nothing is saved locally.
                if (!plantsJson.isEmpty()) {
                    try {
                        JSONArray plantsArr = new JSONArray(plantsJson);
                        plantsArr.put(response);
                        SharedPreferencesHelper.saveString("plants", plantsArr.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog appears after every successful response, whether or not saving
                // locally worked.
                showCheckinDialog();
            }

            /**
             * Placeholder for storing a check-in locally; currently does nothing.
             *
             * @param checkin
             */
            private void saveCheckin(JSONObject checkin) {
            }

            /**
             * A method for showing an alertdialog for item click
             */
            private void showCheckinDialog() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.getInstance());
                dialog.setTitle("Delen");
                dialog.setMessage("Bedankt voor het inchecken van je bij! Wil je de checkin ook delen?");
                dialog.setCancelable(true);
                dialog.setPositiveButton("Ja",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                // "Ja" shares the image of the bee currently selected in the
                                // spinner.
                                shareContent();
                            }
                        });

                dialog.setNegativeButton("Nee",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                // "Nee" only closes the dialog.
                                arg0.cancel();
                            }
                        });

                dialog.show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The message depends on connectivity when the error arrives: no connection gives
                // the internet message; any other failure gives the generic retry message.
                if (!ConnectionManager.isConnectedToInternet()) {
                    Toast.makeText(MainActivity.getInstance(),
                            "Geen internet verbinding.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.getInstance(),
                            "Er is iets mis gegaan. Probeer later opnieuw.",
                            Toast.LENGTH_SHORT).show();
                }
            }

        });

        queue.add(jsObjRequest);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        MainActivity.getInstance(),
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {

            // If no resolution is available, show the error code to the user.
            Toast.makeText(MainActivity.getInstance(), String.valueOf(connectionResult.getErrorCode()), Toast.LENGTH_SHORT).show();
        }
    }

    public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    @Override
    public void onConnected(Bundle bundle) {
        // A cached last position is used right away. If there is none, updates are requested with
        // the default LocationRequest, and onLocationChanged then fills currentLocation.
        Location lastLocation = locationClient.getLastLocation();
        if (lastLocation == null) {
            locationClient.requestLocationUpdates(mLocationRequest, this);
        } else {
            currentLocation = lastLocation;
            // Zoom 12 centers closely on the device position.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 12));
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update moves the camera and replaces the position that gets posted; updates
        // continue until onPause disconnects.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12));
        currentLocation = location;
    }
}
