/*
 * Shows a form where the user picks a plant from a spinner and a date from a date-picker dialog,
 * and, when Google Play services and the map are available, sees a map that follows the device's
 * location. The location client is built in onCreateView, connected in onResume and disconnected
 * in onPause, and its callbacks fill currentLocation and move the camera. Pressing submit posts
 * the location, the selected plant's id and the chosen date as JSON. On success the server's reply
 * is appended to the JSON array stored under "plants" in shared preferences, and a dialog offers
 * to share the plant's image through a send intent. The year, month and day fields are shared by
 * the date picker callback, the date text and the request.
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

import logic.ConnectionManager;
import logic.ConstantValues;
import logic.FileHelper;
import logic.GooglePlayServicesHelper;
import logic.Plant;
import logic.SharedPreferencesHelper;
import logic.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

public class FragmentPlantEenPlant extends DialogFragment implements View.OnClickListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener
{
    /**
     * Passed to MainActivity.setUpActionBar each time the view is created.
     */
    private final String ACTIONBAR_TITLE = "Plant een Plant";

    //*****BEGIN GOOGLEMAPS
    public final static int FAST_CEILING_IN_SECONDS = 1;
    public static final int MILLISECONDS_PER_SECOND = 1000;
    public final static int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * 1000 ms per second times 1 second gives 1000 ms.
     */
    public final static long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND  * FAST_CEILING_IN_SECONDS;
    /**
     * 1000 ms per second times 5 seconds gives 5000 ms.
     */
    public final static long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    public final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Bounding box whose centre is the map's starting camera target at zoom 7; only getCenter() is
     * read from it.
     */
    private final LatLngBounds NL = new LatLngBounds(new LatLng(50.6947178381929, 3.131103515625),
            new LatLng(53.58272269994398, 7.591552734375));

    /**
     * Created with LocationRequest.create() defaults and used only when no last location is known
     * on connect.
     */
    private LocationRequest mLocationRequest;
    LocationClient locationClient;
    /**
     * Stays null until the location client reports a fix; the submit handler checks it before
     * sending.
     */
    Location currentLocation;
    /**
     * Recomputed on every onCreateView; decides whether the map and submit button are set up at
     * all.
     */
    private boolean isGPSAvailable = false;
    //*****END GOOGLEMAPS
    View rootView;
    /**
     * The date fields hold today's date after setCurrentDateVariables, and later whatever the
     * picker returns; month is zero-based as in Calendar.MONTH.
     */
    private int year;
    private int month;
    private int day;
    TextView dateText;
    Spinner plants;
    List<Plant> plantList;
    GoogleMap map;
    /**
     * Written by the spinner's selection listener and read by sendLocation for the plant id.
     */
    private Plant selectedPlant;
    /**
     * Title passed in the "title" argument, used to preselect that plant in the spinner.
     */
    private String plantTitleFromBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuses an already inflated view; onDestroyView clears rootView, so after each view
        // destruction the layout is inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_plant_een_plant, container, false);
        }

        // Check for Bundle Arguments.
        Bundle bundle = getArguments();
        if (bundle != null) {
            plantTitleFromBundle = bundle.getString("title");
        }

        //*****BEGIN GOOGLEMAPS
        isGPSAvailable = GooglePlayServicesHelper.isGooglePlayServicesAvailable();
        //*****END GOOGLEMAPS

        ((MainActivity) getActivity()).setUpActionBar(ACTIONBAR_TITLE);

        Button submitButton =  (Button) rootView.findViewById(R.id.plant_een_plant_submitbutton);
        submitButton.setOnClickListener(this);

        //Initialize the mapFragment. When result of this call is null the mapfragment could not be loaded...
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.plant_een_plant_mapframe);
        // The map, camera and location client are prepared only when services are available and
        // getMap returns a map; in every other case the map is hidden and the submit button
        // removed, so sendLocation cannot be reached without a location client.
        if (isGPSAvailable)
        {
            map = mapFragment.getMap();
            if(map != null){
                mapFragment.getView().setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                map.setMyLocationEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(NL.getCenter(), 7));

                //Init connection to get the location
                mLocationRequest =  LocationRequest.create();
                // Both callback interfaces are this fragment; the client is not connected here but
                // in onResume.
                locationClient = new LocationClient(MainActivity.getInstance(), this, this);

                UiSettings uiSettings = map.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(false);
                // Gestures are off so the map moves only through the camera calls in onConnected
                // and onLocationChanged.
                uiSettings.setAllGesturesEnabled(false);
            }
            else {
                mapFragment.getView().setVisibility(View.INVISIBLE);
                submitButton.setVisibility(View.GONE);
            }
        }
        else {
            mapFragment.getView().setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.GONE);
        }

        plants = (Spinner) rootView.findViewById(R.id.plant_een_plant_plantlistSpinner);
        List<String> plantNames = Plant.getPlantNames();
        plantList = Plant.getPlantsList();
        // Backed by Plant objects, so ArrayAdapter shows each entry through its toString and
        // getItemAtPosition returns the Plant itself.
        ArrayAdapter dataAdapter = new ArrayAdapter<Plant> (rootView.getContext(), R.layout.spinner_item, plantList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        plants.setAdapter(dataAdapter);
        plants.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPlant = (Plant) parent.getItemAtPosition(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Set the selected plant if we get here with a bundle.
        if (plantTitleFromBundle != null) {
            // The position is looked up in the names list but applied to a spinner backed by
            // plantList, so both lists must share the same order for the right plant to be
            // selected.
            int pos = plantNames.indexOf(plantTitleFromBundle);
            plants.setSelection(pos);
        }

        // Must run before getCurrentDateString below, which formats these fields.
        setCurrentDateVariables();
        dateText = ((TextView) rootView.findViewById(R.id.plant_een_plant_datefield));
        dateText.setText(getCurrentDateString());

        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();

            }
        });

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

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Forces a fresh inflate on the next onCreateView instead of reusing a view that is no
        // longer attached.
        rootView = null;

        // Removes the nested map fragment with the view; commitAllowingStateLoss lets this run
        // even after the activity's state was saved, where commit would throw.
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = (fm.findFragmentById(R.id.plant_een_plant_mapframe));
        if(fragment != null){
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // On the first attach locationClient is still null because it is created in onCreateView,
        // which runs after onAttach; this branch only matters when the same instance is attached
        // again.
        if (locationClient != null) {
            if (!locationClient.isConnected()) {
                locationClient.connect();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showActionBar();
        if (locationClient != null) {
            // Paired with the disconnect in onPause, so location updates run only while the
            // fragment is resumed.
            locationClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationClient != null) {
            locationClient.disconnect();
        }
    }

    private void setCurrentDateVariables(){
        Calendar calender = Calendar.getInstance();
        year = calender.get(Calendar.YEAR);
        month = calender.get(Calendar.MONTH);
        day = calender.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Finds the plant whose Title equals the spinner's displayed text (the last match wins if
     * titles repeat), makes sure its drawable exists as "<ImageString>.png" in external storage,
     * then opens a chooser to send that PNG with the plant name as subject. Shows a toast instead
     * when external storage is not writable.
     */
    public void shareContent()
    {
        String imageStringForPlant = "";
        int imageResourceId = -1;
        // This local text shadows the selectedPlant field for the rest of the method.
        String selectedPlant = plants.getSelectedItem().toString();

        if (FileHelper.isExternalStorageWritable())
        {

            for (int x = 0; x < plantList.size(); x++){

                if (plantList.get(x).Title.equals(selectedPlant)) {
                    imageStringForPlant = plantList.get(x).ImageString + ".png";
                    imageResourceId = plantList.get(x).ImageResourceId;
                }
            }

            // We need to make sure the image exists in external storage before we can share it.
            if(imageStringForPlant.isEmpty() == false)
            {
                // The drawable is decoded and written only when the file is missing, so later
                // shares reuse the saved file.
                if (FileHelper.fileExistExternalStorage(imageStringForPlant, MainActivity.getInstance()) == false)
                {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), imageResourceId);
                    FileHelper.saveFileToExternalStorage(imageStringForPlant, bm, MainActivity.getInstance().getApplicationContext());
                }
            }

            // Construct share intent
            if (FileHelper.fileExistExternalStorage(imageStringForPlant, MainActivity.getInstance()))
            {
                // File URI under the app's external files directory, built from the same name used
                // to check and save the file.
                Uri imageUri =  Uri.fromFile(new File(MainActivity.getInstance().getExternalFilesDir(null) + "/" + imageStringForPlant));

                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, selectedPlant);

                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                sendIntent.setType("image/png");
                MainActivity.getInstance().startActivity(Intent.createChooser(sendIntent, "Delen met..."));
            }
        }
        else {
            Toast.makeText(getActivity(), "Externe storage is niet lees/of schrijfbaar.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the current date fields so the picker opens on the date already shown, and registers
     * ondate to receive the new choice.
     */
    private void showDatePicker() {
        FragmentDatePicker date = new FragmentDatePicker();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        date.setArguments(args);
        date.setCallBack(ondate);
        date.show(getActivity().getSupportFragmentManager(), "Date Picker");
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int newYear, int newMonthOfYear,
                              int newDayOfMonth) {
            year = newYear;
            month = newMonthOfYear;
            day = newDayOfMonth;
            // Same format as getCurrentDateString; the picker month is zero-based, so day 7 and
            // month 2 display as "7-3-" followed by the year.
            dateText.setText(day + "-" + (month + 1) + "-" + year);
        }
    };

    private String getCurrentDateString()
    {
        // Month is stored zero-based, so it is shown plus one: day 7, month 0 gives "7-1-"
        // followed by the year.
        return day + "-" + (month + 1) + "-" + year;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.plant_een_plant_submitbutton:
                // Sending is allowed only after a fix has arrived through onConnected or
                // onLocationChanged.
                if(currentLocation != null)
                {
                    sendLocation();
                }else
                {
                    Toast.makeText(MainActivity.getInstance(), "Nog geen positie kunnen bepalen.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void sendLocation(){
        double lat = currentLocation.getLatitude();
        double lng = currentLocation.getLongitude();
        // The picker's year, zero-based month and day are passed to Utils.getUnixTime unchanged.
        Long unixTime = Utils.getUnixTime(year, month, day);
        String url = "https://app.honeymap.example/api/plants/create";

        JSONObject obj = new JSONObject();
        // If a put throws, the stack trace is printed and the request is still sent with whichever
        // fields were already added.
        try {
            obj.put("deviceToken",ConstantValues.getDeviceId());
            obj.put("os","Android");
            obj.put("latitude",lat);
            obj.put("longitude", lng);
            // Relies on the spinner listener having set selectedPlant before submit is pressed.
            obj.put("plantTypeId",selectedPlant.id);
            obj.put("jsondate",unixTime );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue =  VolleySingleton.getInstance(MainActivity.getInstance()).getRequestQueue();

        // Volley posts obj as the JSON body and delivers either listener on the main thread.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response);
                        // Append the checkin to the locally stored plants.
                        String plantsJson = SharedPreferencesHelper.getString("plants");
                        // The reply is stored only when a non-empty "plants" array already exists;
                        // otherwise nothing is saved locally.
                        if(plantsJson.isEmpty() == false)
                        {
                            try {
                                JSONArray plantsArr = new JSONArray(plantsJson);
                                // The whole server reply object becomes a new element at the end
                                // of the stored array.
                                plantsArr.put(response);
                                SharedPreferencesHelper.saveString("plants", plantsArr.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The share dialog is shown whether or not the local save succeeded.
                        showCheckinDialog();
                    }

                    private void saveCheckin(JSONObject object)
                    {

                    }

                    private void showCheckinDialog()
                    {
                        // Built on the activity instance; choosing "Ja" calls shareContent, "Nee"
                        // just cancels the dialog.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.getInstance());
                        dialog.setTitle("Delen");
                        dialog.setMessage("Bedankt voor het inchecken van je plant! Wil je de checkin ook delen?");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Ja", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,int id) {
                                        shareContent();
                                    }
                                });

                        dialog.setNegativeButton("Nee",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                        dialog.show();
                    }

                },
                // Error listener. Called when Volley throws an error.
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Separates a missing internet connection from every other request
                        // failure, each with its own toast.
                        if (ConnectionManager.isConnectedToInternet() == false) {
                            Toast.makeText(MainActivity.getInstance(), "Geen internet verbinding.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(MainActivity.getInstance(), "Er is iets mis gegaan. Probeer later opnieuw.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Uses the app-wide request queue from VolleySingleton rather than a queue per request.
        queue.add(jsObjRequest);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
        if (connectionResult.hasResolution()) {
            // The result of the resolution activity goes to MainActivity with request code 9000,
            // not to this fragment.
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        MainActivity.getInstance(),
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, show the error code to the user.
            Toast.makeText(MainActivity.getInstance(), String.valueOf(connectionResult.getErrorCode()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Uses the last known location when there is one, and only asks for updates when there is
        // none.
        Location locationtemp = locationClient.getLastLocation();

        if(locationtemp == null){
            // Updates keep arriving through onLocationChanged until onPause disconnects the
            // client.
            locationClient.requestLocationUpdates(mLocationRequest, this);
        } else {
            currentLocation = locationtemp;
            // Zooms in to level 12 on the fix, closer than the starting zoom of 7.
            map.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 12.0f));
        }
    }

    @Override
    public void onDisconnected() {}

    @Override
    public void onLocationChanged(Location location) {
        // Each new fix recentres the map at zoom 12 and replaces currentLocation, so submit always
        // sends the latest position.
        map.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12.0f));
        currentLocation = location;
    }
}
