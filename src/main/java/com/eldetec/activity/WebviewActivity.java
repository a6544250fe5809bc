/*
 * Plays a video playlist inside the activity using the YouTube player view. The view is
 * initialized by hand with playlist options, and the player handed back once it is ready is kept
 * in a field.
 */
package com.eldetec.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.eldetec.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class WebviewActivity extends AppCompatActivity {
    private YouTubePlayerView youTubePlayerView = null;
    private YouTubePlayer youTubePlayer = null;
    String PLAYLIST_ID = "PLAOqAgO9qNh-oS_s1iPwB55uzfuLGBVKt";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        youTubePlayerView = findViewById(R.id.youtube_player_view);

        // let's disable the automatic initialization
        getLifecycle().addObserver(youTubePlayerView);
        // Automatic initialization has to be off so that initialize can be called below with
        // custom options. The lifecycle observer lets the view follow the activity's lifecycle.
        youTubePlayerView.setEnableAutomaticInitialization(false);

        // controls(1) shows the player controls, and the playlist list type plays the list named
        // by PLAYLIST_ID.
        IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder().controls(1).listType("playlist").list(PLAYLIST_ID).build();
        // this will be automatically called when the player is initialized
        AbstractYouTubePlayerListener youTubePlayerListener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer initializedYouTubePlayer) {
                // Kept for later control of playback; it stays null until the player reports
                // ready.
                youTubePlayer = initializedYouTubePlayer;
            }
        };

        // initialize the YouTubePlayerView passing in the IFramePlayerOptions
        youTubePlayerView.initialize(youTubePlayerListener, true, iFramePlayerOptions);
    }
}
