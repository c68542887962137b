/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served; a
 * player, so plain): its view shows the cued video's id and, when asked for, a fullscreen button
 * that toggles fullscreen and tells the OnFullscreenListener. No video is played.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final Player player = new Player();
    private TextView videoView;
    private Button fullscreenButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.BLACK);
        videoView = new TextView(inflater.getContext());
        videoView.setTextColor(Color.WHITE);
        fullscreenButton = new Button(inflater.getContext());
        fullscreenButton.setText("Volledig scherm");
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.setFullscreen(!player.fullscreen);
            }
        });
        view.addView(videoView);
        view.addView(fullscreenButton);
        player.show();
        return view;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The real fragment checks the key and reports later, possibly a failure. This stub
        // reports success at once, never restored, with the same player each time.
        listener.onInitializationSuccess(this, player, false);
    }

    private class Player implements YouTubePlayer {
        String videoId;
        boolean showFullscreenButton;
        boolean fullscreen;
        OnFullscreenListener fullscreenListener;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            show();
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            showFullscreenButton = show;
            show();
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            // The plain player has no system UI for the flags to control.
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        void show() {
            if (videoView != null) {
                // The id is shown as text. Unlike the real player, nothing is loaded or played.
                videoView.setText(videoId == null ? "" : "Video " + videoId);
                fullscreenButton.setVisibility(showFullscreenButton ? View.VISIBLE : View.GONE);
            }
        }
    }
}
