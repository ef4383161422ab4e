/*
 * Passes the fp and fk extras to MyApplication.rand_decrypt to get a path, then plays it in a
 * VideoView with standard media controls. The is_online flag decides whether that path is treated
 * as a URI or as a local file.
 */
package activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import cafinal.app.R;

/**
 * Plays the video whose path (or URL, with "is_online") comes encrypted in "fp" with its key in
 * "fk".
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);

        VideoView video_view = (VideoView) findViewById(R.id.video_view);

        String path;
        // If decryption throws for any reason, the activity shows a toast and closes before any
        // player setup happens.
        try {
            path = MyApplication.rand_decrypt(getIntent().getStringExtra("fp"), getIntent().getStringExtra("fk"));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Unable to play this video", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        MediaController mc = new MediaController(this);
        mc.setAnchorView(video_view);
        video_view.setMediaController(mc);
        // The flag defaults to false, so an intent without it plays the decrypted value as a local
        // file path.
        if (getIntent().getBooleanExtra("is_online", false))
            video_view.setVideoURI(Uri.parse(path));
        else
            video_view.setVideoPath(path);
        video_view.start();
    }
}
