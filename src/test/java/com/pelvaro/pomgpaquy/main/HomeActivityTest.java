/*
 * Drives the launcher screen HomeActivity. launch resolves the app's MAIN/LAUNCHER intent, checks
 * that it names HomeActivity and starts it. Helpers walk the view tree (texts collects visible
 * text, shownView finds a shown view of a class), press back, open the drawer with the toolbar
 * button, find drawer rows by title and write files of a given size and time under the booted
 * root. Tests tap tiles, drawer rows and headers, then check the intent recorded via nextStarted,
 * what the content frame shows and how successive back presses behave.
 */
package com.pelvaro.pomgpaquy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import com.pelvaro.filemanager.widget.local.LocaleListView;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.appmanager.AppManagerActivity;
import com.pelvaro.pomgpaquy.base.SyncService;
import com.pelvaro.pomgpaquy.device.DeviceInfoFragment;
import com.pelvaro.pomgpaquy.document.DocumentActivity;
import com.pelvaro.pomgpaquy.duplimage.DuplimageActivity;
import com.pelvaro.pomgpaquy.family.FamilyActivity;
import com.pelvaro.pomgpaquy.feedback.FeedbackActivity;
import com.pelvaro.pomgpaquy.image.ImageHomeActivity;
import com.pelvaro.pomgpaquy.image.ImagesViewPageActivity;
import com.pelvaro.pomgpaquy.image.bean.ImageItem;
import com.pelvaro.pomgpaquy.music.MusicActivity;
import com.pelvaro.pomgpaquy.privacy.PrivacyActivity;
import com.pelvaro.pomgpaquy.recycle.RecycleBinActivity;
import com.pelvaro.pomgpaquy.run.Phone;
import com.pelvaro.pomgpaquy.storage.StorageActivity;
import com.pelvaro.pomgpaquy.video.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Root directory returned by Phone.boot(); tests create folders and files under it.
     */
    private File root;

    @Before
    public void setUp() {
        root = Phone.boot();
        // a finger works the phone: no view holds the key focus, so the back key reaches the activity
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    static HomeActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the launcher intent resolves to any activity other than HomeActivity.
        assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static List<String> texts(View v, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree; the rest are visited
        // depth first in child order, and out is filled and returned.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    static boolean shownView(View v, Class<?> cls) {
        // isShown also needs every ancestor visible and the view attached, unlike the check in
        // texts; the search stops at the first match.
        if (cls.isInstance(v) && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shownView(((ViewGroup) v).getChildAt(i), cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startShowsDrawerToolbarAndBothTabs() {
        HomeActivity a = launch();
        // the main process (named after the package) asked for SyncService
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());

        assertNotNull(a.findViewById(R.id.drawer_layout));
        assertNotNull(a.findViewById(R.id.toolbar));
        List<String> shown = texts(a.findViewById(R.id.content_frame), new ArrayList<>());
        // A tab label may be shown upper-cased, so either form of category_file passes.
        assertTrue(shown.toString(), shown.contains(a.getString(R.string.category_file).toUpperCase())
                || shown.contains(a.getString(R.string.category_file)));
        for (int s : new int[]{R.string.home_image, R.string.home_music, R.string.home_video,
                R.string.home_apps, R.string.home_document, R.string.apps_recycle}) {
            assertTrue(shown + " lacks " + a.getString(s), shown.contains(a.getString(s)));
        }
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        // The pager has two pages, and page 1 must show a LocaleListView.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(shownView(pager, LocaleListView.class));
    }

    /**
     * Polls done every 10 ms, draining the main looper between checks, and fails with the label
     * after 5 s.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The back key as the phone delivers it: down, then up. */
    static void pressBack(HomeActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertStarted(Class<?> cls) {
        Intent started = nextStarted();
        // nextStarted consumes the intent, so each call checks one fresh start; a null start fails
        // with the expected class name.
        assertNotNull("nothing started, expected " + cls.getSimpleName(), started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
    }

    /** Taps the toolbar's navigation button. */
    static void openDrawer(HomeActivity a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, the navigation button among them.
        for (int c = 0; c < toolbar.getChildCount(); c++) {
            if (toolbar.getChildAt(c) instanceof ImageButton) {
                toolbar.getChildAt(c).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The drawer row (item_layout) showing the given title. */
    static View drawerRow(HomeActivity a, String title) {
        ListView list = (ListView) a.findViewById(R.id.left_drawer);
        // Only rows laid out as children of the list are searched; a child without item_layout is
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.item_layout);
            if (row != null && title.equals(((TextView) row.findViewById(R.id.slide_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    static File file(File dir, String name, int size, long modified) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        // Writes size zero bytes, then sets the modified time after the write.
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void drawerOpensClosesAndEachRowOpensItsScreenMarkedChecked() {
        HomeActivity a = launch();
        View drawer = a.findViewById(R.id.left_drawer);
        assertFalse(drawer.isShown());
        String[] rows = {a.getString(R.string.infos), a.getString(R.string.family),
                a.getString(R.string.privacy_policy), a.getString(R.string.feedback), a.getString(R.string.home)};
        // null marks rows that change the home content instead of starting an activity: infos
        // shows device details and home shows the pager.
        Class<?>[] screens = {null, FamilyActivity.class, PrivacyActivity.class, FeedbackActivity.class, null};
        for (int i = 0; i < rows.length; i++) {
            // the toolbar's navigation button opens the drawer, a row tap closes it
            openDrawer(a);
            assertTrue(drawer.isShown());
            drawerRow(a, rows[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(drawer.isShown());
            if (screens[i] != null) {
                assertStarted(screens[i]);
            }
            for (String r : rows) {
                Drawable bg = drawerRow(a, r).getBackground();
                // A row counts as checked when its background is a ColorDrawable of
                // list_default_bg; after each tap only the tapped row may be checked.
                boolean checked = bg instanceof ColorDrawable
                        && ((ColorDrawable) bg).getColor() == a.getColor(R.color.list_default_bg);
                assertEquals(r + " checked after tapping " + rows[i], r.equals(rows[i]), checked);
            }
            if (i == 0) {
                List<String> shown = texts(a.findViewById(R.id.content_frame), new ArrayList<>());
                assertTrue(shown.toString(), shown.contains(a.getString(R.string.device_model, Build.MODEL)));
                assertTrue(shown.toString(),
                        shown.contains(a.getString(R.string.device_android_version, Build.VERSION.RELEASE)));
                // 32.00 GB total and 8.00 GB available are the storage figures the booted phone
                // reports.
                assertTrue(shown.toString(), shown.contains(a.getString(R.string.device_storage_total, "32.00 GB")));
                assertTrue(shown.toString(), shown.contains(a.getString(R.string.device_storage_available, "8.00 GB")));
            }
        }
        // Home shows the pager again and starts nothing
        assertTrue(shownView(a.findViewById(R.id.content_frame), ViewPager.class));
        // The home row starts nothing, and the earlier starts were each consumed by assertStarted,
        // so nothing is left.
        assertNull(nextStarted());
    }

    @Test
    public void backLeavesInfosThenToastsAndASecondPressExits() {
        HomeActivity a = launch();
        openDrawer(a);
        drawerRow(a, a.getString(R.string.infos)).performClick();
        ShadowLooper.idleMainLooper();
        // The infos page replaces the pager in the content frame.
        assertFalse(shownView(a.findViewById(R.id.content_frame), ViewPager.class));
        pressBack(a);
        // back from another page shows the pager again, without the exit toast
        assertTrue(shownView(a.findViewById(R.id.content_frame), ViewPager.class));
        // The first back only returns to the pager, so no toast has been shown yet.
        assertNull(ShadowToast.getLatestToast());
        pressBack(a);
        // Back on the pager shows the exit toast and keeps the activity; the next press finishes
        // it.
        assertEquals(a.getString(R.string.press_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        pressBack(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backFromAPageOnTheBackStackShowsThePagerWhoseTabsAndFileBackWork() {
        // The Docs folder is made before launch so that the file list shows it.
        new File(root, "Docs").mkdirs();
        HomeActivity a = launch();
        // The final argument puts the page on the back stack, so one back press pops it instead of
        // reaching the exit toast.
        a.showFragment(DeviceInfoFragment.class, null, DeviceInfoFragment.class.getName(), true);
        ShadowLooper.idleMainLooper();
        pressBack(a);
        // one press leaves just that page; the pager comes back with both tabs
        assertFalse(a.isFinishing());
        // The tabs view yields two texts, one per tab.
        assertEquals(2, texts(a.findViewById(R.id.tabs), new ArrayList<>()).size());
        // on the file tab back goes up from a folder
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ListView files = (ListView) a.findViewById(R.id.select_file_lv);
        // Only rows laid out on screen are checked; the one whose texts include Docs is clicked.
        for (int i = 0; i < files.getChildCount(); i++) {
            if (texts(files.getChildAt(i), new ArrayList<>()).contains("Docs")) {
                files.performItemClick(files.getChildAt(i), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        TextView folder = (TextView) a.findViewById(R.id.detail_label);
        // detail_label shows the current folder's absolute path; back moves it up to the root and
        // shows no exit toast.
        assertEquals(new File(root, "Docs").getAbsolutePath(), folder.getText().toString());
        pressBack(a);
        assertEquals(root.getAbsolutePath(), folder.getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void homeTilesStartTheirActivities() throws Exception {
        HomeActivity a = launch();
        ViewGroup first = (ViewGroup) a.findViewById(R.id.home_menu_first);
        ViewGroup second = (ViewGroup) a.findViewById(R.id.home_menu_second);
        // The tiles appear after launch, so this waits for three in each menu row.
        waitFor("menu", () -> first.getChildCount() == 3 && second.getChildCount() == 3);
        Object[][] tiles = {{first, 0, R.string.home_image, ImageHomeActivity.class},
                {first, 1, R.string.home_music, MusicActivity.class},
                {first, 2, R.string.home_video, VideoActivity.class},
                {second, 0, R.string.home_apps, AppManagerActivity.class},
                {second, 1, R.string.home_document, DocumentActivity.class},
                {second, 2, R.string.apps_recycle, RecycleBinActivity.class}};
        for (Object[] t : tiles) {
            // Each tiles entry holds the menu row, the child index, the title string and the
            // activity the tap must start.
            View tile = ((ViewGroup) t[0]).getChildAt((Integer) t[1]);
            assertEquals(a.getString((Integer) t[2]), ((TextView) tile.findViewById(R.id.menu_title)).getText().toString());
            tile.performClick();
            assertStarted((Class<?>) t[3]);
        }
    }

    @Test
    public void latestImagesRowShowsTheThreeNewestAndOpensTheViewer() throws Exception {
        File camera = new File(root, "DCIM/Camera");
        // Truncated to whole seconds, e.g. 1234567 ms becomes 1234000, so no file time has a
        // sub-second part.
        long now = System.currentTimeMillis() / 1000 * 1000;
        String[] paths = new String[4];
        for (int i = 0; i < 4; i++) {
            // IMG_i is 4 - i minutes old, so IMG_3 is newest and IMG_0 oldest; sizes run from 100
            // to 103 bytes.
            paths[i] = file(camera, "IMG_" + i + ".jpg", 100 + i, now - (4 - i) * 60000L).getPath();
        }
        HomeActivity a = launch();
        ViewGroup latest = (ViewGroup) a.findViewById(R.id.latest_layout);
        waitFor("latest images", () -> latest.getChildCount() > 0);
        int[] slots = {R.id.home_image_1, R.id.home_image_2, R.id.home_image_3};
        for (int i = 0; i < 3; i++) {
            ImageView slot = (ImageView) latest.findViewById(slots[i]);
            // Slot i must show paths[3 - i]: slot 0 holds IMG_3 and slot 2 IMG_1, while IMG_0, the
            // fourth, is left out.
            assertEquals("newest first", paths[3 - i], ((ImageItem) slot.getTag()).filePath);
        }
        // The second slot holds IMG_2, so the viewer gets paths[2] and a type_source_from of 3.
        latest.findViewById(R.id.home_image_2).performClick();
        Intent viewer = nextStarted();
        assertEquals(ImagesViewPageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(paths[2], viewer.getStringExtra("IMAGE_URL"));
        assertEquals(3, viewer.getIntExtra("type_source_from", 0));
        // the header opens the image screen on its "all photos" page
        a.findViewById(R.id.latest_dec_layout).performClick();
        Intent all = nextStarted();
        assertEquals(ImageHomeActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(1, all.getIntExtra("image_fragment_position", 0));
    }

    @Test
    public void storageBlockShowsUsedOfTotalAndOpensStorageDuplicateCardOpensDuplicates() throws Exception {
        HomeActivity a = launch();
        // Phone: 32 GB, a quarter of it free
        assertEquals(a.getString(R.string.total_available, "24.00 GB", "32.00 GB"),
                ((TextView) a.findViewById(R.id.memory_storage)).getText().toString());
        // The bar shows the used share: 24 of 32 GB is 75.
        assertEquals(75, ((ProgressBar) a.findViewById(R.id.memory_probar)).getProgress());
        a.findViewById(R.id.storage_layout).performClick();
        assertStarted(StorageActivity.class);
        a.findViewById(R.id.home_duplicate_layout).performClick();
        assertStarted(DuplimageActivity.class);
        // with no image on the phone the header has nothing to open
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.latest_dec_layout).performClick();
        assertNull(nextStarted());
    }
}
