/*
 * Collects the intents that open the app's screens, so the extras each screen reads are written in
 * one place. Methods that take an Activity start the screen from it in the current task. The
 * privacy, feedback and family screens instead start from LeafApplication's context through
 * startFromApp, so they can be called where no activity is available.
 */
package com.pelvaro.pomgpaquy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvaro.filemanager.file.FileManagerActivity;
import com.pelvaro.pomgpaquy.base.LeafApplication;
import com.pelvaro.pomgpaquy.blurry.BlurryActivity;
import com.pelvaro.pomgpaquy.duplimage.DuplimageActivity;
import com.pelvaro.pomgpaquy.family.FamilyActivity;
import com.pelvaro.pomgpaquy.feedback.FeedbackActivity;
import com.pelvaro.pomgpaquy.image.ImageHomeActivity;
import com.pelvaro.pomgpaquy.image.ImagesViewPageActivity;
import com.pelvaro.pomgpaquy.privacy.PrivacyActivity;
import com.pelvaro.pomgpaquy.storage.StorageActivity;

/**
 * Starts the app's screens with the extras they read.
 */
public class ActivityLauncher {

    /**
     * Opens the image viewer. type is the image source ImageViewPageFragment reads (1 all images,
     * 2 one bucket, 3 one bucket opened at url, 4 duplicate images).
     */
    public static void launch(Context context, int type, int bucketId, int position, String url) {
        Intent intent = new Intent(context, ImagesViewPageActivity.class);
        // Every extra is put whatever the type, so the viewer always finds all four keys; a null
        // url is stored as a null extra.
        intent.putExtra("type_source_from", type);
        intent.putExtra("IMAGE_BUCKET_ID", bucketId);
        intent.putExtra("IMAGE_BUCKET_POSITION", position);
        intent.putExtra("IMAGE_URL", url);
        // A context that is not an activity would need FLAG_ACTIVITY_NEW_TASK, which this method
        // does not add; openImageViewer always passes an Activity.
        context.startActivity(intent);
    }

    public static void openImageViewer(Activity activity, int type, int bucketId, int position, String url) {
        launch(activity, type, bucketId, position, url);
    }

    /**
     * Opens the image home screen on its second page, all photos.
     */
    public static void openLatestImages(Activity activity) {
        Intent intent = new Intent(activity, ImageHomeActivity.class);
        // Index 1 picks the page the image home screen opens on, the all-photos page.
        intent.putExtra("image_fragment_position", 1);
        activity.startActivity(intent);
    }

    public static void openStorage(Activity activity) {
        activity.startActivity(new Intent(activity, StorageActivity.class));
    }

    public static void openDuplicateFiles(Activity activity) {
        activity.startActivity(new Intent(activity, DuplimageActivity.class));
    }

    public static void openBlurryFiles(Activity activity) {
        activity.startActivity(new Intent(activity, BlurryActivity.class));
    }

    public static void openStorageManagement(Activity activity) {
        activity.startActivity(new Intent(activity, FileManagerActivity.class));
    }

    public static void showPrivacyPolicy() {
        startFromApp(PrivacyActivity.class);
    }

    public static void showFeedback() {
        startFromApp(FeedbackActivity.class);
    }

    public static void showFamily() {
        startFromApp(FamilyActivity.class);
    }

    /**
     * Starts from the application context, which needs a new task.
     */
    private static void startFromApp(Class<?> activityClass) {
        // The application context outlives every activity, so these screens can be opened from
        // code with no activity at hand.
        Context context = LeafApplication.getAppContext();
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
