/*
 * Shows a text page of headers and paragraphs and acts as the listener for a YouTube player,
 * switching the page between normal and fullscreen modes. Once the player reports that it is
 * ready, the fragment registers itself for fullscreen changes. Entering fullscreen hides the text
 * blocks and the action bar; leaving fullscreen brings them back and locks portrait. The static
 * fullscreen flag is reset on each view creation, restored from the saved state, and written back
 * in onSaveInstanceState under the same "fullscreen" key.
 */
package com.cyvoto.next.bijenradar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class FragmentBijensterfte extends Fragment implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {
	
	private final String ACTIONBAR_TITLE = "Bijensterfte";
	
	View rootView;	
	TextView headerText1;
	TextView paragraphText1;
	TextView headerText2;
	TextView paragraphText2;
	TextView headerText3;
	TextView paragraphText3;
	TextView headerText4;
	TextView paragraphText4;
	/**
	 * Static, so every instance of this fragment shares one value, and other classes can read it;
	 * onFullscreen keeps it matched to the player.
	 */
	static public boolean fullscreen;
	
	private MainActivity mainActivity;
	private YouTubePlayer player;
	
	public FragmentBijensterfte() {	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
        // An existing view would be reused, but onDestroyView clears rootView, so a new view is
        // normally inflated each time.
        if (rootView == null) {
        	rootView = inflater.inflate(R.layout.fragment_bijensterfte, container, false);
        }

        // set fullscreen value
        fullscreen = false;
        if (savedInstanceState != null) {
        	// Restores the value saved by onSaveInstanceState; without a saved state it stays
        	// false.
        	fullscreen = savedInstanceState.getBoolean("fullscreen");
        }
        
        headerText1 = (TextView) rootView.findViewById(R.id.bijensterfte_header1);
        paragraphText1 = (TextView) rootView.findViewById(R.id.bijensterfte_paragraph1);
        headerText2 = (TextView) rootView.findViewById(R.id.bijensterfte_header2);
        paragraphText2 = (TextView) rootView.findViewById(R.id.bijensterfte_paragraph2);
        headerText3 = (TextView) rootView.findViewById(R.id.bijensterfte_header3);
        paragraphText3 = (TextView) rootView.findViewById(R.id.bijensterfte_paragraph3);
        headerText4 = (TextView) rootView.findViewById(R.id.bijensterfte_header4);
        paragraphText4 = (TextView) rootView.findViewById(R.id.bijensterfte_paragraph4);

        ((YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.bijensterfte_player))
                .initialize(getString(R.string.youtube_developer_key), this);
        
        return rootView;
	}
	
	@Override
	public void onDestroyView() {
	  super.onDestroyView();
	  rootView = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).showActionBar();
	}
		
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onFullscreen, which uses it to change orientation and the action bar; the cast
        // throws ClassCastException when the host is not a MainActivity.
        mainActivity = ((MainActivity) activity);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		this.player = player;
		
		this.player.setOnFullscreenListener(this);

		// A restored player keeps its own video and position, so the video is cued only on a first
		// initialization; cueVideo loads the video without starting playback.
		if (!wasRestored) {
	    	this.player.cueVideo("3xphggKg5vU");
	    }
		
		this.player.setShowFullscreenButton(true);
	    // With this flag the player itself handles screen orientation when fullscreen is toggled.
	    this.player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
	}
	
	@Override
	public void onFullscreen(boolean isFullScreen) {
		// keep fullscreen variable in sync
		fullscreen = isFullScreen;
		
		if (!fullscreen) {
			// Leaving fullscreen forces portrait before the text and action bar come back.
			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setTextVisibility(View.VISIBLE);
			mainActivity.showActionBar();
		}
		else {
			setTextVisibility(View.GONE);
			mainActivity.hideActionBar();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// save fullscreen variable
		outState.putBoolean("fullscreen", fullscreen);
	}
	
	private void setTextVisibility(int value) {
		// called when user goes in fullcreen
		headerText1.setVisibility(value);
        paragraphText1.setVisibility(value);
        headerText2.setVisibility(value);
        paragraphText2.setVisibility(value);
        headerText3.setVisibility(value);
        paragraphText3.setVisibility(value);
        headerText4.setVisibility(value);
        paragraphText4.setVisibility(value);
	}

}
