/*
 * Tests where FamilyActivity's action button sends the user for the family app package. It goes to
 * the Play Store app when both that app and a Google account exist, and to the browser when either
 * is missing. When the family app is already installed, it goes to that app's launcher activity.
 * Packages and accounts are faked through Robolectric's shadow package and account managers, and
 * each tap's started intent is read back.
 */
package com.pelvaro.pomgpaquy.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Button;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class FamilyActivityTest {

    /**
     * Package the screen promotes; its Play page URL ends in ?id= followed by this name.
     */
    private static final String FAMILY_APP = "com.leaf.wallpaper";
    /**
     * Package name of the Play Store app.
     */
    private static final String PLAY = "com.android.vending";

    private Context app;
    /**
     * Shadow of the application's package manager, used to register fake packages.
     */
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        Phone.boot();
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
    }

    /**
     * Registers a bare PackageInfo with only a package name, which is enough for the app to see
     * the package as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
    }

    /** Started as the drawer's Family row starts it. */
    private FamilyActivity start() {
        // FLAG_ACTIVITY_NEW_TASK matches how the drawer starts the screen. Idling afterwards lets
        // posted work finish before the button is read.
        FamilyActivity a = Robolectric.buildActivity(FamilyActivity.class,
                new Intent(app, FamilyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Clicks the action button and returns the intent that click started. getNextStartedActivity
     * removes that intent, so a later call sees only the next one.
     */
    private Intent tapAction(FamilyActivity a) {
        a.findViewById(R.id.app_action).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    @Test
    public void actionOpensThePlayPageOfTheAbsentFamilyApp() {
        install(PLAY);
        // A com.google account together with the Play app sends the tap to Play.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        FamilyActivity a = start();
        Intent play = tapAction(a);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(PLAY, play.getPackage());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + FAMILY_APP), play.getData());
    }

    @Test
    public void withoutAGoogleAccountOrThePlayAppTheBrowserOpensThePage() {
        FamilyActivity a = start();
        // no Play app: the browser gets the app store page
        Intent browser = tapAction(a);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // No package is set on the intent, which leaves the choice of app to the system, here a
        // browser.
        assertNull(browser.getPackage());
        // Without the Play app, the page is an http URL whose id parameter names the family app.
        assertEquals("http", browser.getData().getScheme());
        assertEquals(FAMILY_APP, browser.getData().getQueryParameter("id"));
        // Play app but no Google account: the browser gets the Play page
        install(PLAY);
        // The same screen is tapped again after Play is installed. With still no account, the
        // https Play URL goes to the browser.
        browser = tapAction(a);
        assertNull(browser.getPackage());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + FAMILY_APP), browser.getData());
    }

    @Test
    public void actionLaunchesTheInstalledFamilyApp() {
        install(FAMILY_APP);
        ComponentName main = new ComponentName(FAMILY_APP, FAMILY_APP + ".MainActivity");
        // A MAIN/LAUNCHER filter is registered so the app's launch intent resolves to this
        // activity.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        FamilyActivity a = start();
        // With the family app installed, the button reads drawer_open and the tap starts its main
        // activity.
        assertEquals(a.getString(R.string.drawer_open), ((Button) a.findViewById(R.id.app_action)).getText().toString());
        assertEquals(main, tapAction(a).getComponent());
    }
}
