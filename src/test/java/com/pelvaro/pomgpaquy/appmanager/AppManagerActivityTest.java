/*
 * Drives AppManagerActivity under Robolectric through its installed-apps page and its apk-files
 * page. install fakes packages with ShadowPackageManager, and each package is backed by a real
 * file whose length is the app size. writeApk builds apk files byte by byte, so the screen's own
 * parser reads them. Lists fill in asynchronously, so every check of loaded data goes through
 * waitFor, which advances the main looper until a condition holds; row and click then work on the
 * rows actually laid out. Launch, uninstall and install requests are checked by reading started
 * intents back from the shadow application.
 */
package com.pelvaro.pomgpaquy.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.appmanager.apk.ApkInfo;
import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.databases.myapps.AppsContentProvider;
import com.pelvaro.pomgpaquy.device.DeviceInfoFragment;
import com.pelvaro.pomgpaquy.run.Phone;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    private Application app;
    /**
     * Directory from Phone.boot; the apk tests write their files in its subfolders, such as
     * Download and Backup.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = Phone.boot();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Installs an app with a launcher activity; its apk (sourceDir) is a real file of the given size.
     */
    static void install(String pkg, String label, int versionCode, long size, boolean system) throws Exception {
        // The apk goes under the data directory at app/<pkg>/base.apk, and setLength makes a file
        // of exactly size bytes without writing them, so the shown size and the occupied total can
        // be compared with these numbers.
        File apk = new File(Environment.getDataDirectory(), "app/" + pkg + "/base.apk");
        apk.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // versionName is derived from the code: versionCode 3 gives "1.3", which the detail dialog
        // later shows.
        info.versionName = "1." + versionCode;
        info.versionCode = versionCode;
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        // Only FLAG_SYSTEM marks a system app, and the apps test expects such a package (Clock) to
        // be left out of the list.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // A launcher entry needs both the activity and an ACTION_MAIN plus CATEGORY_LAUNCHER
        // filter; Open in the detail dialog is expected to start exactly this component.
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Runs the UI thread's due work (and a frame) until done, for at most 5 s. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is real wall-clock time, while idleFor advances the main looper's clock by
        // 20 ms each pass and runs the posted work that falls due.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after an idle pass, so a condition that is already
            // true still costs one pass.
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The short real sleep lets background threads make progress between passes.
            Thread.sleep(10);
        }
    }

    /**
     * A missing view, or one that is not a TextView, throws here instead of returning.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The shown row whose R.id.app_title reads title. */
    static View row(ListView list, String title) {
        // Only children attached to the ListView are searched, so the row must be laid out; tests
        // wait for the expected child count before calling this.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            View t = v.findViewById(R.id.app_title);
            if (t instanceof TextView && title.equals(((TextView) t).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static void click(ListView list, View row) {
        // The adapter position comes from the view itself, so header views are counted in, and the
        // item id is read at that same position, as a real tap passes them.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static AppManagerActivity start() {
        // setup() runs the activity up to resumed, and visible() attaches its window so the lists
        // get measured and laid out.
        return Robolectric.buildActivity(AppManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity.class)).setup().visible().get();
    }

    /** Labels of the list's rows (after its header views). */
    static List<String> labels(ListView list) {
        List<String> out = new ArrayList<>();
        // Items are read from the adapter, not from laid-out rows, so off-screen rows count too;
        // every item after the headers must be an ApkInfo, the apk list's group headers included.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            out.add(((ApkInfo) list.getAdapter().getItem(i)).label);
        }
        return out;
    }

    /**
     * Writes a real, unsigned apk: a zip holding the binary AndroidManifest.xml with the package,
     * android:versionCode, android:versionName and a literal android:label on application.
     */
    static File writeApk(File file, String pkg, int versionCode, String versionName, String label) throws IOException {
        // Tags and attributes below refer to strings by index: 3 and 4 are the namespace prefix
        // and URI, 5 the package attribute name, 6 and 7 the element names, and 8 to 10 the
        // package, versionName and label values.
        String[] s = {"versionCode", "versionName", "label", "android",
                "http://schemas.android.com/apk/res/android", "package", "manifest", "application",
                pkg, versionName, label};
        // Everything is written little-endian into one 4096-byte buffer; content past that size
        // makes put throw BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        // The document's total size is written as 0 here and patched once the end is known.
        b.putShort((short) 0x0003).putShort((short) 8).putInt(0);
        // string pool (UTF-16); the first three are the attribute names of the resource map
        int pool = b.position();
        // The pool header is 28 bytes, and string data starts after it and one 4-byte offset per
        // string: with 11 strings, 28 + 44 = 72. The pool's own size is left 0 and patched after
        // padding.
        b.putShort((short) 0x0001).putShort((short) 28).putInt(0).putInt(s.length).putInt(0).putInt(0)
                .putInt(28 + 4 * s.length).putInt(0);
        int offset = 0;
        for (String x : s) {
            b.putInt(offset);
            // Each entry takes a 2-byte length, two bytes per char and a 2-byte terminator, so
            // offsets grow by 4 + 2 * length: "versionCode" has 11 chars, takes 26 bytes, and the
            // next string starts at 26.
            offset += 4 + 2 * x.length();
        }
        for (String x : s) {
            b.putShort((short) x.length());
            for (char c : x.toCharArray()) {
                b.putChar(c);
            }
            b.putShort((short) 0);
        }
        // The pool is padded to a multiple of 4 so later chunks start aligned, and the padding is
        // counted in the size patched next.
        while (b.position() % 4 != 0) {
            b.put((byte) 0);
        }
        b.putInt(pool + 4, b.position() - pool);
        // The resource map has an 8-byte header and 20 bytes in all, then one id for each of
        // strings 0 to 2, in that order.
        b.putShort((short) 0x0180).putShort((short) 8).putInt(20).putInt(0x0101021b).putInt(0x0101021c)
                .putInt(0x01010001);
        // Binds prefix string 3 to URI string 4; the chunk written after the end tags closes it
        // with the same indexes.
        b.putShort((short) 0x0100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(3).putInt(4);
        // attributes {namespace, name, raw string, type, data}: ids ascending, then package
        startTag(b, 6, new int[][]{{4, 0, -1, 0x10, versionCode}, {4, 1, 9, 0x03, 9}, {-1, 5, 8, 0x03, 8}});
        startTag(b, 7, new int[][]{{4, 2, 10, 0x03, 10}});
        // Closes application (7) before manifest (6), the reverse of the order they were opened.
        for (int name : new int[]{7, 6}) {
            b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(name);
        }
        b.putShort((short) 0x0101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(3).putInt(4);
        b.putInt(4, b.position());
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // Only the written part of the buffer, up to position(), goes into the zip entry, and
            // the zip holds nothing else, so it has no signature.
            zip.write(b.array(), 0, b.position());
            zip.closeEntry();
        }
        return file;
    }

    private static void startTag(ByteBuffer b, int name, int[][] attrs) {
        // A start tag is 36 bytes plus 20 bytes per attribute, so manifest, with three attributes,
        // takes 96 bytes; the attribute start and attribute size fields are both 20.
        b.putShort((short) 0x0102).putShort((short) 16).putInt(36 + 20 * attrs.length).putInt(1).putInt(-1)
                .putInt(-1).putInt(name).putShort((short) 20).putShort((short) 20)
                .putShort((short) attrs.length).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        for (int[] a : attrs) {
            // Each attribute is three ints of string indexes, then an 8-byte value: size 8, a zero
            // byte, the type byte a[3] and the data int a[4].
            b.putInt(a[0]).putInt(a[1]).putInt(a[2]).putShort((short) 8).put((byte) 0).put((byte) a[3]).putInt(a[4]);
        }
    }

    @Test
    public void appsTabListsUserAppsWithTotalsThenOpensAndUninstalls() throws Exception {
        install("com.example.notes", "Notes", 3, 3000, false);
        install("com.example.chess", "Chess", 1, 5000, false);
        install("com.android.clock", "Clock", 1, 7000, true);
        Phone.runStartedServices();

        AppManagerActivity a = start();
        assertEquals(a.getString(R.string.home_apps), a.getTitle().toString());
        ListView list = (ListView) a.findViewById(R.id.app_list);
        // the user apps with a launcher: the two above and this app itself
        long total = 3000 + 5000 + new File(app.getApplicationInfo().sourceDir).length();
        // Both the row count and the header text must match, so the header is never read before it
        // reaches 3.
        waitFor("the apps list", () -> labels(list).size() == 3
                && text(list.getRootView(), R.id.head_item)
                .equals(a.getString(R.string.itme_colon, "3")));
        // Compared as sets, so the list's sort order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Notes", "Chess", a.getString(R.string.app_name))),
                new HashSet<>(labels(list)));
        assertEquals(a.getString(R.string.occupied_colon, FormatUtils.formatFileSize(a, total)),
                text(list.getRootView(), R.id.head_occupied));

        // tap -> detail dialog -> Open starts the app's launcher activity
        View notes = row(list, "Notes");
        // The row's size is the 3000-byte file length set by install, formatted by
        // FormatUtils.formatSize.
        assertEquals(FormatUtils.formatSize(3000), text(notes, R.id.app_size));
        click(list, notes);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("Notes", text(detail.getWindow().getDecorView(), R.id.dialog_appname));
        assertEquals(a.getString(R.string.version_colon, "1.3"), text(detail.getWindow().getDecorView(), R.id.dialog_version));
        assertEquals(a.getString(R.string.apk_colon, "com.example.notes"),
                text(detail.getWindow().getDecorView(), R.id.dialog_package));
        detail.findViewById(R.id.dialog_open).performClick();
        assertFalse(detail.isShowing());
        // A one-element array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable; getNextStartedActivity removes each intent it returns.
        Intent[] started = new Intent[1];
        waitFor("the launch intent", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.MainActivity"), started[0].getComponent());

        // the row's Uninstall asks the system to delete that package
        row(list, "Notes").findViewById(R.id.app_uninstall).performClick();
        waitFor("the uninstall intent", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DELETE, started[0].getAction());
        assertEquals("package:com.example.notes", started[0].getDataString());
    }

    @Test
    public void appsListFollowsTheTableWhenTheSyncRunsAgain() throws Exception {
        install("com.example.notes", "Notes", 3, 3000, false);
        install("com.example.chess", "Chess", 1, 5000, false);
        Phone.runStartedServices();
        AppManagerActivity a = start();
        ListView list = (ListView) a.findViewById(R.id.app_list);
        // Waiting for Chess shows the first sync has filled the list before anything is removed.
        waitFor("the apps list", () -> labels(list).contains("Chess"));

        // Chess is uninstalled; the next start syncs the table again while the screen is open
        shadowOf(app.getPackageManager()).deletePackage("com.example.chess");
        LeafApplication.getInstance().helper.startSyncService();
        Phone.runStartedServices();
        // Chess's 5000 bytes drop out of the expected total, while Notes' 3000 and this app's own
        // apk stay in it.
        long total = 3000 + new File(app.getApplicationInfo().sourceDir).length();
        waitFor("the reloaded list", () -> labels(list).size() == 2
                && text(list.getRootView(), R.id.head_occupied)
                .equals(a.getString(R.string.occupied_colon, FormatUtils.formatFileSize(a, total))));
        assertFalse(labels(list).contains("Chess"));
        assertEquals(a.getString(R.string.itme_colon, "2"), text(list.getRootView(), R.id.head_item));
        // every load closed its cursor: only the list's own observer still watches the table
        waitFor("the loads' cursors closed", () -> shadowOf(app.getContentResolver())
                .getContentObservers(AppsContentProvider.getContentUri(app, AppsContentProvider.APPS)).size() == 1);
    }

    @Test
    public void tabsComeBackWhenAPageOnTheBackStackIsPopped() throws Exception {
        AppManagerActivity a = start();
        a.showFragment(DeviceInfoFragment.class, null, DeviceInfoFragment.class.getName(), true);
        // Runs the pending commit at once, so the back stack holds the entry before it is popped.
        a.getFragmentManager().executePendingTransactions();
        // what the phone's back key does (Robolectric's Activity.onBackPressed only finishes)
        a.getFragmentManager().popBackStackImmediate();
        // The first child of the tabs view holds one view per tab, so two children means both tabs
        // are back.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        // Clicking the second tab must still move the pager, which shows the tabs are wired to it
        // again.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void apkFilesTabGroupsInstallsSelectedAndDeletesAfterConfirm() throws Exception {
        install("com.example.notes", "Notes", 3, 3000, false);
        // This apk matches installed Notes at version 3, while Game's package is not installed.
        File notes = writeApk(new File(root, "Download/notes.apk"), "com.example.notes", 3, "1.3", "Notes");
        File game = writeApk(new File(root, "Download/game.apk"), "com.example.game", 7, "2.0", "Game");

        AppManagerActivity a = start();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        assertEquals(a.getString(R.string.apk_manager_apk_files).toUpperCase(), pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1);
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Four items: the installed and not-installed headers, each with one apk under it.
        waitFor("the apk list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList(a.getString(R.string.already_installed) + "( 1 )", "Notes",
                a.getString(R.string.not_installed) + " (1)", "Game"), labels(list));
        assertEquals(a.getString(R.string.version_colon, "2.0"), text(row(list, "Game"), R.id.app_version));

        // select all, install: one installer intent per apk file, none for the headers
        a.findViewById(R.id.batch_check).performClick();
        a.findViewById(R.id.install_all).performClick();
        HashSet<String> installed = new HashSet<>();
        Intent intent;
        // Reads started intents until none is left, and comparing path sets below also shows that
        // no other file was sent.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("application/vnd.android.package-archive", intent.getType());
            installed.add(intent.getData().getPath());
        }
        assertEquals(new HashSet<>(Arrays.asList(notes.getPath(), game.getPath())), installed);

        // keep Notes, delete Game after confirming; the list is scanned again
        waitFor("the rows", () -> list.getChildCount() == 4);
        row(list, "Notes").findViewById(R.id.app_cbcheck).performClick();
        // Unchecking one row clears the select-all state.
        assertFalse(a.findViewById(R.id.batch_check).isSelected());
        a.findViewById(R.id.delete_all).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The tip carries the number of checked files, 1 here, since only Game is still checked.
        assertEquals(a.getString(R.string.tip_delete, 1), text(confirm.getWindow().getDecorView(), R.id.confirm_content));
        assertTrue(game.exists());
        confirm.findViewById(R.id.dialog_delete).performClick();
        assertFalse(game.exists());
        assertTrue(notes.exists());
        waitFor("the rescanned list", () -> labels(list).equals(Arrays.asList(
                a.getString(R.string.already_installed) + "( 1 )", "Notes")));
    }

    @Test
    public void apkScanSkipsBrokenFilesAndMarksNewerVersions() throws Exception {
        // Installed versions are 3 for Notes and 5 for Chess, so the version-4 apk is newer and
        // the version-2 apk is older.
        install("com.example.notes", "Notes", 3, 3000, false);
        install("com.example.chess", "Chess", 5, 5000, false);
        writeApk(new File(root, "Download/notes-1.4.apk"), "com.example.notes", 4, "1.4", "Notes");
        writeApk(new File(root, "Backup/chess-1.2.apk"), "com.example.chess", 2, "1.2", "Chess");
        File broken = new File(root, "Download/broken.apk");
        // A file with the .apk name whose content is not a zip.
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a zip".getBytes());
        }

        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<AppManagerActivity> controller = Robolectric.buildActivity(AppManagerActivity.class,
                new Intent(app, AppManagerActivity.class)).setup().visible();
        AppManagerActivity a = controller.get();
        ListView list = (ListView) a.findViewById(R.id.listview);
        // The apk list is read here without moving the pager to its page.
        waitFor("the apk list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // a newer apk of an installed app counts as installed, an older one as not installed; the
        // broken file is left out
        assertEquals(Arrays.asList(a.getString(R.string.already_installed) + "( 1 )", "Notes",
                a.getString(R.string.not_installed) + " (1)", "Chess"), labels(list));
        waitFor("the rows", () -> list.getChildCount() == 4);
        // The new-version label shows for the installed app whose apk is newer and stays gone for
        // the older one.
        assertEquals(View.VISIBLE, row(list, "Notes").findViewById(R.id.app_new_version).getVisibility());
        assertEquals(View.GONE, row(list, "Chess").findViewById(R.id.app_new_version).getVisibility());
        assertTrue(broken.exists());

        // the phone installs the newer Notes; back on the screen the rescan shows it without the
        // label, in the same row
        row(list, "Notes").findViewById(R.id.app_cbcheck).performClick();
        a.findViewById(R.id.install_all).performClick();
        // The package manager now reports Notes at version 4, the same as the apk.
        install("com.example.notes", "Notes", 4, 3000, false);
        // Pausing and resuming the same activity stands for leaving the screen for the installer
        // and coming back.
        controller.pause().resume();
        // Item 1 is the first row under the installed header; its updateStatus must read 1 and its
        // new-version label must be hidden.
        waitFor("Notes installed, without the label", () -> list.getAdapter().getItem(1) != null
                && ((ApkInfo) list.getAdapter().getItem(1)).updateStatus == 1
                && row(list, "Notes").findViewById(R.id.app_new_version).getVisibility() == View.GONE);

        // delete asks nothing while no row is selected; Cancel keeps the files
        ShadowDialog.reset();
        a.findViewById(R.id.delete_all).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        a.findViewById(R.id.batch_check).performClick();
        // Select-all checks both listed apks, so the tip below counts 2.
        a.findViewById(R.id.delete_all).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertEquals(a.getString(R.string.tip_delete, 2), text(confirm.getWindow().getDecorView(), R.id.confirm_content));
        confirm.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(new File(root, "Download/notes-1.4.apk").exists());
        assertTrue(new File(root, "Backup/chess-1.2.apk").exists());

        // deleting every listed file leaves the empty screen; the unlisted broken file stays
        a.findViewById(R.id.delete_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        assertFalse(new File(root, "Download/notes-1.4.apk").exists());
        assertFalse(new File(root, "Backup/chess-1.2.apk").exists());
        View empty = a.findViewById(R.id.empty_layout);
        // Waited for rather than asserted at once, because the empty layout may appear only after
        // more looper work.
        waitFor("the empty screen", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(broken.exists());
    }
}
