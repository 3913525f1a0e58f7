/*
 * Starts FileManagerActivity under Robolectric on the storage from Phone.boot, seeds a few files,
 * and checks the tab titles and what the back key does. Tab titles are read by walking the tab
 * strip's view tree. Browsing uses the tap, shown, label, pressBack and settle helpers shared with
 * FileFragmentTest, and settle runs after each start or page change before any view is read.
 */
package com.pelvaro.filemanager.file;

import static com.pelvaro.filemanager.file.FileFragmentTest.label;
import static com.pelvaro.filemanager.file.FileFragmentTest.pressBack;
import static com.pelvaro.filemanager.file.FileFragmentTest.settle;
import static com.pelvaro.filemanager.file.FileFragmentTest.shown;
import static com.pelvaro.filemanager.file.FileFragmentTest.tap;
import static com.pelvaro.filemanager.file.FileFragmentTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvaro.filemanager.R;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FileManagerActivity and its tabs, started as the storage screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    /**
     * Storage root from Phone.boot; each test writes its files beneath it.
     */
    private File root;

    @Before
    public void setUp() {
        root = Phone.boot();
        new Instrumentation().setInTouchMode(true);
    }

    /**
     * Collects the text of every TextView depth-first, a view's own text before each child by
     * index, so the list follows the tab strip's left-to-right order. It appends to out and
     * returns it, so callers pass a fresh list.
     */
    private static List<String> texts(View v, List<String> out) {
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

    @Test
    public void showsTabsImageMusicVideoFileAndBackGoesUpOnFileTab() throws IOException {
        write(new File(root, "Music/song.mp3"), "mp3");
        write(new File(root, "Movies/clip.mp4"), "mp4");
        new File(root, "Work/Old").mkdirs();
        FileManagerActivity a = Robolectric.buildActivity(FileManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class)).setup().visible().get();
        settle();
        assertEquals(Arrays.asList("IMAGE", "MUSIC", "VIDEO", "FILE"),
                texts(a.findViewById(R.id.tabs), new ArrayList<String>()));

        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        // Index 3 is the fourth page, the FILE tab asserted above.
        pager.setCurrentItem(3);
        settle();
        tap(a, "Work");
        assertEquals(Arrays.asList("Old"), shown(a));
        pressBack(a);
        // Back from Work returns to the root folder, whose absolute path is the label, and the
        // browser takes the key, so the activity stays open.
        assertEquals(root.getAbsolutePath(), label(a));
        assertTrue(shown(a).contains("Work"));
        assertFalse(a.isFinishing());

        // on another tab back is not the browser's: it closes the screen
        pager.setCurrentItem(0);
        settle();
        pressBack(a);
        assertTrue(a.isFinishing());
    }
}
