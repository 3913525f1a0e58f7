/*
 * Tests the privacy policy screen, which loads a remote page and falls back after 3 seconds to a
 * copy in the app's assets. setUp boots the phone, starts the activity with NEW_TASK, idles the
 * looper and takes the WebView from content_layout. Each test then drives the shadow WebView's
 * clients by hand and advances the looper clock 3 seconds to see which URL was loaded last.
 */
package com.pelvaro.pomgpaquy.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /**
     * This asset URL must name the same file the first test opens through getAssets.
     */
    private static final String BUNDLED = "file:///android_asset/filemaster_privacy.html";

    private PrivacyActivity activity;
    private WebView web;

    @Before
    public void setUp() {
        Phone.boot();
        // started as the drawer's Privacy row starts it
        Context app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(app, PrivacyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // The WebView is added at runtime as child 0 of content_layout rather than being found by
        // id.
        web = (WebView) ((ViewGroup) activity.findViewById(R.id.content_layout)).getChildAt(0);
        assertNotNull(web);
    }

    @Test
    public void loadsThePolicyPageAndFallsBackToTheBundledOne() throws Exception {
        // Right after setup the last URL is the remote policy page; only its scheme and file name
        // are checked.
        String remote = shadowOf(web).getLastLoadedUrl();
        assertTrue(remote, remote.startsWith("http") && remote.endsWith("/filemaster_privacy.html"));
        // no progress after 3 s: the bundled page, which the app carries
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(BUNDLED, shadowOf(web).getLastLoadedUrl());
        // The fallback target must exist in the assets and look like HTML.
        try (InputStream in = activity.getAssets().open("filemaster_privacy.html")) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<html") && page.contains("<body"));
        }
    }

    @Test
    public void offlineTheErrorPageGivesWayToTheBundledOne() {
        String remote = shadowOf(web).getLastLoadedUrl();
        // the remote page fails at once and the error page shows at full progress
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", remote);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(BUNDLED, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPageLoadedHalfWayIsKept() {
        String remote = shadowOf(web).getLastLoadedUrl();
        // Progress of 50 before the timeout is enough to cancel the fallback.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(remote, shadowOf(web).getLastLoadedUrl());
    }
}
