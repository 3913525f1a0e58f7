/*
 * A single end-to-end test of the recycle bin screen, run with native graphics so the photo cells
 * can be drawn. Two photos from ImageHomeActivityTest's helper are put in the media store and
 * recorded in the bin, one deleted now and one two days ago, so the screen shows a today group and
 * a two-days group. The test restores today's photo, waits for the reload, then deletes the other
 * forever, checking file size, record count, media store entry, file and empty view. group and
 * cell read views straight from the adapter.
 */
package com.pelvaro.pomgpaquy.recycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.databases.media.store.MediaFileStore;
import com.pelvaro.pomgpaquy.databases.recycle.RecycleDao;
import com.pelvaro.pomgpaquy.image.ImageHomeActivityTest;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecycleBinActivityTest {

    /** Moves the photo into the bin as the delete dialog does, deleted the given time ago. */
    private static File binned(File photo, long ago) {
        // The photo stays on disk; it only gets a media store entry (the assert fails if put
        // fails) and a bin record of type 1 with no album URL.
        assertTrue(MediaFileStore.put(RuntimeEnvironment.getApplication(), photo.getPath()));
        RecycleDao.add(RuntimeEnvironment.getApplication(), photo.getParent(), photo.getName(), 1, null,
                System.currentTimeMillis() - ago);
        return photo;
    }

    private static int records() {
        try (Cursor c = RecycleDao.queryTrashItems(RuntimeEnvironment.getApplication())) {
            return c.getCount();
        }
    }

    @Test
    public void listsDeletedImagesByDaysRestoresOneAndDeletesTheOtherForever() throws Exception {
        File camera = new File(Phone.boot(), "DCIM/Camera");
        long noon = ImageHomeActivityTest.NOON;
        File today = ImageHomeActivityTest.photo(camera, "today.jpg", 100, noon);
        // The size is taken before binning so a restore can be shown to leave the content intact.
        long size = today.length();
        binned(today, 0);
        // An age of 2 * DAY places old.jpg in the "2 days" group.
        File old = binned(ImageHomeActivityTest.photo(camera, "old.jpg", 100, noon), 2 * ImageHomeActivityTest.DAY);

        // as the Home tile starts it
        RecycleBinActivity a = Robolectric.buildActivity(RecycleBinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecycleBinActivity.class)).setup().visible().get();
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.sticky_content);
        // Groups run newest first, so today is group 0.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(a.getString(R.string.today), group(list, 0));
        assertEquals(a.getString(R.string.days_deleted, 2), group(list, 1));
        View cell = cell(list);
        assertEquals("today.jpg", ((TextView) cell.findViewById(R.id.file_name)).getText().toString());

        cell.findViewById(R.id.checkbox).performClick();
        // scrolling binds the ticked day's header to the other day: the tick stays
        list.getExpandableListAdapter().getGroupView(1, true, list.getExpandableListAdapter().getGroupView(0, true, null, list), list);
        a.findViewById(R.id.restore).performClick();
        // each reload sets a new adapter
        ImageHomeActivityTest.waitFor("restore", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(size, today.length());
        // Only old.jpg's record is left.
        assertEquals(1, records());
        assertEquals(a.getString(R.string.days_deleted, 2), group(list, 0));

        cell(list).findViewById(R.id.checkbox).performClick();
        a.findViewById(R.id.delete).performClick();
        // Deleting forever removes the last group, the record, the media store entry and the file,
        // and the empty view shows.
        ImageHomeActivityTest.waitFor("delete", () -> list.getExpandableListAdapter().getGroupCount() == 0);
        assertEquals(0, records());
        assertFalse(MediaFileStore.exists(a, old.getPath()));
        assertFalse(old.exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_layout).getVisibility());
    }

    private static String group(ExpandableListView list, int i) {
        View header = list.getExpandableListAdapter().getGroupView(i, true, null, list);
        return ((TextView) header.findViewById(R.id.pictureTime)).getText().toString();
    }

    /** The first cell of the first group. */
    private static View cell(ExpandableListView list) {
        // A child view is a row container of cells; its first child is the first cell.
        return ((ViewGroup) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)).getChildAt(0);
    }
}
