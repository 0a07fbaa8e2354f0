package cy.limonist.highhills;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video address Main hands under "url" (a scanned QR code's answer); closes when it ends.
 */
public class MyVideoDialog extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_video_dialog);
        videoView = findViewById(R.id.videoview);
        // The listener is set before start, so even a very short video closes the screen.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // A missing "url" extra makes Uri.parse throw, so callers must always pass it.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
