/*
 * Robolectric tests of the music list screen. Each test boots a fresh simulated phone, writes two
 * tiny audio files whose artist tags are registered with the shadow metadata retriever, launches
 * the activity and polls until its list holds both songs. One test ticks both rows and checks that
 * the share button wraps a multi-file send intent carrying both file URIs in a chooser. The other
 * ticks one row, confirms the delete dialog, and checks that the file leaves the disk while a
 * recycle-bin record appears. Row order is never assumed, so results are compared as sets or
 * matched by title.
 */
package com.pelvaro.pomgpaquy.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.databases.media.store.MediaFileStore;
import com.pelvaro.pomgpaquy.databases.recycle.RecycleDao;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    /**
     * The storage root from Phone.boot and the two songs, rebuilt before every test.
     */
    private File root;
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        // boot must run before song(), because it supplies the storage root and registers the
        // media store provider the activity queries.
        root = Phone.boot();
        first = song("Music/first.mp3", "Ann Artist");
        second = song("Music/second.mp3", "Bob Band");
    }

    /** An audio file whose tags (read by the media store through its path) name the artist. */
    private File song(String path, String artist) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // The four bytes are never parsed here; the artist comes from the shadow metadata
        // registered next under the same path string.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        // The shadow looks metadata up by exact path, so file.getPath() must match the path the
        // app hands to the retriever.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        return file;
    }

    /** MusicActivity from its own intent, once its list shows both songs. */
    private MusicActivity launch() throws InterruptedException {
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.music_list);
        // The list fills asynchronously, so each round idles the main looper and sleeps 20 ms
        // until two items show, failing after 10 seconds instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() < 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return a;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so the row can be read without
        // the ListView laying itself out.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsSongsWithArtistsAndSharesBothFiles() throws Exception {
        MusicActivity a = launch();
        assertEquals(a.getString(R.string.home_music), a.getTitle().toString());
        ListView list = (ListView) a.findViewById(R.id.music_list);
        List<String> shown = new ArrayList<>();
        // Each row becomes name/artist, e.g. "first/Ann Artist", since the shown name drops the
        // .mp3 extension; clicking each checkbox leaves both songs selected.
        for (int i = 0; i < 2; i++) {
            View row = row(list, i);
            shown.add(((TextView) row.findViewById(R.id.name)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.artist)).getText());
            row.findViewById(R.id.checkbox).performClick();
        }
        assertEquals(new HashSet<>(Arrays.asList("first/Ann Artist", "second/Bob Band")), new HashSet<>(shown));

        a.findViewById(R.id.operation_share).performClick();
        // The chooser is what the activity tried to start, and the real send intent travels inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The streams must be exactly the two files as file: URIs, in any order.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(first), Uri.fromFile(second))), new HashSet<>(streams));
    }

    @Test
    public void confirmedDeleteMovesSongToRecycleBin() throws Exception {
        MusicActivity a = launch();
        ListView list = (ListView) a.findViewById(R.id.music_list);
        // Position 0 may hold either song, so its title decides which File is checked afterwards.
        View row = row(list, 0);
        String title = ((TextView) row.findViewById(R.id.name)).getText().toString();
        File song = title.equals("first") ? first : second;
        row.findViewById(R.id.checkbox).performClick();
        a.findViewById(R.id.operation_delete).performClick();
        // Nothing is deleted until OK is pressed in the confirmation dialog; idling afterwards
        // runs the queued list refresh before the asserts.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(song.exists());
        // The file is gone from disk, yet its path stays known to MediaFileStore while it sits in
        // the bin.
        assertTrue(MediaFileStore.exists(a, song.getPath()));
        assertEquals(1, list.getAdapter().getCount());
        String record = null;
        // The record is matched by folder (file_path holds the parent directory) and file_name,
        // then reduced to "type albumUrl".
        try (Cursor c = RecycleDao.queryTrashItems(a)) {
            while (c.moveToNext()) {
                if (song.getParent().equals(c.getString(c.getColumnIndexOrThrow("file_path")))
                        && song.getName().equals(c.getString(c.getColumnIndexOrThrow("file_name")))) {
                    record = c.getInt(c.getColumnIndexOrThrow("file_type")) + " "
                            + c.getString(c.getColumnIndexOrThrow("album_url"));
                }
            }
        }
        // The record itself is the failure message, so a failing run shows null or the actual type
        // and URL; the type must be 2 with an album-art content URI.
        assertTrue(String.valueOf(record), record != null
                && record.startsWith("2 content://media/external/audio/albumart/"));
    }
}
