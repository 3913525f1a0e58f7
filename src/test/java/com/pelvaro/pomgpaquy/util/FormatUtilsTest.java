/*
 * Pins down the size formatter's units and rounding across its four entry points. It also covers
 * the local-day date and time strings, and the MD5 path key that three callers share under
 * different names.
 */
package com.pelvaro.pomgpaquy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void sizesAreBase1024UnderEveryNameAndDatesAreLocalDays() {
        Context context = RuntimeEnvironment.getApplication();
        // Below 1024 the size stays in whole bytes. From 1024 on, each unit divides by 1024 and
        // shows two decimals, so 1536 gives 1.50 KB.
        assertEquals("0 B", FormatUtils.formatSize(0));
        assertEquals("1023 B", FormatUtils.formatSize(1023));
        assertEquals("1.00 KB", FormatUtils.formatSize(1024));
        assertEquals("1.50 KB", FormatUtils.formatFileSize(1536));
        assertEquals("1.00 MB", FormatUtils.formatSize(context, 1024 * 1024));
        assertEquals("2.50 GB", FormatUtils.formatFileSize(context, 5L * 512 * 1024 * 1024));
        // GB is the top unit: 2048 GB stays in GB rather than moving to a larger unit.
        assertEquals("2048.00 GB", FormatUtils.formatSize(2048L * 1024 * 1024 * 1024));

        // The default time zone is changed for the date checks and restored in finally, so later
        // tests see the original zone.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // an unknown date (0) is recognised by its year
            assertTrue(FormatUtils.formatDate(0).startsWith("1970"));
            // 2024-03-10 23:30 in Tokyo is 14:30 UTC: the photo belongs to the local day
            long lateEvening = 1710081000000L;
            assertEquals("2024-03-10", FormatUtils.formatDate(lateEvening));
            assertEquals("2024-03-10 23:30:00", FormatUtils.formatTime(lateEvening));
            // 23 hours before 23:30 is 00:30 on the same Tokyo day, so both instants format to one
            // date.
            assertEquals(FormatUtils.formatDate(lateEvening), FormatUtils.formatDate(lateEvening - 23 * 3600 * 1000L));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void fingerprintKeyIsOneUnderItsThreeNames() {
        // These two fixed digests tie md5 to standard MD5, written as 32 lower-case hex digits.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", FormatUtils.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FormatUtils.md5("abc"));
        // SyncServiceProcess writes under md5, the duplicate scan reads under formatPath and the
        // blurry scan under toKey
        for (String path : new String[]{"/storage/emulated/0/DCIM/Camera/IMG_1.jpg", "/sdcard/DCIM/Camera/\u00e9t\u00e9.JPG"}) {
            String key = FormatUtils.md5(path);
            assertTrue(key, key.matches("[0-9a-f]{32}"));
            assertEquals(key, FormatUtils.formatPath(path));
            assertEquals(key, FormatUtils.toKey(path));
        }
        assertNotEquals(FormatUtils.md5("/sdcard/a.jpg"), FormatUtils.md5("/sdcard/b.jpg"));
    }
}
