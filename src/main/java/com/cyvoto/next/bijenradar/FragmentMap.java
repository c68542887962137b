/*
 * Shows a map of the Netherlands with two toggle buttons: one overlays coloured postcode polygons,
 * the other shows plant and bee check-in markers inside the visible area. The buttons' pressed
 * state is the toggle itself. showRequestedMapOptions hides every layer and redraws only those
 * whose button is pressed; it runs on each tap and on resume. Plant check-ins come from a one-day
 * preferences cache or a Volley request, and polygons from a background postcode task. Markers and
 * polygons are kept in static lists so they can be hidden and shown again. Clicking a marker's
 * info window opens a plant detail screen and reopens that window on return.
 */
package com.cyvoto.next.bijenradar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import logic.Bee;
import logic.ConnectionManager;
import logic.GooglePlayServicesHelper;
import logic.OnTaskCompleted;
import logic.Plant;
import logic.Postcode2;
import logic.PostcodeParseJsonTask;
import logic.SharedPreferencesHelper;
import logic.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Utils;

@SuppressLint("NewApi")
public class FragmentMap extends Fragment implements GoogleMap.OnInfoWindowClickListener {

	/**
	 * Static, so the camera listener and the async callbacks reach the current buttons;
	 * onCreateView reassigns them each time the view is built.
	 */
	public static Button buttonBiodiversiteit;
	public static Button buttonPlanten;
	/**
	 * Null until postcode data is loaded; setPostcode2Polygon takes null as the sign to start the
	 * loading task, and fillPolygons iterates over it.
	 */
	public static ArrayList<Postcode2> POSTCODE2;
	
	private final String ACTIONBAR_TITLE = "Kaart";
	/**
	 * Only the centre of these bounds is used, as the starting camera target at zoom 7.
	 */
	private static final LatLngBounds NL = new LatLngBounds(new LatLng(50.6947178381929, 3.131103515625), new LatLng(53.58272269994398, 7.591552734375));
	
	View rootView;
	
	private GoogleMap mMap;
	/**
	 * Static lists, shared by all instances and kept until onDestroyView clears them;
	 * showRequestedMapOptions hides their contents, and the draw methods refill or reshow them.
	 */
	private static ArrayList<Marker> allMarkers = new ArrayList<Marker>();
	private static ArrayList<Polygon> allPolygons = new ArrayList<Polygon>();
	/**
	 * Null until loaded from the cache or the server; placePlantMarkers draws nothing while it is
	 * null.
	 */
	private JSONArray plantCheckIns;
	private boolean isMapOpenedBefore = false;
	/**
	 * Set when an info window is clicked, and used once in onResume to reopen that window.
	 */
	private Marker selectedMarker = null;
	/**
	 * Snapshots of the buttons' pressed states, taken before a dialog or task and written back
	 * afterwards.
	 */
	private boolean buttonBiodiversiteitPressed;
	private boolean buttonPlantenPressed;
	ProgressDialog dialog;
	
	private LatLng currentLocation;
	private boolean isGPSAvailable = false;
	private LocationListener locationListener;
	private LocationManager locationManager;
	
	public FragmentMap() {	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.fragment_map, container, false);
        }

		// Get references
		buttonBiodiversiteit = (Button) this.rootView.findViewById(R.id.map_button_biodiversiteit);
		buttonPlanten = (Button)  this.rootView.findViewById(R.id.map_button_planten);
		// The pressed states that onDestroyView saved
		buttonBiodiversiteit.setPressed(buttonBiodiversiteitPressed);
		buttonPlanten.setPressed(buttonPlantenPressed);

		setHasOptionsMenu(true); // enable optionsMenu
		((MainActivity) getActivity()).setUpActionBar(ACTIONBAR_TITLE);

		isGPSAvailable = GooglePlayServicesHelper.isGooglePlayServicesAvailable();
		// Without Google Play services, the map, location updates and button handlers are not set
		// up; only the margin below is applied.
		if (isGPSAvailable) {
			
			initLocationManager();
			
			// show map
			initMap();
			
			// click handler for planten button
	        buttonPlanten.setOnTouchListener(new View.OnTouchListener () {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	int action = event.getAction();
	                // Only ACTION_DOWN toggles, so each tap flips the pressed state once.
	                // Returning true consumes every event, so the button does not reset its own
	                // pressed state on release.
	                if (action == MotionEvent.ACTION_DOWN) {
	                	toggleButtonPressedState(buttonPlanten);
	                	isMapOpenedBefore = true;
	                	showRequestedMapOptions();
	                }
	                return true;
	            }
	        });
	        
	        // click handler for biodiversiteit button
	        buttonBiodiversiteit.setOnTouchListener(new View.OnTouchListener () {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	int action = event.getAction();
	                if (action == MotionEvent.ACTION_DOWN) {
	                	toggleButtonPressedState(buttonBiodiversiteit);
	                	isMapOpenedBefore = true;
	                	showRequestedMapOptions();
	                }
	                return true;
	            }
	        });
	        
	        // Show legenda dialog (only once..)
	        boolean legendaShown = SharedPreferencesHelper.getBoolean("legendaShown", false);
	        if (!legendaShown) {
	        	// The finally block records the flag even if showing the dialog throws, so the
	        	// legend appears at most once while that preference is kept.
	        	try {
	        		showLegenda();
	        	}
	        	finally {
	        		// save variable in prefs
	        		SharedPreferencesHelper.saveBoolean("legendaShown", true);	  
	        	}
	        }
			
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// set padding of container
			View parentView = rootView.findViewById(R.id.parent_view);			
			// 48 dp in pixels: with density 1.5 the top margin is 72 pixels.
			int actionbarPadding = (int) (48 * getResources().getDisplayMetrics().density);
			Utils.setMargins(parentView, 0, actionbarPadding, 0, 0);
		}
		
		return rootView;
	}

	private void initLocationManager() {
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// update location pin
				currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
				// Moves the camera to the reported position at zoom level 12.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLocation , 12);
				if (mMap != null) {
					mMap.animateCamera(cameraUpdate);
				}
				// The listener unregisters itself after the first fix, so the camera follows the
				// user only once per setup.
				locationManager.removeUpdates(this);
			}

			@Override
			public void onStatusChanged(String s, int i, Bundle bundle) {
			}

			@Override
			public void onProviderEnabled(String s) {
			}

			@Override
			public void onProviderDisabled(String s) {
			}
		};

		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// Asks for network-based updates at least 400 ms and 1000 m apart; only the first one is
		// acted on.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 400, 1000, locationListener);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Show the legenda menu item
		MenuItem itemLegenda = menu.findItem(R.id.map_legenda);
		// The item must already be in the menu being built, or findItem returns null.
		itemLegenda.setVisible(true);
								
		// Go on with the other (default) menu items
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onDestroyView() {
	    
	    super.onDestroyView();
	    rootView = null;
	    // onCreateView asks for location updates anew
	    if (locationManager != null) {
	    	locationManager.removeUpdates(locationListener);
	    }
	    
	    // Remove map values when leaving this fragment
	    FragmentManager fm = getChildFragmentManager();
	    
	    // The map fragment of this fragment's layout is in its own fragment manager.
	    Fragment fragment = (fm.findFragmentById(R.id.map_mapframe));
	    if(fragment != null){
		    // The markers and polygons belong to the map that is about to be removed, so the
		    // static lists are emptied and get rebuilt on the next map.
		    allMarkers.clear();
		    allPolygons.clear();
		    
		    // save button state variables
		    buttonBiodiversiteitPressed = buttonBiodiversiteit.isPressed();
			buttonPlantenPressed = buttonPlanten.isPressed();
		    
			// Clearing mMap lets initMap fetch the map again when the view is recreated.
			mMap = null;
	    	FragmentTransaction ft = fm.beginTransaction();
	    	ft.remove(fragment);
	    	ft.commitAllowingStateLoss();
	   }
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// refresh actionbar
		((MainActivity) getActivity()).showActionBar();
		
		// make sure map options are shown correct
		showRequestedMapOptions();
		
		// restore previous opened infowindow if coming back from previous screen
		if (selectedMarker != null){
			selectedMarker.showInfoWindow();
			// Cleared so the window is reopened only on the first resume after returning from the
			// detail screen.
			selectedMarker = null;
		}

	}

	private void plantCheckIn() {
		String plantsJson = SharedPreferencesHelper.getString("plants");
		Date plantDate = SharedPreferencesHelper.getDate("plantsDate");
		
		boolean getPlantsFromServer = false;
		
		if (plantDate != null) {
			Date currentDate = new Date();
			long diff = currentDate.getTime() - plantDate.getTime();
			// 1000*60*60*24 is 86,400,000 ms. A cache saved 25 hours ago gives a larger
			// difference, so it is fetched again; a missing date also forces a fetch.
			if (diff >= 1000 * 60 * 60 * 24) {
				// More than a day, so get from backend
				getPlantsFromServer = true;
			}
		} else {
			getPlantsFromServer = true;
		}
		
		// The cache is used only when the stored JSON is non-empty and less than a day old.
		if (!plantsJson.isEmpty() && !getPlantsFromServer) {
			Runnable placePlantsRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						plantCheckIns = new JSONArray(plantsJson);
						placePlantMarkers();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			
			// run() executes the runnable right away on the current thread.
			placePlantsRunnable.run();
			
		} else {
			// get from backend
			RequestQueue rq = VolleySingleton.getInstance(MainActivity.getInstance()).getRequestQueue();
			JsonArrayRequest request = new JsonArrayRequest("http://app.flowermap.example/api/plants",
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray jsonarr) {
							plantCheckIns = jsonarr;
							
							// Stores the response together with its time, so calls in the next 24
							// hours read from preferences instead of the network.
							SharedPreferencesHelper.saveString("plants", jsonarr.toString());
							SharedPreferencesHelper.saveDate("plantsDate", new Date());
		
							Runnable placePlantsRunnable = new Runnable() {
								@Override
								public void run() {
									placePlantMarkers();
								}
							};
							
							placePlantsRunnable.run();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// The toast depends on whether the device is offline or the request
							// failed for another reason.
							if (!ConnectionManager.isConnectedToInternet()) {
								Toast.makeText(MainActivity.getInstance(), "Geen internet verbinding.", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MainActivity.getInstance(), "Er is iets mis gegaan. Probeer later opnieuw.", Toast.LENGTH_SHORT).show();
							}
						}
					});
		
			rq.add(request);
			
		}
	}
	
	private void placePlantMarkers() {
		
		// Remove the previously placed markers
		for (Marker m : allMarkers)
			m.remove();
		
		// Markers are always rebuilt from scratch, so a camera move leaves no markers from the
		// previous view.
		allMarkers.clear();		
		
		List<Plant> allPlants = Plant.getPlantsList();
		List<Bee> allBees = Bee.getBeeList();
		
		// plant check-ins may not be loaded yet (request pending or failed)
		if (mMap != null && plantCheckIns != null){
			// Only check-ins inside the currently visible area get a marker; each camera change
			// calls this again to cover the new area.
			LatLngBounds visibleLatLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
			
			mMap.setInfoWindowAdapter(new InfoWindowFlower());
			mMap.setOnInfoWindowClickListener(this);
			
			SparseArray<BitmapDescriptor> icons = new SparseArray<BitmapDescriptor>();		
			SparseArray<String> names = new SparseArray<String>();		
			
			// init the map's markers with the available icons and plant names
            for (Plant p : allPlants) {
            	// Maps each plant id to its icon and title, so a check-in's plantTypeId picks them
            	// up below.
            	icons.put(p.id, BitmapDescriptorFactory.fromResource(p.iconResourceId));
            	names.put(p.id, p.Title);
            }
            
            for (Bee b : allBees) {
            	// Bee entries are keyed by their parsed checkInId in the same arrays, so a bee id
            	// equal to a plant id replaces that plant's icon and name.
            	icons.put(Integer.parseInt(b.checkInId), BitmapDescriptorFactory.fromResource(R.drawable.bij));
            	names.put(Integer.parseInt(b.checkInId), b.Title);
            }

            // Add the plant checkins to the map
			for (int x = 0; x < plantCheckIns.length(); x++) {
				try {
					JSONObject plantObj = plantCheckIns.getJSONObject(x);
					// Coordinates are stored as strings and parsed to doubles; an entry missing a
					// field throws JSONException and is skipped.
					LatLng latlng = new LatLng((Double.valueOf(plantObj.getString("latitude"))), Double.valueOf(plantObj.getString("longitude")));
					Integer plantType = plantObj.getInt("plantTypeId");
					// The snippet carries the plantTypeId as text, which onInfoWindowClick turns
					// back into the id for the detail screen.
					if (visibleLatLngBounds.contains(latlng))
						allMarkers.add(mMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).icon(icons.get(plantType)).title(names.get(plantType)).snippet(String.valueOf(plantType))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initMap() {
		if (mMap == null ) {
			// When getMap returns null, the setup is skipped and mMap stays null, which every
			// other map method checks.
			mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_mapframe)).getMap();
			if (mMap != null) {	
				
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NL.getCenter(), 7f));
	            
				mMap.setMyLocationEnabled(true);
				UiSettings ui = mMap.getUiSettings();
				ui.setMyLocationButtonEnabled(true);
	            ui.setRotateGesturesEnabled(false);
	            
	            // Every camera move reaches the listener built by getCameraChangeListener.
	            mMap.setOnCameraChangeListener(getCameraChangeListener());

			}
		}
	}

	public GoogleMap.OnCameraChangeListener getCameraChangeListener()
	{
	    return new GoogleMap.OnCameraChangeListener() {
	        @Override
	        public void onCameraChange(CameraPosition position)
	        {
	            // Only place plant markers if planten button is actually pressed
	            if (buttonPlanten.isPressed()) {
	            	placePlantMarkers();
	            }
	        }
	    };
	}	
	
	private void setPostcode2Polygon() {
		
		// save button state variables
	    buttonBiodiversiteitPressed = buttonBiodiversiteit.isPressed();
		buttonPlantenPressed = buttonPlanten.isPressed();
		
		// While POSTCODE2 is null the data is not loaded yet, so a non-cancelable progress dialog
		// is shown while the task runs.
		if (POSTCODE2 == null) {
			// Show progressDialog
			dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setMessage("Laden...");
			dialog.show();
			
			PostcodeParseJsonTask postCodeTask = new PostcodeParseJsonTask(getActivity(), new OnTaskCompleted() {
				@Override
				public void onTaskError(String errorResult) {
				}

				@Override
				public void onTaskCompleted(String result) {
					// The callback's result string is not used; the polygons are built from
					// POSTCODE2.
					if (mMap != null) {
						Runnable placePolygonsRunnable = new Runnable() {
							@Override
							public void run() {
								fillPolygons();
								dialog.dismiss();
							}
						};
						placePolygonsRunnable.run();
						
						// Writes back the pressed states saved at the top of this method.
						buttonPlanten.setPressed(buttonPlantenPressed);
						buttonBiodiversiteit.setPressed(buttonBiodiversiteitPressed);
					}
				}
			});
			postCodeTask.execute();
		} else {
			if (mMap != null) {
				
				Runnable placePolygonsRunnable = new Runnable() {
					@Override
					public void run() {
						fillPolygons();
					}
				};
				placePolygonsRunnable.run();
			}
		}
	}
	
	private void fillPolygons() {
		/*
		 * When the biodiversiteit button is tapped for the first time, a task fills up POSTCODE2.
		 * When that task is finished, the polygons are created here.
		 */
		if (allPolygons.size() > 0) {
			/*
			 * Show all previously hidden polygons. This should only be executed when the user
			 * deactivates the biodiversiteit button first and then activates again.
			 */
			for (Polygon p : allPolygons) {
				p.setVisible(true);
			}
		} else if (mMap != null) {
			
			/*
			 * No polygons created yet, so build up the structure.
			 * Only the first polygon of each postcode is drawn.
			 */
			for (Postcode2 postcode2 : POSTCODE2) {
				ArrayList<List<LatLng>> polygons = postcode2.getPolygons();
				
				for (int x = 0; x < 1; x++) {
					List<LatLng> polygon = polygons.get(x);
					
					String color = postcode2.getColor();
					// Each postcode's colour string goes through Color.parseColor (for example
					// "#FF0000" gives red); the fill and the 1-pixel stroke share that colour.
					allPolygons.add(mMap.addPolygon(new PolygonOptions()
							.addAll(polygon)
							.fillColor(Color.parseColor(color))
							.strokeColor(Color.parseColor(color))
							.strokeWidth(1)));
				}
			}				
		}
	}

	private void toggleButtonPressedState(Button button) {
		// Other methods read isPressed to decide which layers to show.
		button.setPressed(!button.isPressed());
	}
	
	private void showRequestedMapOptions() {
		if (mMap != null) {
			
			// Hide all markers and polygons
			for (Polygon p : allPolygons) {
				// Everything is hidden first, so a layer whose button is no longer pressed stays
				// hidden.
				p.setVisible(false);
			}
			for (Marker m : allMarkers) {
				m.setVisible(false);
			}
			
			// Show the selected ones
			if (buttonBiodiversiteit.isPressed()) {
				// Polygons that already exist are only made visible again by fillPolygons, whereas
				// markers are removed and rebuilt.
				setPostcode2Polygon();
			}
			
			if (buttonPlanten.isPressed()) {
				plantCheckIn();
			}
		}
	}
	
	public void showLegenda() {
		
		// save button state variables
	    buttonBiodiversiteitPressed = buttonBiodiversiteit.isPressed();
		buttonPlantenPressed = buttonPlanten.isPressed();
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.getInstance());
		dialog.setTitle("Kaart");
		dialog.setMessage(getString(R.string.map_legenda_dialogtext));
		// Cancelling with the back button closes the dialog without running the restore in the
		// button handler.
		dialog.setCancelable(true);

		dialog.setNegativeButton("Sluiten", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Restores the pressed states saved at the start of showLegenda.
				buttonPlanten.setPressed(buttonPlantenPressed);
				buttonBiodiversiteit.setPressed(buttonBiodiversiteitPressed);
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The settings item is consumed with no action.
			case R.id.action_settings:
				return true;
			case R.id.map_legenda:
				showLegenda();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		String id = marker.getSnippet();
		// Markers without a snippet are ignored, so only check-in markers open the detail screen.
		if (!id.isEmpty()) {
			selectedMarker = marker;
			int plantId = Integer.valueOf(id);
			Bundle bundle = new Bundle();
			bundle.putInt("id", plantId);
			
			Fragment fragmentPlantDetail = new FragmentPlantDetail();
			FragmentTransaction plantDetail = getActivity().getSupportFragmentManager().beginTransaction();
			
			fragmentPlantDetail.setArguments(bundle);
			// Because the transaction is on the back stack, pressing back returns to this map,
			// where onResume reopens the window of selectedMarker.
			plantDetail.addToBackStack(null);
			plantDetail.replace(R.id.content_frame, fragmentPlantDetail);
			plantDetail.commit();
		}
	}
	
}
