/*
 * Checks that the sync service stores fingerprints of Camera photos in the duplicate-image
 * database, and that the duplicate scan reads those stored fingerprints instead of decoding the
 * files again. Four generated photos cover the cases: two Camera JPEGs that differ only by a small
 * mark, a differently drawn Camera PNG, and a JPEG outside the Camera folder. After the service
 * runs, the Camera files are overwritten with text. A group that still appears can then only come
 * from the stored hashes.
 */
package com.pelvaro.pomgpaquy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pelvaro.pomgpaquy.appmanager.AppManagerActivityTest;
import com.pelvaro.pomgpaquy.databases.duplimage.DuplicateImageDao;
import com.pelvaro.pomgpaquy.duplimage.hash.DupliDataHelper;
import com.pelvaro.pomgpaquy.duplimage.hash.ImageHasher;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;
import com.pelvaro.pomgpaquy.run.Phone;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncServiceProcessTest {

    /** A 240 px photo: white with the left (or top) half black and an optional small grey mark. */
    private static File photo(File file, boolean top, boolean mark, Bitmap.CompressFormat format) throws IOException {
        // GraphicsMode NATIVE on the class makes Robolectric draw real pixels on this 240 x 240
        // bitmap, so the compressed file is a decodable image.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // When top is set, black covers the top 120 rows (240 x 120) instead of the left 120
        // columns (120 x 240).
        canvas.drawRect(0, 0, top ? 240 : 120, top ? 120 : 240, paint);
        if (mark) {
            paint.setColor(Color.GRAY);
            // An 8 x 8 grey square in the lower-right corner. It makes second differ from first in
            // its bytes, while the test still expects the two to group.
            canvas.drawRect(200, 200, 208, 208, paint);
        }
        // Creates the DCIM/Camera or Pictures folder under the booted root; the stream cannot open
        // without it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to the JPEGs; PNG compression ignores the quality value.
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    @Test
    public void syncProcessStoresCameraFingerprintsThatTheDuplicateScanReads() throws Exception {
        File root = Phone.boot();
        File first = photo(new File(root, "DCIM/Camera/IMG_1.jpg"), false, false, Bitmap.CompressFormat.JPEG);
        File second = photo(new File(root, "DCIM/Camera/IMG_2.jpg"), false, true, Bitmap.CompressFormat.JPEG);
        File other = photo(new File(root, "DCIM/Camera/IMG_3.png"), true, false, Bitmap.CompressFormat.PNG);
        File elsewhere = photo(new File(root, "Pictures/IMG_4.jpg"), false, false, Bitmap.CompressFormat.JPEG);

        // the ":sync" process starts SyncServiceProcess, which does its work on its own thread
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SyncServiceProcess.class);
        // create only runs onCreate. onHandleIntent is then called directly on the test thread, so
        // all hashing has finished when it returns and no polling is needed.
        SyncServiceProcess service = Robolectric.buildService(SyncServiceProcess.class, intent).create().get();
        service.onHandleIntent(intent);

        for (File f : new File[]{first, second, other}) {
            // Hashes are keyed by the path after FormatUtils.formatPath, so lookups must format
            // the path the same way.
            String stored = DuplicateImageDao.queryHash(app, FormatUtils.formatPath(f.getPath()));
            assertNotNull(f.getName(), stored);
            // The stored value must equal a fresh computation made on the still-intact file.
            assertEquals(ImageHasher.computeHash(f.getPath()), stored);
        }
        // Pictures/ lies outside the Camera folder, so no hash is stored for it.
        assertNull(DuplicateImageDao.queryHash(app, FormatUtils.formatPath(elsewhere.getPath())));

        // the duplicate scan takes the stored prints: it groups the pictures even once they no
        // longer decode
        for (File f : new File[]{first, second, other}) {
            // Overwrites each Camera file with plain text, so hashing it again would no longer
            // give the stored value; ImageHasherTest expects null for a file that does not decode.
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write("no longer a picture".getBytes());
            }
        }
        // The progress callback is ignored. findDuplicates returns one list of RecycleInfo per
        // group.
        List<List<RecycleInfo>> groups = DupliDataHelper.findDuplicates(DupliDataHelper.queryCameraImages(),
                progress -> { });
        assertEquals(1, groups.size());
        HashSet<String> paths = new HashSet<>();
        for (RecycleInfo info : groups.get(0)) {
            paths.add(info.filePath);
        }
        // IMG_3 (top half black, PNG) stays out of the group. This shows the scan compares the
        // stored prints rather than grouping every Camera file together.
        assertEquals(new HashSet<>(Arrays.asList(first.getPath(), second.getPath())), paths);
    }
}
