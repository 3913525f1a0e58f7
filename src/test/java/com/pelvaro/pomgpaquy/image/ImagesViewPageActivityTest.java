/*
 * Checks the full-screen viewer as All photos opens it. The test writes two photos, starts
 * ImageHomeActivity on page 1, taps the second cell and builds ImagesViewPageActivity from the
 * recorded intent. currentPhoto finds the page the pager shows, and shownBitmap waits for that
 * page's image; ImageHomeActivityTest uses shownBitmap too. The test then checks the size line of
 * the details dialog and that two single taps hide and restore the bars.
 */
package com.pelvaro.pomgpaquy.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.run.Phone;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesViewPageActivityTest {

    /** The PhotoView of the page the pager shows. */
    static PhotoView currentPhoto(ImagesViewPageActivity a) {
        // The shown page is the child whose left edge equals the pager's scroll offset; other
        // pages the pager keeps sit at other offsets. Throws if none matches.
        ViewGroup pager = (ViewGroup) a.findViewById(R.id.image_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (PhotoView) pager.getChildAt(i).findViewById(R.id.id_image);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Waits (the page loads 200 ms after it is built) until the shown page has its bitmap. */
    static Bitmap shownBitmap(ImagesViewPageActivity a) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Each turn advances the main looper's clock 50 ms, so the delayed load can fire
            // without real waiting; the real sleep below gives other threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            PhotoView photo = currentPhoto(a);
            Drawable d = photo.getDrawable();
            View progress = ((View) photo.getParent()).findViewById(R.id.loading_progress);
            // Done only when the drawable is a BitmapDrawable and the progress view is GONE;
            // otherwise the loop keeps waiting until 5 s have passed.
            if (d instanceof BitmapDrawable && progress.getVisibility() == View.GONE) {
                return ((BitmapDrawable) d).getBitmap();
            }
            assertTrue("timed out loading the image", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the view's centre, 50 ms apart, so the pair reads as one short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        // a single tap is confirmed once no second tap follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void detailsShowTheImageSizeAndATapTogglesTheBars() throws Exception {
        // Phone.boot() returns the root; a.jpg is newer, so b.jpg is the second cell.
        File camera = new File(Phone.boot(), "DCIM/Camera");
        ImageHomeActivityTest.photo(camera, "a.jpg", 120, ImageHomeActivityTest.NOON);
        // b is 240 wide, twice a's width, so the shown width tells which image is on screen.
        File b = ImageHomeActivityTest.photo(camera, "b.jpg", 240, ImageHomeActivityTest.NOON - 60000);
        // a tap on the second image of All photos opens the viewer there
        ImageHomeActivity home = Robolectric.buildActivity(ImageHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageHomeActivity.class)
                        .putExtra("image_fragment_position", 1)).setup().visible().get();
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.sticky_content);
        ImageHomeActivityTest.waitFor("all photos", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        row.getChildAt(1).findViewById(R.id.shade_layout).performClick();
        ImagesViewPageActivity a = Robolectric.buildActivity(ImagesViewPageActivity.class,
                ImageHomeActivityTest.nextStarted()).setup().visible().get();
        assertEquals(240, shownBitmap(a).getWidth());
        assertEquals("2/2", a.getTitle().toString());

        // The details dialog's size line is size_colon filled with b's formatted file length.
        a.findViewById(R.id.operation_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.size_colon, FormatUtils.formatSize(b.length())),
                ((TextView) details.findViewById(R.id.dialog_size)).getText().toString());
        details.findViewById(R.id.dialog_ok).performClick();

        View bar = a.findViewById(R.id.operation_layout);
        View toolbar = a.findViewById(R.id.toolbar);
        // The first tap hides both bars; the toolbar only has to be not VISIBLE, so either
        // INVISIBLE or GONE passes.
        tap(currentPhoto(a));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(toolbar.getVisibility() != View.VISIBLE);
        tap(currentPhoto(a));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }
}
