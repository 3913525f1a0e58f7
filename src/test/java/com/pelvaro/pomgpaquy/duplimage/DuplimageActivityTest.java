/*
 * Tests the duplicate-photo screen and its scan. Photos are drawn as black and white blocks so
 * their hashes are known. cameraPhoto makes identical or mirrored halves, and cellPhoto inverts
 * chosen hash cells to set exact distances between photos. The tests cover grouping, the layout of
 * a group's rows, deletion into the recycle bin, the viewer receiving only surviving photos, and
 * merging of groups through a shared member. The last test checks that a scan whose activity is
 * destroyed still finishes and caches its groups. scanned and waitFor poll the main looper until
 * the background scan's results arrive.
 */
package com.pelvaro.pomgpaquy.duplimage;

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
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.databases.media.store.MediaFileStore;
import com.pelvaro.pomgpaquy.duplimage.hash.DupliDataHelper;
import com.pelvaro.pomgpaquy.image.ImagesViewPageActivity;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;
import com.pelvaro.pomgpaquy.run.Phone;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DuplimageActivityTest {

    /**
     * Storage root from Phone.boot.
     */
    private File root;

    @Before
    public void setUp() {
        root = Phone.boot();
    }

    /** A 240 px Camera photo, black on the left half (or on the right one when mirrored). */
    static File cameraPhoto(File root, String name, boolean mirrored) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Black fills columns 0-119, or 120-239 when mirrored. ImageHasherTest expects every hash
        // digit to differ between the two, a distance of 80, so mirrored photos do not join plain
        // ones.
        canvas.drawRect(mirrored ? 120 : 0, 0, mirrored ? 240 : 120, 240, paint);
        File file = new File(root, "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * A Camera photo like cameraPhoto's left-black one, with cells 0 to flips-1 of its 16 x 5 hash
     * cells (column k / 5, row k % 5) inverted, and also cells 15-19 when extra: one hex digit of
     * the hash each.
     */
    static File cellPhoto(File root, String name, int flips, boolean extra, long modified) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        // 80 cells: 16 columns of 15 px and 5 rows of 48 px cover the 240 x 240 bitmap.
        for (int k = 0; k < 80; k++) {
            // Black is (k < 40) XOR (cell inverted), since cells 0-39 form the left half's 8
            // columns. For example, with flips 10 and extra, cell k = 17 has k < 40 true and is
            // inverted, so it is drawn white.
            boolean black = k < 40 != (k < flips || extra && k >= 15 && k < 20);
            paint.setColor(black ? Color.BLACK : Color.WHITE);
            // k / 5 picks the column and k % 5 the row. For example, k = 7 gives column 1, row 2:
            // the rectangle from 15 to 30 across and 96 to 144 down.
            canvas.drawRect(k / 5 * 15, k % 5 * 48, k / 5 * 15 + 15, k % 5 * 48 + 48, paint);
        }
        File file = new File(root, "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The modification time sets the photo's place in the newest-first order the test's
        // comments rely on.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Builds and resumes DuplimageActivity, then blocks until its loading layout is gone, meaning
     * the scan has delivered its result.
     */
    static DuplimageActivity scanned() throws InterruptedException {
        DuplimageActivity a = Robolectric.buildActivity(DuplimageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DuplimageActivity.class)).setup().get();
        final View loading = a.findViewById(R.id.loading_layout);
        waitFor(() -> loading.getVisibility() == View.GONE);
        return a;
    }

    /**
     * Polls done for up to 10 s, running main-looper tasks between 20 ms sleeps so results posted
     * from the scan thread are delivered. Past the deadline it fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void identicalCameraPhotosFormOneGroupAndOneCanBeDeleted() throws Exception {
        File first = cameraPhoto(root, "IMG_1.jpg", false);
        File second = cameraPhoto(root, "IMG_2.jpg", false);
        cameraPhoto(root, "IMG_3.jpg", true);

        DuplimageActivity a = Robolectric.buildActivity(DuplimageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DuplimageActivity.class)).setup().get();
        final View loading = a.findViewById(R.id.loading_layout);
        waitFor(() -> loading.getVisibility() == View.GONE);

        assertEquals(a.getString(R.string.home_duplicate), a.getTitle().toString());
        DuplicateImageFragment fragment = (DuplicateImageFragment) a.getSupportFragmentManager().findFragmentByTag(DuplicateImageFragment.class.getName());
        // Only the two identical photos form a group; the mirrored one matches nothing and gets no
        // group.
        assertEquals(1, fragment.groupList.size());
        List<RecycleInfo> group = fragment.childList.get(0);
        Set<String> paths = new HashSet<>();
        for (RecycleInfo info : group) {
            paths.add(info.filePath);
        }
        // Compared as a set because the test does not fix the member order.
        assertEquals(new HashSet<>(java.util.Arrays.asList(first.getPath(), second.getPath())), paths);

        // the group shows its title and one row holding both pictures
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.sticky_content);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        View header = adapter.getGroupView(0, true, null, list);
        // The header's title is the group_dupli string filled with the group's number, 1 here.
        assertEquals(a.getString(R.string.group_dupli, "1"),
                ((TextView) header.findViewById(R.id.pictureTime)).getText().toString());
        // Both pictures share one child row, a ViewGroup with one child per picture.
        assertEquals(1, adapter.getChildrenCount(0));
        ViewGroup row = (ViewGroup) adapter.getChildView(0, 0, false, null, list);
        // The second picture slot is filled, so its icon is visible.
        assertEquals(View.VISIBLE, row.getChildAt(1).findViewById(R.id.ivIcon).getVisibility());

        // select the first picture and delete it: it goes to the recycle bin
        RecycleInfo picked = (RecycleInfo) row.getChildAt(0).findViewById(R.id.checkbox).getTag();
        // The RecycleInfo was taken from the checkbox's tag beforehand, because the file is gone
        // after the delete.
        row.getChildAt(0).findViewById(R.id.checkbox).performClick();
        a.findViewById(R.id.operation_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(picked.filePath).exists());
        // MediaFileStore.exists still finds the path after the file is gone, since the picture
        // went to the recycle bin.
        assertTrue(MediaFileStore.exists(a, picked.filePath));
        // The group stays, now holding one picture.
        assertEquals(1, fragment.childList.get(0).size());
    }

    @Test
    public void deletingAWholeGroupAndAPictureOfTheNextLeavesTheRestAndTheViewerShowsOnlyThem() throws Exception {
        // Times step back one minute per photo: A1 is newest, then A2, B1, B2 and B3, so group A
        // comes first.
        long now = System.currentTimeMillis();
        File[] a = {cameraPhoto(root, "A1.jpg", false), cameraPhoto(root, "A2.jpg", false)};
        File[] b = {cameraPhoto(root, "B1.jpg", true), cameraPhoto(root, "B2.jpg", true), cameraPhoto(root, "B3.jpg", true)};
        for (int i = 0; i < 5; i++) {
            (i < 2 ? a[i] : b[i - 2]).setLastModified(now - i * 60000);
        }
        DuplimageActivity d = scanned();
        ExpandableListView list = (ExpandableListView) d.findViewById(R.id.sticky_content);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The A photos (left black) and the B photos (mirrored) form two groups.
        assertEquals(2, adapter.getGroupCount());
        ViewGroup first = (ViewGroup) adapter.getChildView(0, 0, false, null, list);
        first.getChildAt(0).findViewById(R.id.checkbox).performClick();
        // Both pictures of group A are ticked, then only the first picture of group B.
        first.getChildAt(1).findViewById(R.id.checkbox).performClick();
        ((ViewGroup) adapter.getChildView(1, 0, false, null, list)).getChildAt(0).findViewById(R.id.checkbox).performClick();
        d.findViewById(R.id.operation_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        DuplicateImageFragment fragment = (DuplicateImageFragment) d.getSupportFragmentManager().findFragmentByTag(DuplicateImageFragment.class.getName());
        // Emptied group A disappears. Group B remains at index 0 with its two unticked pictures.
        assertEquals(1, adapter.getGroupCount());
        assertEquals(2, fragment.childList.get(0).size());

        // the viewer pages through the two left, from the tapped one
        ((ViewGroup) adapter.getChildView(0, 0, false, null, list)).getChildAt(1).findViewById(R.id.shade_layout).performClick();
        // The tap on the second picture of the remaining row started the viewer. Its title 2/2
        // means it was given two pictures and opened at the tapped second one.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ImagesViewPageActivity viewer = Robolectric.buildActivity(ImagesViewPageActivity.class, view).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertEquals("2/2", viewer.getTitle().toString());
    }

    @Test
    public void aPhotoMatchingAMemberOfAMergedGroupJoinsIt() throws Exception {
        // newest first, the pairs 0-2 and 1-3 make two groups, 2-3 merges them, then 3-4 matches:
        // each pair 5 cells apart, all other pairs 10 or more
        long now = System.currentTimeMillis();
        // Inverted cells per photo: P0 none, P1 0-14, P2 0-4, P3 0-9, and P4 0-9 plus 15-19. A
        // distance is the cell count of the symmetric difference. Pairs 0-2, 1-3, 2-3 and 3-4 are
        // 5 apart; 0-3, 1-2, 1-4 and 2-4 are 10; 0-1 and 0-4 are 15.
        int[] flips = {0, 15, 5, 10, 10};
        for (int i = 0; i < 5; i++) {
            // Only P4 gets the extra cells, and each photo is one minute older than the one
            // before.
            cellPhoto(root, "P" + i + ".jpg", flips[i], i == 4, now - i * 60000);
        }
        DuplicateImageFragment fragment = (DuplicateImageFragment) scanned().getSupportFragmentManager().findFragmentByTag(DuplicateImageFragment.class.getName());
        assertEquals(1, fragment.groupList.size());
        // All five end in one group. P4 matches only P3, and P3 belongs to the group merged from
        // 0-2 and 1-3.
        assertEquals(5, fragment.childList.get(0).size());
    }

    @Test
    public void leavingWhileTheScanRunsLetsItFinish() throws Exception {
        for (int i = 0; i < 8; i++) {
            cameraPhoto(root, "IMG_" + i + ".jpg", false);
        }
        // Clears the cached result, so a non-null cache below can only come from this scan.
        DupliDataHelper.setCachedGroups(null);
        // The activity is created, started, stopped and destroyed without being resumed or waited
        // on, as when the user leaves during the scan.
        Robolectric.buildActivity(DuplimageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DuplimageActivity.class)).create().start().stop().destroy();
        // The scan still completes after the destroy and stores its groups in the cache.
        waitFor(() -> DupliDataHelper.getCachedGroups() != null);
    }
}
