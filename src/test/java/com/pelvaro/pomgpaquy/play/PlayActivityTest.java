/*
 * Robolectric tests for the video player. setUp boots the phone and writes a 2048-byte clip.mp4
 * under Movies. start builds, shows and idles PlayActivity for a given intent, and each test then
 * reads the shadow VideoView. Both launch paths are covered: a "video_url" extra holding a plain
 * path, and an ACTION_VIEW intent whose data URI is played when that extra is absent.
 */
package com.pelvaro.pomgpaquy.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.VideoView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    private File video;

    @Before
    public void setUp() throws Exception {
        File movies = new File(Phone.boot(), "Movies");
        movies.mkdirs();
        video = new File(movies, "clip.mp4");
        Files.write(video.toPath(), new byte[2048]);
    }

    private PlayActivity start(Intent intent) {
        PlayActivity a = Robolectric.buildActivity(PlayActivity.class, intent).setup().visible().get();
        // Idling runs any work the activity posted, such as starting playback, before the shadow
        // state is read.
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void playsTheVideoUrlFullScreen() {
        // as the video list starts it
        PlayActivity a = start(new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("video_url", video.getPath()));
        ShadowVideoView player = shadowOf((VideoView) a.findViewById(R.id.video_view));
        // The player receives the bare file path as given, not a file: URI.
        assertEquals(video.getPath(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // The fullscreen bit must be set in the window's layout flags.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void playsTheIntentDataWhenNoVideoUrlIsGiven() {
        Uri data = Uri.fromFile(video);
        PlayActivity a = start(new Intent(Intent.ACTION_VIEW, data, RuntimeEnvironment.getApplication(), PlayActivity.class));
        ShadowVideoView player = shadowOf((VideoView) a.findViewById(R.id.video_view));
        // Without the extra, the intent's data URI string is passed to the player unchanged.
        assertEquals(data.toString(), player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }
}
