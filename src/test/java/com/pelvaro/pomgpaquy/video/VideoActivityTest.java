/*
 * Puts two fake videos in different folders under the booted storage root and opens VideoActivity.
 * It checks that the list shows them newest first, with names lacking the extension and with
 * formatted sizes. It also checks that the first row gets a thumbnail from the registered frame,
 * and that tapping a row starts PlayActivity with that file's path. The file bytes are all zeros;
 * ShadowMediaMetadataRetriever supplies the duration, dimensions and frame the app reads.
 */
package com.pelvaro.pomgpaquy.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.image.ImageHomeActivityTest;
import com.pelvaro.pomgpaquy.play.PlayActivity;
import com.pelvaro.pomgpaquy.run.Phone;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics mode gives bitmaps real dimensions, which the thumbnail check reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoActivityTest {

    /** A video file of the given size whose middle frame (2 s long, 64 x 48) the phone can read. */
    private static File video(File dir, String name, int size, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified);
        // Duration is in milliseconds; the frame below is keyed at 1000000 microseconds, which is
        // 1 s into the 2 s clip.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return f;
    }

    @Test
    public void listsTwoVideosNewestFirstAndATapPlaysOne() throws Exception {
        File movies = new File(Phone.boot(), "Movies");
        // Rounded down to whole seconds so the modified times set below keep their intended order
        // even where the file system stores only seconds.
        long now = System.currentTimeMillis() / 1000 * 1000;
        File older = video(movies, "holiday.mp4", 3000, now - 60000);
        video(new File(movies.getParentFile(), "DCIM/Camera"), "clip.3gp", 2048, now);

        // as the Home tile starts it
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)).setup().visible().get();
        assertEquals(a.getString(R.string.home_video), a.getTitle().toString());
        ListView list = (ListView) a.findViewById(R.id.video_list);
        ImageHomeActivityTest.waitFor("two videos", () -> list.getAdapter().getCount() == 2);
        String[] shown = new String[2];
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown[i] = ((TextView) row.findViewById(R.id.name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.size)).getText();
        }
        // clip.3gp is 60 s newer, so it comes first. 2048 and 3000 bytes format as 2.00 KB and
        // 2.93 KB.
        assertEquals("clip " + FormatUtils.formatSize(2048), shown[0]);
        assertEquals("holiday " + FormatUtils.formatSize(3000), shown[1]);
        ImageView thumb = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.icon);
        // A bitmap 64 pixels wide matches the frame that video() registered, whose width is 64.
        ImageHomeActivityTest.waitFor("thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64);

        // Row 1 is the older holiday.mp4, whose full path must reach PlayActivity as the video_url
        // extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(older.getPath(), play.getStringExtra("video_url"));
    }
}
