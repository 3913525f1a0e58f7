/*
 * Boots the simulated phone, optionally copies a folder named by the "files" system property into
 * external storage, starts the feedback server and runs services queued so far. It then resolves
 * and launches the app's launcher activity. Once the main looper settles, it prints the visible
 * view tree with sizes and text, and renders the decor view to a PNG at the "screenshot" property
 * path (default target/screen.png).
 */
package com.pelvaro.pomgpaquy.run;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app the way the phone's launcher does. Not a *Test class, so surefire skips it; Main runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        File root = Phone.boot();
        String files = System.getProperty("files");
        // A missing or empty property skips the copy.
        if (files != null && !files.isEmpty()) {
            Phone.copyFiles(new File(files), root);
        }
        System.out.println("feedback server: " + Phone.feedbackServer().url());
        // Only services queued at this point are run; ones started later by the activity are not.
        Phone.runStartedServices();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves MAIN/LAUNCHER limited to the app's own package, as a home screen does, so the
        // start activity is not hard-coded.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        System.out.println("LAUNCHER resolves to: " + ri.activityInfo.name);
        intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        Activity a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Idle, wait 500 ms for background threads, then idle again so whatever they posted to the
        // main thread runs before the dump.
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        View root2 = a.getWindow().getDecorView();
        dump(root2, "");
        String out = System.getProperty("screenshot", "target/screen.png");
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
        // produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(root2.getWidth(), root2.getHeight(), Bitmap.Config.ARGB_8888);
        root2.draw(new Canvas(bmp));
        try (FileOutputStream f = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("screenshot " + root2.getWidth() + "x" + root2.getHeight() + " -> " + out);
    }

    /**
     * Depth first, two more spaces per level; GONE views and their subtrees are skipped, while
     * INVISIBLE ones are still printed.
     */
    private static void dump(View v, String ind) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) {
                dump(g.getChildAt(k), ind + "  ");
            }
        }
    }
}
