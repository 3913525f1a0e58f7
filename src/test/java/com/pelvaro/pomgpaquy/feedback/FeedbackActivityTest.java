/*
 * Drives the feedback screen end to end under Robolectric. setUp boots the test phone, takes its
 * feedback server and starts FeedbackActivity. The send helper types text into the sug field,
 * clicks send and drains the main looper. The tests then look for that text among the bodies the
 * server recorded and check the latest toast and whether the activity is finishing. Each test adds
 * System.nanoTime() to its text so that a body from another test does not match.
 */
package com.pelvaro.pomgpaquy.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.EditText;

import com.leaf.net.server.FeedbackServer;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.run.Phone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Server taken from the booted phone; received(String) parses each body it has recorded as
     * JSON.
     */
    private FeedbackServer server;
    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        server = Phone.feedbackServer();
        // started as the drawer's Feedback row starts it
        Context app = RuntimeEnvironment.getApplication();
        // setup().visible() runs the start-up lifecycle and attaches the window, so findViewById
        // and clicks work on real views.
        activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().visible().get();
        // Drains work posted during start-up before a test types anything.
        ShadowLooper.idleMainLooper();
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.sug)).setText(text);
        activity.findViewById(R.id.send).performClick();
        // Runs the main-thread work the click queued, so a toast shown at once is already there
        // when the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    /** The body the server got with this feedback text, or null. */
    private JSONObject received(String text) throws Exception {
        // Returns the first recorded body, in server order, whose feedback field equals the text
        // exactly; optString yields an empty string for a missing field.
        for (String body : server.received()) {
            JSONObject json = new JSONObject(body);
            if (text.equals(json.optString("feedback"))) {
                return json;
            }
        }
        return null;
    }

    @Test
    public void typedTextReachesTheServerThenThanksAndCloses() throws Exception {
        String text = "Folders load slowly " + System.nanoTime();
        send(text);
        JSONObject json = null;
        // Polls the server every 10 ms for up to 5 s; if time runs out json stays null and the
        // failure message lists what the server did get.
        long end = System.currentTimeMillis() + 5000;
        while ((json = received(text)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotNull("server got " + server.received(), json);
        // The body must carry the fixed app name, Build.BRAND under the model key, and the
        // installed package's versionName.
        assertEquals("FileManager", json.getString("app_name"));
        assertEquals(Build.BRAND, json.getString("model"));
        assertTrue("version sent: " + json, json.has("version"));
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                json.getString("version"));
        // One second of looper time lets the main-thread work that follows the reply run, so the
        // thanks toast and the finish are visible.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.feedback_thank), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyTextOrNoNetworkGiveTheirToastAndKeepTheScreen() throws Exception {
        send("");
        // Empty text must give the feedback_empty toast.
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network report DISCONNECTED on Wi-Fi, so the send meets no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        String text = "offline " + System.nanoTime();
        send(text);
        assertEquals(activity.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());

        // Two seconds of looper time would let any queued finish run; the screen must still be
        // open and no body with this text may reach the server.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        assertNull(received(text));
    }
}
