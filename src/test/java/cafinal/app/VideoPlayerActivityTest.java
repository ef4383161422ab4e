/*
 * Tests that VideoPlayerActivity decrypts "fp" with "fk" and then either streams a URI, when
 * "is_online" is set, or plays a local file path. A key that cannot decrypt must show a toast and
 * close the screen. play leaves out "is_online" for offline playback, so the offline case depends
 * on the extra being absent, not false.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import activities.MyApplication;
import activities.VideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayerActivityTest extends AppTestBase {

    private static VideoPlayerActivity play(String fp, String fk, boolean online) {
        Intent intent = new Intent(app(), VideoPlayerActivity.class).putExtra("fp", fp).putExtra("fk", fk);
        if (online)
            intent.putExtra("is_online", true);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    private static ShadowVideoView video(VideoPlayerActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.video_view));
    }

    @Test
    public void videoPlayer_streamsTheUrlDecryptedFromFpWithFk() throws Exception {
        String url = "https://www.coursestore.example/content_files/10101.mp4";
        // Encrypting and decrypting with the same "key-1" must give back the original URL.
        ShadowVideoView video = video(play(MyApplication.rand_encrypt(url, "key-1"), "key-1", true));
        assertEquals(url, video.getVideoURIString());
        // The START state shows that playback was started, not only that the source was set.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void videoPlayer_playsALocalFileByPathAndABadFpToastsAndCloses() throws Exception {
        String path = "/sdcard/CA Final Downloads/courses/101_1011_10101_x.enc";
        // An offline source is set as a path, so it is read with getVideoPath and not as a URI.
        assertEquals(path, video(play(MyApplication.rand_encrypt(path, "key-1"), "key-1", false)).getVideoPath());

        // Encrypted with "key-1" but decrypted with "key-2", so decryption cannot give back a
        // playable path.
        VideoPlayerActivity bad = play(MyApplication.rand_encrypt(path, "key-1"), "key-2", false);
        assertEquals("Unable to play this video", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }
}
