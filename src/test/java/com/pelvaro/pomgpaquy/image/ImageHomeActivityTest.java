/*
 * Exercises the image screens against real JPEG files written under the booted phone's root. setUp
 * writes two Camera photos, one today and one two days back, and a Trip photo a minute before the
 * first. launch opens ImageHomeActivity on its albums page or, with the image_fragment_position
 * extra, on the all-photos page. Tests click, long-press and confirm dialogs, and wait with
 * waitFor because the lists fill later. They follow each started intent by building the next
 * activity from nextStarted(). photo, waitFor, nextStarted and NOON are shared with
 * ImagesViewPageActivityTest, and deletes are checked both on disk and in the adapters.
 */
package com.pelvaro.pomgpaquy.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.databases.media.store.MediaFileStore;
import com.pelvaro.pomgpaquy.run.Phone;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

/**
 * NATIVE graphics gives Bitmap real pixels, so compress writes a decodable JPEG and the viewer can
 * report its true width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHomeActivityTest {

    /**
     * One day in milliseconds; NOON - 2 * DAY lands around noon two calendar days back, and a
     * daylight-saving hour still leaves it on that day.
     */
    public static final long DAY = 24 * 60 * 60 * 1000L;
    /** Today at noon, so "60 s earlier" stays on the same day. */
    public static final long NOON = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

    private File camNew;
    private File camOld;
    private File trip;

    @Before
    public void setUp() throws IOException {
        File root = Phone.boot();
        // camNew (width 120) and camOld (width 160) make up the Camera album; the widths let a
        // test tell them apart, e.g. a shown width of 160 means camOld.
        camNew = photo(new File(root, "DCIM/Camera"), "new.jpg", 120, NOON);
        camOld = photo(new File(root, "DCIM/Camera"), "old.jpg", 160, NOON - 2 * DAY);
        // Same day as camNew but a minute earlier, so in today's group it comes after camNew.
        trip = photo(new File(root, "Pictures/Trip"), "beach.jpg", 200, NOON - 60000);
    }

    /** A real JPEG, width x 3/4 width, modified at the given time. */
    public static File photo(File dir, String name, int width, long modified) throws IOException {
        // Height uses integer division, e.g. width 120 gives 90 and 160 gives 120.
        Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        // Adding the width gives photos of different widths different pixel colours.
        bitmap.eraseColor(0xff336699 + width);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set after the stream is closed, because writing the file updates its modification time;
        // the day groups are expected to follow this time.
        f.setLastModified(modified);
        return f;
    }

    /**
     * Checks done, and while it is false sleeps 10 ms and drains the main looper so results posted
     * from loaders get delivered. It fails with the given label after 5 s, and returns at once if
     * done is already true.
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    static Intent nextStarted() {
        // Consumes one recorded activity start, so each call sees a different intent; returns null
        // when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The image screen as the Home tile (plain intent) or the latest-images header starts it. */
    private static ImageHomeActivity launch(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageHomeActivity.class);
        if (page > 0) {
            // Page 0 leaves the extra out, like a plain start; any positive page is passed.
            intent.putExtra("image_fragment_position", page);
        }
        ImageHomeActivity a = Robolectric.buildActivity(ImageHomeActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void pressBack(ImageHomeActivity a) {
        // Sends a full down/up pair, then drains the looper so the back handling and any finish
        // take effect before the asserts.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the given views of a row, joined by spaces. */
    private static String text(View row, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // A separator goes only between texts, so a single id gives no leading space; each id
            // must name a TextView inside row or the cast fails.
            b.append(b.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return b.toString();
    }

    @Test
    public void editTogglesSelectionOnAllPhotosAndBackLeavesIt() {
        ImageHomeActivity a = launch(0);
        TextView edit = (TextView) a.findViewById(R.id.edit);
        View bar = a.findViewById(R.id.id_operation_layout);
        // Edit is hidden on the albums page and appears once the pager moves to page 1.
        assertEquals(View.GONE, edit.getVisibility());
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Each state is checked as the bar's visibility number followed by the edit label, e.g.
        // VISIBLE (0) then the cancel text while selecting.
        String on = View.VISIBLE + a.getString(R.string.cancel), off = View.GONE + a.getString(R.string.edit);
        edit.performClick();
        assertEquals(on, bar.getVisibility() + edit.getText().toString());
        edit.performClick();
        assertEquals(off, bar.getVisibility() + edit.getText().toString());
        // back first leaves selection, then the screen
        edit.performClick();
        pressBack(a);
        assertEquals(off, bar.getVisibility() + edit.getText().toString());
        assertFalse(a.isFinishing());
        pressBack(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void albumsListBucketsAndABucketGridOpensTheViewerOnTheTappedImage() throws Exception {
        ImageHomeActivity home = launch(0);
        ListView albums = (ListView) home.findViewById(R.id.listview);
        // The three setUp photos form two buckets, Camera and Trip.
        waitFor("two albums", () -> albums.getAdapter().getCount() == 2);
        View camera = albums.getAdapter().getView(0, null, albums);
        int[] ids = {R.id.bucket_name, R.id.bucket_count, R.id.bucket_size};
        // A bucket row shows its name, photo count and the formatted sum of its file lengths;
        // Camera adds camNew and camOld.
        assertEquals("Camera 2 " + FormatUtils.formatSize(camNew.length() + camOld.length()), text(camera, ids));
        assertEquals("Trip 1 " + FormatUtils.formatSize(trip.length()), text(albums.getAdapter().getView(1, null, albums), ids));

        // Clicking the Camera row records a start of ImagesBucketActivity, and that intent is
        // built into a real activity.
        albums.performItemClick(camera, 0, 0);
        Intent open = nextStarted();
        assertEquals(ImagesBucketActivity.class.getName(), open.getComponent().getClassName());
        ImagesBucketActivity bucket = Robolectric.buildActivity(ImagesBucketActivity.class, open).setup().visible().get();
        assertEquals("Camera", bucket.getTitle().toString());
        GridView grid = (GridView) bucket.findViewById(R.id.image_gridview);
        waitFor("bucket grid", () -> grid.getAdapter().getCount() == 2);
        // newest first: the second cell is the older photo
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        // The tap on cell 1 starts the viewer on camOld.
        Intent view = nextStarted();
        assertEquals(ImagesViewPageActivity.class.getName(), view.getComponent().getClassName());

        ImagesViewPageActivity viewer = Robolectric.buildActivity(ImagesViewPageActivity.class, view).setup().visible().get();
        // shownBitmap waits for the page's image; 160 is camOld's width and 2/2 its position in
        // the album.
        assertEquals(160, ImagesViewPageActivityTest.shownBitmap(viewer).getWidth());
        assertEquals("2/2", viewer.getTitle().toString());

        // deleting the album's last pictures empties its grid
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkbox).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.checkbox).performClick();
        // With both cells checked, delete and the dialog's OK remove both files; the grid then
        // empties later, hence the wait.
        bucket.findViewById(R.id.image_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor("empty bucket grid", () -> grid.getAdapter().getCount() == 0);
        assertFalse(camNew.exists() || camOld.exists());
    }

    @Test
    public void allPhotosGroupsByDayAndDeletesSelectedImagesIntoTheRecycleBin() throws Exception {
        // A third Camera photo five days back adds a third day group; it is never selected, so it
        // is the one left at the end.
        File oldest = photo(camOld.getParentFile(), "oldest.jpg", 140, NOON - 5 * DAY);
        ImageHomeActivity a = launch(1);
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.sticky_content);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups are today (camNew, trip), two days back (camOld) and five days back (oldest).
        waitFor("three days", () -> adapter.getGroupCount() == 3);
        // day() gives the header date and the number of visible cells in the first row, so 2 here
        // means camNew and trip.
        assertEquals(FormatUtils.formatDate(NOON) + " 2", day(list, 0));
        assertEquals(FormatUtils.formatDate(NOON - 2 * DAY) + " 1", day(list, 1));
        ViewGroup row = (ViewGroup) adapter.getChildView(0, 0, true, null, list);

        // long-press selects; the day's switch selects both, a tap on the trip photo drops it again
        assertTrue(row.getChildAt(0).findViewById(R.id.shade_layout).performLongClick());
        assertEquals(a.getString(R.string.cancel), ((TextView) a.findViewById(R.id.edit)).getText().toString());
        adapter.getGroupView(0, true, null, list).findViewById(R.id.pictureSelected).performClick();
        // Row views are fetched again so their checkboxes show the state after the day switch.
        row = (ViewGroup) adapter.getChildView(0, 0, true, null, list);
        assertTrue(row.getChildAt(0).findViewById(R.id.checkbox).isSelected());
        assertTrue(row.getChildAt(1).findViewById(R.id.checkbox).isSelected());
        row.getChildAt(1).findViewById(R.id.shade_layout).performClick();
        // Delete with OK then removes only camNew, since the tap dropped trip.
        a.findViewById(R.id.operation_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();

        // camNew leaves its folder but MediaFileStore still knows its path, while trip,
        // unselected, stays on disk.
        assertFalse(camNew.exists());
        assertTrue(MediaFileStore.exists(a, camNew.getPath()));
        assertTrue(trip.exists());
        assertEquals(FormatUtils.formatDate(NOON) + " 1", day(list, 0));
        // After the delete, selection mode ends: the bar is hidden and the label reads edit again.
        assertEquals(View.GONE, a.findViewById(R.id.id_operation_layout).getVisibility());
        assertEquals(a.getString(R.string.edit), ((TextView) a.findViewById(R.id.edit)).getText().toString());

        // the newer day's photo ticked first, then an older day's: both days go, the oldest stays
        View newer = ((ViewGroup) adapter.getChildView(0, 0, true, null, list)).getChildAt(0).findViewById(R.id.shade_layout);
        newer.performLongClick();
        newer.performClick();
        ((ViewGroup) adapter.getChildView(1, 0, true, null, list)).getChildAt(0).findViewById(R.id.shade_layout).performClick();
        // share keeps the selection, so delete then takes the same two
        a.findViewById(R.id.operation_share).performClick();
        // The share intent is a chooser wrapping the send intent, whose EXTRA_STREAM list must
        // hold both selected images.
        assertEquals(2, nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        a.findViewById(R.id.operation_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        // Both day groups go, leaving one group: the five-day-old photo alone.
        assertFalse(trip.exists() || camOld.exists());
        assertEquals(1, adapter.getGroupCount());
        assertEquals(FormatUtils.formatDate(oldest.lastModified()) + " 1", day(list, 0));
    }

    @Test
    public void cameraAndDcimAlbumsComeFirstByName() throws Exception {
        // A photo directly in DCIM forms its own DCIM album beside Camera and Trip.
        photo(camNew.getParentFile().getParentFile(), "dcim.jpg", 100, NOON);
        ListView albums = (ListView) launch(0).findViewById(R.id.listview);
        waitFor("three albums", () -> albums.getAdapter().getCount() == 3);
        String names = "";
        for (int i = 0; i < 3; i++) {
            names += text(albums.getAdapter().getView(i, null, albums), R.id.bucket_name) + " ";
        }
        // Each name is followed by a space, so the three albums give exactly this string.
        assertEquals("Camera DCIM Trip ", names);
    }

    @Test
    public void aReloadOnReturnDropsTheSelectionItHides() throws Exception {
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<ImageHomeActivity> controller = Robolectric.buildActivity(ImageHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageHomeActivity.class)
                        .putExtra("image_fragment_position", 1)).setup().visible();
        ExpandableListView list = (ExpandableListView) controller.get().findViewById(R.id.sticky_content);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        waitFor("two days", () -> adapter.getGroupCount() == 2);
        View newest = ((ViewGroup) adapter.getChildView(0, 0, true, null, list)).getChildAt(0).findViewById(R.id.shade_layout);
        newest.performLongClick();
        newest.performClick();
        // Keeps the object at group 1, child 0, so the wait can tell by identity when the reload
        // has replaced it.
        Object shown = adapter.getChild(1, 0);
        // back on the screen the list loads again; a tap while it loads ticks a shown photo
        controller.pause().resume();
        ((ViewGroup) adapter.getChildView(1, 0, true, null, list)).getChildAt(0).findViewById(R.id.shade_layout).performClick();
        // Compares references: the reload counts as done once the adapter holds a different object
        // at that spot.
        waitFor("the reload", () -> adapter.getChild(1, 0) != shown);
        // After the reload no cell is selected, so delete finds nothing to act on, shows
        // select_item_tip and removes no file.
        assertFalse(((ViewGroup) adapter.getChildView(0, 0, true, null, list)).getChildAt(0).findViewById(R.id.checkbox).isSelected());
        controller.get().findViewById(R.id.operation_delete).performClick();
        assertEquals(controller.get().getString(R.string.select_item_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(camNew.exists() && camOld.exists());
    }

    /** A day's header and how many images its first row shows. */
    private static String day(ExpandableListView list, int group) {
        // Looks only at child 0, the group's first row, and counts cells whose shade_layout is
        // VISIBLE.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        ViewGroup row = (ViewGroup) adapter.getChildView(group, 0, true, null, list);
        int n = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            n += row.getChildAt(i).findViewById(R.id.shade_layout).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return text(adapter.getGroupView(group, true, null, list), R.id.pictureTime) + " " + n;
    }
}
