/*
 * Shows a page with a button that opens the device's SMS app, prefilled with a number and a
 * message taken from string resources. If no app can handle the request, a short error toast
 * appears instead. On creation the fragment sets the action bar title and, on API 14 and above,
 * pushes the content below the action bar with a top margin.
 */
package com.cyvoto.next.bijenradar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;

import utils.Utils;

public class FragmentBlijMetDeBij extends Fragment {
	private final String ACTIONBAR_TITLE = "Blij Met De Bij";
	
	View rootView;
	static public boolean fullscreen;
	
	private MainActivity mainActivity;
	private YouTubePlayer player;
	
	
	public FragmentBlijMetDeBij() {	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_blij_met_de_bij, container, false);
		mainActivity = (MainActivity) getActivity();

		init();
				
		Button sendSMS = (Button) rootView.findViewById(R.id.steun_bijenradar_sms_button);
		sendSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// open sms app with subscribe-string
				try {
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					smsIntent.setType("vnd.android-dir/mms-sms");
					// "address" and "sms_body" are the extras a messaging app reads as recipient
					// and message text.
					smsIntent.putExtra("address", getString(R.string.steun_bijenradar_sms_telephone));
					smsIntent.putExtra("sms_body", getString(R.string.steun_bijenradar_sms_bodytext));
					startActivity(smsIntent);
				} catch (ActivityNotFoundException exception) {
					Toast.makeText(MainActivity.getInstance(), getString(R.string.steun_bijenradar_nosmserror), Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).showActionBar();
	}
	
	/**
	 * Reads rootView, so it must run after the layout is inflated in onCreateView.
	 */
	private void init() {
		
		// Update actionbar
		((MainActivity) getActivity()).setUpActionBar(ACTIONBAR_TITLE);
		
		// set padding of container
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			View container = rootView.findViewById(R.id.parent_view);			
			// Converts 48 dp to pixels: at density 2.0 the top margin is 96 pixels.
			int actionbarPadding = (int) (48 * getResources().getDisplayMetrics().density);
			Utils.setMargins(container, 0, actionbarPadding, 0, 0);
		}
	}
}
