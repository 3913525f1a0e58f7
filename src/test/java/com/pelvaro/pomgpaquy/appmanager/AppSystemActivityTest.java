/*
 * Checks the system-apps screen end to end. The APPS tab header of the app manager starts
 * AppSystemActivity, which lists only the packages installed with the system flag, with their
 * count and summed size in the header. A tap on a row starts the platform's app-details settings
 * screen for that row's package. Helpers shared with AppManagerActivityTest install fake packages,
 * poll the UI and read the text of row views.
 */
package com.pelvaro.pomgpaquy.appmanager;

import static com.pelvaro.pomgpaquy.appmanager.AppManagerActivityTest.install;
import static com.pelvaro.pomgpaquy.appmanager.AppManagerActivityTest.text;
import static com.pelvaro.pomgpaquy.appmanager.AppManagerActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.ListView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.run.Phone;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppSystemActivityTest {

    @Before
    public void setUp() throws Exception {
        Phone.boot();
    }

    @Test
    public void headerOpensSystemAppsWhoseTapOpensAppInfo() throws Exception {
        // Only Clock and Phone get the last flag set. The test expects exactly those two on screen
        // and 7000 + 2000 = 9000 as the occupied size, so the fourth argument is a size the header
        // sums, and Notes' 3000 must not count.
        install("com.example.notes", "Notes", 1, 3000, false);
        install("com.android.clock", "Clock", 1, 7000, true);
        install("com.android.dialer", "Phone", 1, 2000, true);
        Phone.runStartedServices();
        Application app = RuntimeEnvironment.getApplication();

        // the APPS tab's header opens AppSystemActivity
        AppManagerActivity home = AppManagerActivityTest.start();
        waitFor("the apps header", () -> home.findViewById(R.id.app_view) != null);
        home.findViewById(R.id.app_view).performClick();
        // getNextStartedActivity removes the intent the click started, so the call after the row
        // tap reads only the app-info intent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSystemActivity.class.getName(), opened.getComponent().getClassName());

        AppSystemActivity a = Robolectric.buildActivity(AppSystemActivity.class, opened).setup().visible().get();
        assertEquals(a.getString(R.string.system_apps), a.getTitle().toString());
        ListView list = (ListView) a.findViewById(R.id.listview);
        // Polls because the list fills asynchronously. Both the row count and the header's item
        // count must reach 2.
        waitFor("the system apps", () -> list.getChildCount() == 2
                && text(list.getRootView(), R.id.head_item).equals(a.getString(R.string.itme_colon, "2")));
        // The titles are collected into a set because the test does not fix the row order.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(text(list.getChildAt(i), R.id.app_title));
        }
        assertEquals(new HashSet<>(Arrays.asList("Clock", "Phone")), shown);
        assertEquals(a.getString(R.string.occupied_colon, FormatUtils.formatFileSize(a, 9000)),
                text(list.getRootView(), R.id.head_occupied));

        // a tap opens the system's app-info screen of that package
        Cursor row = (Cursor) list.getAdapter().getItem(1);
        // Adapter items are cursors positioned on a row. The package is read from the same row
        // that is then tapped, so the expected URI holds whatever order the list uses.
        String pkg = row.getString(row.getColumnIndexOrThrow("package"));
        AppManagerActivityTest.click(list, list.getChildAt(1));
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        // The app-details screen takes the package as a package: URI, for example
        // package:com.android.clock.
        assertEquals("package:" + pkg, info.getDataString());
    }
}
