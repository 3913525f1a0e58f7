/*
 * Exercises the blurry-photos screen. The home card opens BlurryActivity, whose BlurryFragment
 * lists low-detail Camera photos grouped by day, newest first, while a sharp checkerboard photo
 * stays out. Each test generates JPEGs on the booted storage and waits for the loading layout to
 * disappear. It then works the expandable list: ticking checkboxes, confirming the delete dialog
 * and opening the image viewer from a row. The second test checks that after a delete the viewer
 * receives only the photos that remain.
 */
package com.pelvaro.pomgpaquy.blurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.image.ImagesViewPageActivity;
import com.pelvaro.pomgpaquy.main.HomeActivity;
import com.pelvaro.pomgpaquy.run.Phone;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurryActivityTest {

    /**
     * Storage root returned by Phone.boot; the photos are written under it.
     */
    private File root;

    @Before
    public void setUp() {
        root = Phone.boot();
    }

    /** A 240 px Camera photo: flat grey, or a checkerboard of 10 px squares. */
    static File cameraPhoto(File root, String name, boolean sharp) throws IOException {
        // Flat photos are plain grey with no edges. Sharp ones are white with black 10 px squares,
        // giving strong edges across the whole image.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(sharp ? Color.WHITE : Color.GRAY);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        // Putting sharp in the loop condition skips all drawing for flat photos. For each of the
        // 24 columns, y starts at x % 2 and steps by 2, so the squares alternate: column 0 gets
        // rows 0, 2, 4 and so on, column 1 gets rows 1, 3, 5 and so on.
        for (int x = 0; sharp && x < 24; x++) {
            for (int y = x % 2; y < 24; y += 2) {
                canvas.drawRect(x * 10, y * 10, x * 10 + 10, y * 10 + 10, black);
            }
        }
        File file = new File(root, "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void homeCardOpensBlurryPhotosListingFlatPhotosByDayAndNotTheSharpOneAndDeletesThem() throws Exception {
        File flat = cameraPhoto(root, "IMG_flat.jpg", false);
        File older = cameraPhoto(root, "IMG_flat_old.jpg", false);
        // Backdated by 2 days (2 x 24 x 60 x 60 x 1000 = 172,800,000 ms), so the two flat photos
        // fall on different days and form two groups.
        older.setLastModified(flat.lastModified() - 2 * 24 * 60 * 60 * 1000L);
        cameraPhoto(root, "IMG_sharp.jpg", true);

        // Starts HomeActivity the way the launcher does: the main action plus the launcher
        // category, for this app's package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().visible().get();
        View card = home.findViewById(R.id.home_blurry_layout);
        // The blurry card must be visible on the home screen before it is clicked.
        assertTrue(card.isShown());
        card.performClick();
        // The click only records a request to start BlurryActivity; the test builds that activity
        // itself from the captured intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BlurryActivity.class.getName(), started.getComponent().getClassName());
        BlurryActivity a = Robolectric.buildActivity(BlurryActivity.class, started).setup().get();
        View loading = a.findViewById(R.id.loading_layout);
        // Waits up to 10 s for the scan. Each pass runs pending main-looper work, which is how
        // results posted from the background reach the UI, then sleeps 20 ms. The assertion fails
        // the test once the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (loading.getVisibility() != View.GONE) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertEquals(a.getString(R.string.home_blurry), a.getTitle().toString());
        BlurryFragment fragment = (BlurryFragment) a.getSupportFragmentManager().findFragmentByTag(BlurryFragment.class.getName());
        // Only the two flat photos are listed, newest first. The photo two days older comes second
        // and the sharp one is absent.
        assertEquals(2, fragment.allItems.size());
        assertEquals(flat.getPath(), fragment.allItems.get(0).filePath);
        assertEquals(older.getPath(), fragment.allItems.get(1).filePath);

        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expand_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        View header = adapter.getGroupView(0, true, null, list);
        // Each group header shows its day, formatted by FormatUtils.formatDate from the file's
        // modification time.
        assertEquals(FormatUtils.formatDate(flat.lastModified()),
                ((TextView) header.findViewById(R.id.pictureTime)).getText().toString());
        // Each day group holds one photo.
        assertEquals(1, adapter.getChildrenCount(0));

        // the newer day's photo ticked first, then the older one: both days go
        adapter.getChildView(0, 0, true, null, list).findViewById(R.id.checkbox).performClick();
        adapter.getChildView(1, 0, true, null, list).findViewById(R.id.checkbox).performClick();
        a.findViewById(R.id.operation_delete).performClick();
        // The delete button asks first and the dialog's OK button confirms. Idling the looper
        // afterwards lets the removal and the list refresh run.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(flat.exists() || older.exists());
        // Both days were emptied, so no groups remain.
        assertEquals(0, adapter.getGroupCount());
    }

    @Test
    public void afterADeleteTheViewerShowsOnlyTheFlatPhotosLeft() throws Exception {
        File flat = cameraPhoto(root, "IMG_flat.jpg", false);
        // Same two-day split as the first test, without the sharp photo.
        cameraPhoto(root, "IMG_flat_old.jpg", false).setLastModified(flat.lastModified() - 2 * 24 * 60 * 60 * 1000L);
        BlurryActivity a = Robolectric.buildActivity(BlurryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlurryActivity.class)).setup().get();
        View loading = a.findViewById(R.id.loading_layout);
        long end = System.currentTimeMillis() + 10000;
        // Unlike the first test, this wait gives up silently after 10 s, and the later steps then
        // fail on their own.
        while (loading.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expand_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Deletes the newer day's only photo, so the older photo becomes group 0.
        adapter.getChildView(0, 0, true, null, list).findViewById(R.id.checkbox).performClick();
        a.findViewById(R.id.operation_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();

        // Tapping the remaining photo's shade layout starts the viewer. Its title 1/1 shows the
        // viewer received one photo, so the deleted one was dropped from its list.
        adapter.getChildView(0, 0, true, null, list).findViewById(R.id.shade_layout).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImagesViewPageActivity viewer = Robolectric.buildActivity(ImagesViewPageActivity.class, view).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertEquals("1/1", viewer.getTitle().toString());
    }
}
