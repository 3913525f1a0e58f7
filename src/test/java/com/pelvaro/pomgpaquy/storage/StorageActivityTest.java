/*
 * Fills the storage root from Phone.boot() with zero-filled files of known sizes and opens
 * StorageActivity. It then checks the per-category sizes, the free and used figures, the
 * storage-management button, and the ring's angles after a page on the back stack is popped. The
 * figures arrive on the main looper after the activity is shown, so each round of checks first
 * waits through waitForOther.
 */
package com.pelvaro.pomgpaquy.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelvaro.filemanager.file.FileManagerActivity;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.device.DeviceInfoFragment;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {

    private File root;

    @Before
    public void setUp() {
        root = Phone.boot();
    }

    /**
     * Creates any missing parent folders, then writes size zero bytes, so only the file's length
     * counts toward its category.
     */
    private void write(String path, int size) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }

    private static String text(StorageActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 5 s, sleeping 10 ms and idling the main looper so posted results get
     * delivered. A filled "other" text is taken as the sign that the figures are in place; on
     * timeout the loop simply ends and the asserts below report it.
     */
    private static void waitForOther(StorageActivity a) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (text(a, R.id.storage_other).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void showsTheSizesOfTheFilesOnStorageAndOpensStorageManagement() throws Exception {
        write("DCIM/Camera/IMG_1.jpg", 3000);
        write("Movies/clip.mp4", 5000);
        write("Music/song.mp3", 7000);
        write("Documents/report.pdf", 11000);
        write("Documents/notes.txt", 1000);
        // only pdf, txt, doc, xml and html count as documents
        write("Documents/sheet.xlsx", 900);

        StorageActivity a = Robolectric.buildActivity(StorageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StorageActivity.class)).setup().visible().get();
        waitForOther(a);

        // Base-1024 sizes with two decimals: 3000/1024 = 2.93, 5000/1024 = 4.88 and 7000/1024 =
        // 6.84. Documents are 11000 + 1000 = 12000 bytes, which is 11.72 KB, with the 900-byte
        // xlsx left out.
        assertEquals("2.93 KB", text(a, R.id.storage_image));
        assertEquals("4.88 KB", text(a, R.id.storage_video));
        assertEquals("6.84 KB", text(a, R.id.storage_music));
        assertEquals("11.72 KB", text(a, R.id.storage_document));
        assertEquals("0 B", text(a, R.id.storage_apk));
        // Phone: 32 GB, a quarter of it free; "other" is the rest of the used space
        assertEquals("8.00 GB", text(a, R.id.storage_available));
        assertEquals("25", text(a, R.id.storage_percent));
        assertEquals(a.getString(R.string.total_available, "8.00 GB", "32.00 GB"), text(a, R.id.storage_per_dec));
        assertEquals("24.00 GB", text(a, R.id.storage_other));

        // Robolectric records the started intent instead of launching it, so the next started
        // activity names the target.
        a.findViewById(R.id.storage_management).performClick();
        assertEquals(FileManagerActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // back from a page on the back stack measures again; the ring still sums to 360: a quarter free
        a.showFragment(DeviceInfoFragment.class, null, DeviceInfoFragment.class.getName(), true);
        a.getFragmentManager().executePendingTransactions();
        a.getFragmentManager().popBackStackImmediate();
        waitForOther(a);
        // The six zero angles fit entries of a few KB or nothing against 32 GB, far under one
        // degree each. 24 GB used and 8 GB free give 270 and 90. The values are read from the
        // view's private angles field.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 270, 90),
                ReflectionHelpers.getField(a.findViewById(R.id.storage_circle), "angles"));
    }
}
