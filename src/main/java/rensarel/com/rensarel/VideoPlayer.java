/*
 * Sets a toolbar with an up arrow, then gives the path from the launching intent to a VideoView
 * with playback controls and starts playing at once.
 */
package rensarel.com.rensarel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the downloaded video file whose path arrives in the "link" extra.
 */
public class VideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        VideoView videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Anchoring ties the controller's position to the video view, so its play, pause and seek
        // bar appear over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra("link"));
        videoView.start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it returns to whichever screen opened the player.
        onBackPressed();
        return true;
    }
}
