package com.pelvaro.filemanager.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvaro.filemanager.R;
import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.main.HomeActivity;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The file browser on real files in external storage: browsing, file operations and back, in
 * FileActivity started with a plain intent, and on the file tab of HomeActivity started from the
 * launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {

    private File root;

    @Before
    public void setUp() {
        // Phone.boot hands back the folder every test writes into and whose absolute path the
        // label shows at the top level.
        root = Phone.boot();
        // a phone used by touch: no view holds the key focus (else the focused tab strip takes
        // the first back key to move the focus)
        new Instrumentation().setInTouchMode(true);
    }

    // ---- helpers: start the screen, read and click the list, find dialogs ----

    static FileActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, and visible attaches the window, so the list is
        // laid out before the first row lookup.
        FileActivity a = Robolectric.buildActivity(FileActivity.class, new Intent(app, FileActivity.class))
                .setup().visible().get();
        settle();
        return a;
    }

    /** Runs what the main looper has due, including the next layout pass. */
    static void settle() {
        // Advancing the paused main looper by 50 ms also runs posted work and delayed callbacks
        // falling in that window, which is why every helper that acts ends with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // Files.write replaces any earlier content, so a test can reuse a path and read back
        // exactly the text it wrote.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.select_file_lv);
    }

    /** The names the list shows, in order. */
    static List<String> shown(Activity a) {
        ListAdapter adapter = list(a).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so names are read even for
            // rows scrolled out of sight, not only from the list's children.
            View row = adapter.getView(i, null, list(a));
            names.add(((TextView) row.findViewById(R.id.file_item_name)).getText().toString());
        }
        return names;
    }

    static int position(Activity a, String name) {
        int pos = shown(a).indexOf(name);
        // The message carries the whole shown list, so a failure says what was there instead of
        // the missing name.
        assertTrue(name + " not in " + shown(a), pos >= 0);
        return pos;
    }

    /** The row as the list shows it (laid out), so its clicks reach the list's adapter. */
    static View row(Activity a, String name) {
        ListView lv = list(a);
        int pos = position(a, name);
        // Scrolling the list to the row makes it a laid-out child; getChildAt counts from the
        // first visible row, hence the subtraction below.
        lv.setSelection(pos);
        settle();
        View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        assertNotNull("row " + name, v);
        return v;
    }

    static void tap(Activity a, String name) {
        ListView lv = list(a);
        int pos = position(a, name);
        // The click goes through the list with the laid-out row, its position and id, as a real
        // tap does, so the activity's item listener runs.
        lv.performItemClick(row(a, name), pos, lv.getAdapter().getItemId(pos));
        settle();
    }

    static void select(Activity a, String name) {
        // Selecting uses the row's own select control rather than an item click, which would open
        // the entry instead.
        row(a, name).findViewById(R.id.file_item_select).performClick();
        settle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    static String label(Activity a) {
        return ((TextView) a.findViewById(R.id.detail_label)).getText().toString();
    }

    static void pressBack(Activity a) {
        // A back press needs both the down and the up event; the key is handled on the pair.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Opens the selection bar's "more" menu and clicks one of its buttons. */
    static void moreMenu(Activity a, int button) {
        click(a, R.id.hidden_overflow);
        // The overflow button opens a PopupWindow, not a Dialog, so it is fetched from the
        // application shadow's latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(button).performClick();
        settle();
        // Every menu button is expected to close the menu as part of its click.
        assertFalse(menu.isShowing());
    }

    static Dialog dialog() {
        // Each check that uses this helper also asserts the newest dialog is showing, so a dialog
        // already dismissed fails here instead of later.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    static void typeAndOk(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.dialog_name)).setText(text);
        d.findViewById(R.id.dialog_ok).performClick();
        settle();
    }

    // ---- one test a job ----

    @Test
    public void browseFileTabOfHomeEntersFolderAndBackGoesUp() throws IOException {
        write(new File(root, "Docs/b.txt"), "b");
        write(new File(root, "Docs/a.pdf"), "a");
        write(new File(root, "Docs/c.txt"), "c");
        new File(root, "Docs/Zeta").mkdirs();
        new File(root, "Docs/alpha").mkdirs();
        // A launcher intent starts HomeActivity as the home screen would, unlike launch, which
        // starts FileActivity directly.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, intent).setup().visible().get();
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        settle();
        assertTrue(shown(a).contains("Docs"));

        tap(a, "Docs");
        // folders first, each part by extension then name (sort type 2)
        assertEquals(Arrays.asList("alpha", "Zeta", "a.pdf", "b.txt", "c.txt"), shown(a));
        assertEquals(new File(root, "Docs").getAbsolutePath(), label(a));

        // back first leaves the selection, then goes up a folder
        select(a, "b.txt");
        pressBack(a);
        assertEquals(View.GONE, a.findViewById(R.id.hidden_layout).getVisibility());
        assertEquals(new File(root, "Docs").getAbsolutePath(), label(a));
        pressBack(a);
        assertEquals(root.getAbsolutePath(), label(a));
        assertTrue(shown(a).contains("Docs"));
        // Backing out of the top folder here must not close the home screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void fileActivityBackGoesUpOneFolder() {
        new File(root, "A/B").mkdirs();
        FileActivity a = launch();
        tap(a, "A");
        tap(a, "B");
        assertEquals(new File(root, "A/B").getAbsolutePath(), label(a));
        pressBack(a);
        assertEquals(new File(root, "A").getAbsolutePath(), label(a));
        // Going up reloads the parent's list, so only B remains shown in A.
        assertEquals(Arrays.asList("B"), shown(a));
        pressBack(a);
        assertTrue(shown(a).contains("A"));
        assertFalse(a.isFinishing());
        // at the storage root back closes the screen
        pressBack(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void openTxtSendsViewIntentWithTextPlain() throws IOException {
        File note = write(new File(root, "note.txt"), "hello");
        FileActivity a = launch();
        tap(a, "note.txt");
        // Robolectric records started intents instead of running them, so the open action is read
        // back here.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(Uri.fromFile(note), sent.getData());
    }

    @Test
    public void openMp4AsVideoAndTxtWithoutPlainTextViewerGoesToTextViewersWithTheFile() throws Exception {
        write(new File(root, "clip.mp4"), "v");
        File note = write(new File(root, "note.txt"), "hello");
        FileActivity a = launch();
        tap(a, "clip.mp4");
        // The mp4 is opened with the general video type rather than an exact one.
        assertEquals("video/*", shadowOf(a).getNextStartedActivity().getType());

        // no text viewer at all: a toast, the screen stays
        shadowOf(a.getApplication()).checkActivities(true);
        tap(a, "note.txt");
        assertEquals("Sorry, couldn't find anything to open note.txt", ShadowToast.getTextOfLatestToast());
        // a viewer of another text type gets the file
        ComponentName viewer = new ComponentName("viewer.app", "viewer.app.Main");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter markdown = new IntentFilter(Intent.ACTION_VIEW, "text/markdown");
        markdown.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(viewer, markdown);
        tap(a, "note.txt");
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("text/*", sent.getType());
        assertEquals(Uri.fromFile(note), sent.getData());
    }

    @Test
    public void backStopsAtTheCardRootOpenedFromTheStorageMenu() throws Exception {
        // a phone with a removable card: the app's second files folder lies on it
        File card = ShadowEnvironment.addExternalDir("card");
        File cardFiles = new File(card, "Android/data/app/files");
        cardFiles.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(cardFiles, true);
        ShadowEnvironment.setExternalStorageState(cardFiles, Environment.MEDIA_MOUNTED);
        // The static appContext is swapped for a wrapper so that code reading it sees two external
        // files dirs, the second on the card.
        Field appContext = LeafApplication.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        Context app = RuntimeEnvironment.getApplication();
        appContext.set(null, new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{app.getExternalFilesDir(type), cardFiles};
            }
        });
        new File(card, "Photos").mkdirs();
        FileActivity a = launch();
        click(a, R.id.iv_popu);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.file_select_popu_lv);
        // Entry 1 of the storage menu is the card, since entry 0 is the app's primary storage.
        menu.performItemClick(null, 1, 1);
        settle();
        tap(a, "Photos");
        pressBack(a);
        // Back from Photos stops at the card's root, not at the files folder under it; one more
        // back then closes the screen.
        assertEquals(card.getAbsolutePath(), label(a));
        pressBack(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void newFolderDialogCreatesFolder() {
        FileActivity a = launch();
        click(a, R.id.file_creation_floating);
        Dialog d = dialog();
        // Tapping the folder row switches the dialog from its default, a new file, to a folder,
        // shown by the selected state.
        d.findViewById(R.id.dialog_folder_layout).performClick();
        assertTrue(d.findViewById(R.id.dialog_folder).isSelected());
        typeAndOk(d, "Projects");
        assertTrue(new File(root, "Projects").isDirectory());
        assertTrue(shown(a).contains("Projects"));
        assertFalse(d.isShowing());
    }

    @Test
    public void renameSelectedFile() throws IOException {
        write(new File(root, "old.txt"), "x");
        FileActivity a = launch();
        select(a, "old.txt");
        moreMenu(a, R.id.pop_rename);
        Dialog d = dialog();
        // The rename field starts filled with the current name.
        assertEquals("old.txt", ((EditText) d.findViewById(R.id.dialog_name)).getText().toString());
        typeAndOk(d, "new.txt");
        assertFalse(new File(root, "old.txt").exists());
        assertEquals("x", read(new File(root, "new.txt")));
        assertTrue(shown(a).contains("new.txt"));
        assertFalse(shown(a).contains("old.txt"));
        // the list leaves selection, as after a delete
        assertEquals(View.GONE, a.findViewById(R.id.hidden_layout).getVisibility());
    }

    @Test
    public void copyThenPasteIntoAnotherFolder() throws IOException {
        write(new File(root, "Src/photo.txt"), "data");
        new File(root, "Dst").mkdirs();
        FileActivity a = launch();
        tap(a, "Src");
        select(a, "photo.txt");
        assertEquals(View.VISIBLE, a.findViewById(R.id.hidden_layout).getVisibility());
        // Copy swaps the selection bar for the paste bar; nothing is written until
        // operation_action is clicked.
        click(a, R.id.hidden_copy);
        assertEquals(View.VISIBLE, a.findViewById(R.id.operation_copy_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.hidden_layout).getVisibility());

        // Back from Src goes up to the root, and the pending copy survives the folder change.
        pressBack(a);
        tap(a, "Dst");
        click(a, R.id.operation_action);
        assertEquals("data", read(new File(root, "Dst/photo.txt")));
        // A copy leaves the source in place; the paste bar then closes.
        assertTrue(new File(root, "Src/photo.txt").exists());
        assertEquals(Arrays.asList("photo.txt"), shown(a));
        assertEquals(View.GONE, a.findViewById(R.id.operation_copy_layout).getVisibility());
    }

    @Test
    public void deleteSelectedFileAndFolder() throws IOException {
        write(new File(root, "gone.txt"), "x");
        write(new File(root, "Old/deep/z.txt"), "z");
        write(new File(root, "kept.txt"), "y");
        FileActivity a = launch();
        select(a, "gone.txt");
        select(a, "Old");
        // The files are gone as soon as the looper has run, with no confirmation step in between,
        // and the non-empty folder is removed with its contents.
        click(a, R.id.hidden_delete);
        assertFalse(new File(root, "gone.txt").exists());
        assertFalse(new File(root, "Old").exists());
        assertTrue(new File(root, "kept.txt").exists());
        assertEquals(Arrays.asList("kept.txt"), shown(a));
        assertEquals(View.GONE, a.findViewById(R.id.hidden_layout).getVisibility());
    }

    @Test
    public void extractZipHere() throws IOException {
        File zip = new File(root, "Box/pack.zip");
        zip.getParentFile().mkdirs();
        // Closing the stream writes the zip's central directory; the archive can't be read until
        // then.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("top.txt"));
            out.write("top".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("inner/deep.txt"));
            out.write("deep".getBytes(StandardCharsets.UTF_8));
        }
        FileActivity a = launch();
        tap(a, "Box");
        tap(a, "pack.zip");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Extract", shadowOf(d).getTitle().toString());
        // Item 0 of the Extract dialog unpacks into the zip's own folder, keeping the inner folder
        // path.
        shadowOf(d).clickOnItem(0);
        settle();
        assertEquals("top", read(new File(root, "Box/top.txt")));
        assertEquals("deep", read(new File(root, "Box/inner/deep.txt")));
        // Folders come first, then files by extension: txt sorts before zip.
        assertEquals(Arrays.asList("inner", "top.txt", "pack.zip"), shown(a));
    }

    @Test
    public void detailsShowMd5OfFile() throws IOException {
        write(new File(root, "hello.txt"), "hello");
        FileActivity a = launch();
        select(a, "hello.txt");
        moreMenu(a, R.id.pop_detail);
        Dialog d = dialog();
        // The MD5 hex digest of the five bytes written.
        assertEquals("5d41402abc4b2a76b9719d911017c592", ((TextView) d.findViewById(R.id.dialog_md5)).getText().toString());
        assertEquals("hello.txt", ((TextView) d.findViewById(R.id.dialog_name)).getText().toString());
        assertEquals(new File(root, "hello.txt").getAbsolutePath(), ((TextView) d.findViewById(R.id.dialog_path)).getText().toString());
        assertEquals(android.text.format.Formatter.formatFileSize(a, 5), ((TextView) d.findViewById(R.id.dialog_size)).getText().toString());
        // The permission field lists the read, write and execute rights of the file, a dash for
        // each one missing.
        assertEquals("-rw-", ((TextView) d.findViewById(R.id.dialog_permission)).getText().toString());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void pasteRefusesFolderIntoItselfKeepsSourceOnSameFolderAndMoveRemovesSource() throws IOException {
        write(new File(root, "Box/sub/inner.txt"), "in");
        new File(root, "Dst").mkdirs();
        new File(root, "Keep").mkdirs();
        FileActivity a = launch();

        // a folder pasted into itself: refused
        select(a, "Box");
        click(a, R.id.hidden_copy);
        tap(a, "Box");
        click(a, R.id.operation_action);
        assertEquals(Arrays.asList("sub"), shown(a));
        assertFalse(new File(root, "Box/Box").exists());
        assertEquals(View.GONE, a.findViewById(R.id.operation_copy_layout).getVisibility());
        pressBack(a);

        // a folder is copied with all it holds
        select(a, "Box");
        click(a, R.id.hidden_copy);
        tap(a, "Dst");
        click(a, R.id.operation_action);
        assertEquals("in", read(new File(root, "Dst/Box/sub/inner.txt")));
        assertTrue(new File(root, "Box/sub/inner.txt").exists());
        pressBack(a);

        // moved into the folder it is in: nothing is lost
        select(a, "Box");
        // The move is pasted in the folder Box already lives in, so source and target are the same
        // path and the files must survive.
        click(a, R.id.hidden_move);
        click(a, R.id.operation_action);
        assertEquals("in", read(new File(root, "Box/sub/inner.txt")));

        // cancel drops the waiting move
        select(a, "Box");
        click(a, R.id.hidden_move);
        // Cancel closes the paste bar and leaves the files untouched.
        click(a, R.id.operation_cancel);
        assertEquals(View.GONE, a.findViewById(R.id.operation_copy_layout).getVisibility());
        assertTrue(new File(root, "Box/sub/inner.txt").exists());

        // a move removes the source
        select(a, "Box");
        click(a, R.id.hidden_move);
        tap(a, "Keep");
        click(a, R.id.operation_action);
        assertEquals("in", read(new File(root, "Keep/Box/sub/inner.txt")));
        assertFalse(new File(root, "Box").exists());
        pressBack(a);
        assertFalse(shown(a).contains("Box"));
    }

    @Test
    public void newFileAndRenameNeverOverwriteAnExistingEntry() throws IOException {
        write(new File(root, "a.txt"), "A");
        write(new File(root, "b.txt"), "B");
        FileActivity a = launch();

        // new file (the dialog's default type) makes an empty file
        click(a, R.id.file_creation_floating);
        typeAndOk(dialog(), "empty.log");
        assertTrue(new File(root, "empty.log").isFile());
        // A new file is created empty, length 0.
        assertEquals(0, new File(root, "empty.log").length());
        assertTrue(shown(a).contains("empty.log"));

        // a new file named like an existing one leaves it as it was
        click(a, R.id.file_creation_floating);
        typeAndOk(dialog(), "a.txt");
        // Creating a file with an existing name leaves its content as it was.
        assertEquals("A", read(new File(root, "a.txt")));

        // rename onto an existing name is refused
        select(a, "a.txt");
        moreMenu(a, R.id.pop_rename);
        typeAndOk(dialog(), "b.txt");
        assertEquals("A", read(new File(root, "a.txt")));
        assertEquals("B", read(new File(root, "b.txt")));
    }

    @Test
    public void detailsOfSeveralCountFilesAndFoldersAndTotalSize() throws IOException {
        write(new File(root, "one.txt"), "123");
        write(new File(root, "Dir/x.txt"), "12345");
        write(new File(root, "Dir/deep/y.txt"), "1234567");
        FileActivity a = launch();
        select(a, "one.txt");
        select(a, "Dir");
        click(a, R.id.hidden_overflow);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // rename is offered for one entry only
        assertEquals(View.GONE, menu.findViewById(R.id.rename_layout).getVisibility());
        menu.findViewById(R.id.pop_detail).performClick();
        settle();
        Dialog d = dialog();
        // Top-level entries are counted: one.txt as a file and Dir as a folder, even though Dir
        // holds two more files.
        assertEquals(a.getString(R.string.files_colon, "1") + "," + a.getString(R.string.folders_colon, "1"),
                ((TextView) d.findViewById(R.id.dialog_number)).getText().toString());
        // The size adds every file below the selection: 3 + 5 + 7 = 15 bytes.
        assertEquals(android.text.format.Formatter.formatFileSize(a, 15),
                ((TextView) d.findViewById(R.id.dialog_size)).getText().toString());
    }

    @Test
    public void shareSendsOneFileOrSeveral() throws IOException {
        File one = write(new File(root, "one.txt"), "1");
        write(new File(root, "two.txt"), "2");
        write(new File(root, "doc.pdf"), "%PDF");
        FileActivity a = launch();
        select(a, "one.txt");
        click(a, R.id.hidden_share);
        // Share starts a chooser; the actual send intent is its EXTRA_INTENT.
        Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(one), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // one.txt stays selected after sharing, so adding two.txt makes two files and a multiple
        // send.
        select(a, "two.txt");
        click(a, R.id.hidden_share);
        sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // a pdf is offered to the apps that take pdfs
        pressBack(a);
        select(a, "doc.pdf");
        click(a, R.id.hidden_share);
        sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A lone pdf is sent with its own type, not a general one.
        assertEquals("application/pdf", sent.getType());
    }
}
