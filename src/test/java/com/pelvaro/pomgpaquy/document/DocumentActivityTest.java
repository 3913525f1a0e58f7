/*
 * Drives DocumentActivity over files written to the booted storage. It lists document files (the
 * pdf and the txt, not the mp3) and opens a tapped one by its MIME type. It re-sorts from a sort
 * dialog, stores that choice in shared preferences, and deletes the files that are selected.
 * waitForList polls the adapter until its items' paths match an expected order, because the list
 * fills asynchronously.
 */
package com.pelvaro.pomgpaquy.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.document.info.DocumentInfo;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    /**
     * Root returned by Phone.boot; every relative path in the test resolves under it.
     */
    private File root;

    @Before
    public void setUp() {
        root = Phone.boot();
    }

    /**
     * Writes a file of exactly the given size under root, creating parent folders first. A string
     * of bytes NUL characters, each replaced by 'x', is ASCII, so its UTF-8 form has one byte per
     * character; 4000 gives a 4000-byte pdf.
     */
    private File write(String path, int bytes) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new String(new char[bytes]).replace('\0', 'x').getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Waits until the list shows the given paths in this order. */
    private static void waitForList(ListView list, String... paths) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Compares the comma-joined paths, so both membership and order must match. On timeout the
        // failure message shows the list as it stood.
        while (!order(list.getAdapter()).equals(String.join(",", paths))) {
            assertTrue("list is " + order(list.getAdapter()), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Joins the path of every adapter item with commas and no trailing comma; an empty adapter
     * gives an empty string.
     */
    private static String order(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((DocumentInfo) adapter.getItem(i)).path);
        }
        return sb.toString();
    }

    @Test
    public void listsDocumentsSortPickReordersAndIsSavedDeleteRemovesFile() throws Exception {
        File pdf = write("Documents/zeta.pdf", 4000);
        File txt = write("Download/alpha.txt", 10);
        write("Music/song.mp3", 10);

        DocumentActivity a = Robolectric.buildActivity(DocumentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.music_list);
        // the saved type (none yet: 0) sorts by type, pdf before text
        waitForList(list, pdf.getPath(), txt.getPath());
        // getView with a null convertView inflates a fresh row for position 0, which the test
        // reads and clicks.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("zeta.pdf", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // a tap opens the pdf as a pdf; with no viewer for it a toast says so
        list.performItemClick(row, 0, 0);
        // With activity checking off, the start is simply recorded, and only its MIME type is
        // checked.
        assertEquals("application/pdf", shadowOf(a).getNextStartedActivity().getType());
        // checkActivities(true) makes Robolectric throw when no activity resolves the intent, as
        // when no pdf viewer is installed. The app handles that and shows the toast asserted
        // below. Checking is turned back off afterwards.
        shadowOf(a.getApplication()).checkActivities(true);
        list.performItemClick(row, 0, 0);
        assertEquals("Sorry, couldn't find anything to open zeta.pdf", ShadowToast.getTextOfLatestToast());
        shadowOf(a.getApplication()).checkActivities(false);

        // sort by name from the toolbar menu
        assertTrue(shadowOf(a).clickMenuItem(R.id.menu_sort));
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_name).performClick();
        waitForList(list, txt.getPath(), pdf.getPath());
        // Choosing name stores 1 under sort_type_file_document in the easyclean preferences. The
        // default of -1 would show that nothing was saved.
        assertEquals(1, a.getSharedPreferences("easyclean", Context.MODE_PRIVATE)
                .getInt("sort_type_file_document", -1));

        // select the pdf and delete it
        list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.operation_layout).getVisibility());
        a.findViewById(R.id.operation_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Runs the deletion queued by the confirm button before the file and the list are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(pdf.exists());
        assertEquals(txt.getPath(), order(list.getAdapter()));
        // With nothing left selected, the operation bar hides again.
        assertEquals(View.GONE, a.findViewById(R.id.operation_layout).getVisibility());
    }
}
