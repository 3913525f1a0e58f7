package com.pelvaro.pomgpaquy.run;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.android.providers.media.MediaStoreProvider;
import com.leaf.net.server.FeedbackServer;
import com.pelvaro.pomgpaquy.appmanager.ApkManager;
import com.pelvaro.pomgpaquy.databases.duplimage.DuplicateImageDao;
import com.pelvaro.pomgpaquy.databases.myapps.AppsDatabase;
import com.pelvaro.pomgpaquy.databases.recycle.RecycleDao;
import com.pelvaro.pomgpaquy.storage.helper.StorageHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** The phone's part around the app: storage, its sizes, the media store and the feedback server. */
public final class Phone {
    /** 32 GB of 4 KB blocks, a quarter of them free. */
    public static final long BLOCK = 4096, BLOCKS = 8L * 1024 * 1024, FREE = BLOCKS / 4;

    private static FeedbackServer feedback;

    private Phone() {
    }

    /** A new process of the app: mounts external storage, gives StatFs sizes and registers the media store. */
    public static File boot() {
        dropSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        ShadowStatFs.registerStats(root, (int) BLOCKS, (int) FREE, (int) FREE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) BLOCKS, (int) FREE, (int) FREE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return root;
    }

    /**
     * Each test is a new start of the app, but the JVM keeps the statics: drops the singletons an
     * earlier test's app left behind (they hold that app's context), as a new process would.
     */
    private static void dropSingletons() {
        for (Class<?> c : new Class<?>[]{ApkManager.class, AppsDatabase.class, DuplicateImageDao.class,
                RecycleDao.class, StorageHelper.class}) {
            try {
                Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                if (instance.get(null) instanceof SQLiteOpenHelper) {
                    ((SQLiteOpenHelper) instance.get(null)).close();
                }
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the local feedback server once and points the app's feedback URL at it. */
    public static FeedbackServer feedbackServer() throws IOException {
        if (feedback == null) {
            feedback = FeedbackServer.start();
        }
        System.setProperty(FeedbackServer.URL_PROPERTY, feedback.url());
        return feedback;
    }

    /** Copies a folder of the user's files into external storage. */
    public static void copyFiles(File from, File to) throws IOException {
        Path src = from.toPath();
        try (Stream<Path> all = Files.walk(src)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path dst = to.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dst);
                } else {
                    Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Runs the services the app asked to start, as the phone would. */
    public static void runStartedServices() {
        ShadowApplication app = org.robolectric.Shadows.shadowOf((Application) RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            try {
                Class<?> c = Class.forName(intent.getComponent().getClassName());
                @SuppressWarnings("unchecked")
                Class<android.app.IntentService> s = (Class<android.app.IntentService>) c;
                android.app.IntentService service = Robolectric.buildService(s, intent).create().get();
                java.lang.reflect.Method m = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                m.setAccessible(true);
                m.invoke(service, intent);
                System.out.println("service ran: " + c.getSimpleName());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
