// Stand-in for the YouTube Android Player API (a player service that can't be had here): a fragment
// whose player shows which video is loaded and whether it plays; the service itself isn't rebuilt.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer, YouTubePlayer.Provider {

    private TextView screen;
    private String videoId;
    private boolean playing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setMinHeight((int) (200 * inflater.getContext().getResources().getDisplayMetrics().density));
        show();
        return screen;
    }

    /**
     * The library binds to the YouTube service asynchronously and can report failure; this stub
     * ignores the key and reports success at once, synchronously, with this fragment as player.
     */
    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, this, false);
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        playing = true;
        show();
    }

    /**
     * Empty in this stub; the library's player changes its controls.
     */
    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void setShowFullscreenButton(boolean show) {
    }

    @Override
    public void onPause() {
        super.onPause();
        playing = false;
        show();
    }

    private void show() {
        if (screen != null) screen.setText(videoId == null ? "YouTube" : "YouTube " + videoId + (playing ? " ▶" : " ❚❚"));
    }
}
