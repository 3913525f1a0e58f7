package com.pelvaro.pomgpaquy.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvaro.filemanager.widget.local.LocaleListView;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.SyncService;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    static HomeActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    static List<String> texts(View v, List<String> out) {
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
        assertTrue(shown.toString(), shown.contains(a.getString(R.string.category_file).toUpperCase())
                || shown.contains(a.getString(R.string.category_file)));
        for (int s : new int[]{R.string.home_image, R.string.home_music, R.string.home_video,
                R.string.home_apps, R.string.home_document, R.string.apps_recycle}) {
            assertTrue(shown + " lacks " + a.getString(s), shown.contains(a.getString(s)));
        }
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().b());
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertTrue(shownView(pager, LocaleListView.class));
    }
}
