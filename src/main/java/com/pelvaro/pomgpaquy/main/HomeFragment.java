/*
 * Builds the home page: two rows of shortcut tiles, a strip of up to three of the newest images,
 * and a storage usage readout. The tile list and the latest images are built on worker threads and
 * posted to the handler from HandlerFragment. onMessage then creates or updates the views, and it
 * ignores every message while isAdded() is false. The storage text and bar are filled from two
 * messages posted in onActivityCreated, and each reads StorageInfoProvider on its own.
 * onCreateView must run first, because onMessage writes into the rows and views found in
 * initViews. Taps on tiles, images and panels log a FlurryHelper event and open another screen.
 */
package com.pelvaro.pomgpaquy.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.appmanager.AppManagerActivity;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.device.storage.StorageInfoProvider;
import com.pelvaro.pomgpaquy.document.DocumentActivity;
import com.pelvaro.pomgpaquy.image.ImageHomeActivity;
import com.pelvaro.pomgpaquy.image.bean.ImageItem;
import com.pelvaro.pomgpaquy.model.HomeMenuItem;
import com.pelvaro.pomgpaquy.music.MusicActivity;
import com.pelvaro.pomgpaquy.recycle.RecycleBinActivity;
import com.pelvaro.pomgpaquy.util.ActivityLauncher;
import com.pelvaro.pomgpaquy.util.DisplayUtils;
import com.pelvaro.pomgpaquy.util.FileUtils;
import com.pelvaro.pomgpaquy.util.FlurryHelper;
import com.pelvaro.pomgpaquy.util.FormatUtils;
import com.pelvaro.pomgpaquy.video.VideoActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends HandlerFragment implements View.OnClickListener {

    /**
     * These views are found once in initViews and are written by onMessage when results arrive.
     */
    private LinearLayout firstMenuRow;
    private LinearLayout secondMenuRow;
    private LinearLayout latestLayout;
    private RelativeLayout latestDecLayout;
    private RelativeLayout duplicateLayout;
    private RelativeLayout blurryLayout;
    private LinearLayout storageLayout;
    private ProgressBar storageProgress;
    private TextView storageText;

    private Thread menuThread;
    private LatestImagesLoader latestImagesLoader;

    /**
     * Computed in setMenuHeights during onCreateView and read when MSG_MENU arrives. That message
     * is sent only after onActivityCreated starts the menu thread, so both values are set by then.
     */
    private int menuItemWidth;
    private int menuItemHeight;
    /**
     * The newest image from the last list shown. The latest_dec_layout click opens the
     * latest-images screen only once this is non-null.
     */
    private ImageItem latestImage = null;

    /**
     * Set when the view is created and cleared in onResume(). The first onResume() after creation
     * skips reloading, because onActivityCreated() has already started a loader. Later calls
     * reload the latest images.
     */
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(rootView);
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both background loads start here, after the view exists. The two storage messages are
        // only queued, so they run when the handler processes them.
        loadMenu();
        startLatestLoader();
        handler.sendEmptyMessage(MSG_STORAGE);
        handler.sendEmptyMessage(MSG_STORAGE_PROGRESS);
        FlurryHelper.logEvent("home_page");
    }

    private void initViews(View root) {
        firstMenuRow = (LinearLayout) root.findViewById(R.id.home_menu_first);
        secondMenuRow = (LinearLayout) root.findViewById(R.id.home_menu_second);
        latestDecLayout = (RelativeLayout) root.findViewById(R.id.latest_dec_layout);
        latestLayout = (LinearLayout) root.findViewById(R.id.latest_layout);

        storageLayout = (LinearLayout) root.findViewById(R.id.storage_layout);
        duplicateLayout = (RelativeLayout) root.findViewById(R.id.home_duplicate_layout);
        blurryLayout = (RelativeLayout) root.findViewById(R.id.home_blurry_layout);
        storageProgress = (ProgressBar) root.findViewById(R.id.memory_probar);
        storageText = (TextView) root.findViewById(R.id.memory_storage);

        storageLayout.setOnClickListener(this);
        latestDecLayout.setOnClickListener(this);
        duplicateLayout.setOnClickListener(this);
        blurryLayout.setOnClickListener(this);
        setMenuHeights(firstMenuRow, secondMenuRow);
    }

    private void setMenuHeights(LinearLayout firstMenuRow, LinearLayout secondMenuRow) {
        // Integer division splits the screen width into MENU_COUNT columns, less a margin. For
        // example, with a 1080 px screen where dpToPx(16) is 48 and dpToPx(20) is 60, each tile is
        // (1080-48)/3 = 344 px wide and (1080-60)/3 = 340 px high.
        menuItemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(16.0F)) / MENU_COUNT;
        menuItemHeight = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20.0F)) / MENU_COUNT;
        LinearLayout.LayoutParams firstRowLayoutParams = (LinearLayout.LayoutParams) firstMenuRow.getLayoutParams();
        // Both rows get the tile height, so each row holds exactly one line of tiles. The params
        // are changed in place before the view is attached, so the first layout already uses them.
        firstRowLayoutParams.height = menuItemHeight;
        LinearLayout.LayoutParams secondRowLayoutParams = (LinearLayout.LayoutParams) secondMenuRow.getLayoutParams();
        secondRowLayoutParams.height = menuItemHeight;
    }

    private void loadMenu() {
        startMenuLoader();
    }

    private void startMenuLoader() {
        // Builds the menu off the handler's thread and hands the list over as msg.obj with type
        // MSG_MENU. onMessage then turns each item into a view.
        menuThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.obj = buildMenuItems();
                msg.what = MSG_MENU;
                handler.sendMessage(msg);
            }
        });
        menuThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!viewCreated) {
            startLatestLoader();
        }
        viewCreated = false;
    }

    private void startLatestLoader() {
        // Each call makes a new thread. The field keeps only the newest one, and that is the one
        // onDestroy interrupts.
        latestImagesLoader = new LatestImagesLoader();
        latestImagesLoader.start();
    }

    /**
     * Builds six items, each with an icon, a title and a click listener. Each listener logs an
     * event, starts its activity and plays the slide-in-from-right transition.
     */
    private List<HomeMenuItem> buildMenuItems() {
        HomeMenuItem appsItem = new HomeMenuItem();
        appsItem.iconRes = R.drawable.thumb_home_apk_icon;
        appsItem.title = getString(R.string.home_apps);
        appsItem.setListener(new HomeMenuItem.MenuItemClickListener() {
            @Override
            public void onClick() {
                // Unlike the image, music, video and document entries, the apps and recycle
                // entries launch only when isAdded() returns true.
                if (isAdded()) {
                    FlurryHelper.logEvent("home_app");
                    HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), AppManagerActivity.class));
                    HomeFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            }
        });

        HomeMenuItem recycleItem = new HomeMenuItem();
        recycleItem.iconRes = R.drawable.thumb_recycle_icon;
        recycleItem.title = getString(R.string.apps_recycle);
        recycleItem.setListener(new HomeMenuItem.MenuItemClickListener() {
            @Override
            public void onClick() {
                if (isAdded()) {
                    FlurryHelper.logEvent("home_recycle");
                    HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), RecycleBinActivity.class));
                    HomeFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            }
        });
        HomeMenuItem documentItem = new HomeMenuItem();
        documentItem.iconRes = R.drawable.thumb_home_document_icon;
        documentItem.title = getString(R.string.home_document);
        documentItem.setListener(new HomeMenuItem.MenuItemClickListener() {
            @Override
            public void onClick() {
                FlurryHelper.logEvent("home_doc");
                HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), DocumentActivity.class));
                HomeFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });
        HomeMenuItem imageItem = new HomeMenuItem();
        imageItem.iconRes = R.drawable.thumb_picture_icon;
        imageItem.title = getString(R.string.home_image);
        imageItem.setListener(new HomeMenuItem.MenuItemClickListener() {
            @Override
            public void onClick() {
                FlurryHelper.logEvent("home_gallery");
                HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), ImageHomeActivity.class));
                HomeFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        HomeMenuItem musicItem = new HomeMenuItem();
        musicItem.iconRes = R.drawable.thumb_music_icon;
        musicItem.title = getString(R.string.home_music);
        musicItem.setListener(new HomeMenuItem.MenuItemClickListener() {
            @Override
            public void onClick() {
                FlurryHelper.logEvent("home_music");
                HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), MusicActivity.class));
                HomeFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });

        HomeMenuItem videoItem = new HomeMenuItem();
        videoItem.iconRes = R.drawable.thumb_movies_icon;
        videoItem.title = getString(R.string.home_video);
        videoItem.setListener(new HomeMenuItem.MenuItemClickListener() {
            @Override
            public void onClick() {
                FlurryHelper.logEvent("home_video");
                HomeFragment.this.getActivity().startActivity(new Intent(HomeFragment.this.getActivity(), VideoActivity.class));
                HomeFragment.this.getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        });
        // The list order decides placement in onMessage: image, music and video fill the first
        // row, while apps, document and recycle fill the second.
        List<HomeMenuItem> menuItems = new ArrayList<HomeMenuItem>();
        menuItems.add(imageItem);
        menuItems.add(musicItem);
        menuItems.add(videoItem);
        menuItems.add(appsItem);
        menuItems.add(documentItem);
        menuItems.add(recycleItem);
        return menuItems;
    }

    /**
     * Returns null when isAdded() is false. Otherwise returns up to three images, newest date_modified
     * first. The list is empty when there are no rows. Any exception ends the scan and keeps
     * whatever was collected so far.
     */
    public ArrayList<ImageItem> queryLatestImages() {
        if (!isAdded()) {
            return null;
        }
        ArrayList<ImageItem> images = new ArrayList<ImageItem>();
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, "date_modified DESC");

            // A null cursor or a cursor with no rows skips the loop, so the result is an empty
            // list rather than null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // imageTitle is filled from TITLE and bucketName from BUCKET_DISPLAY_NAME. bucketId
                    // below holds BUCKET_ID, and onClick passes it on.
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                    String bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    ImageItem imageItem = new ImageItem();
                    imageItem.imageTitle = title;
                    imageItem.displayName = displayName;
                    imageItem.filePath = filePath;
                    imageItem.size = size;
                    imageItem.mediaType = 2;
                    imageItem.bucketName = bucketDisplayName;
                    imageItem.bucketId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));

                    // Rows whose file is not on disk are skipped, so the scan can read more than
                    // three rows. For example, if the two newest rows point to deleted files, rows
                    // three to five fill the list.
                    if (FileUtils.exists(filePath)) {
                        images.add(imageItem);
                        Log.d("HomeFragemnt", "filePath: " + imageItem.filePath);
                    }
                    // Stops at three, matching the three image views that showLatestImages can
                    // fill.
                    if (images.size() >= 3) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            // Runs on success, on an early break and after a swallowed exception alike, so the
            // cursor is closed in every case.
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    private void showLatestImages(ArrayList<ImageItem> latestImageList) {

        // An early return leaves the previous strip and latestImage unchanged.
        if (getActivity() == null || latestImageList == null || latestImageList.size() <= 0) {
            return;
        }
        latestImage = latestImageList.get(0);
        int count = latestImageList.size();
        // The tiles are square and share the width less a 40 dp margin. For example, on a 1080 px
        // screen where dpToPx(40) is 120, three images get (1080-120)/3 = 320 px each, and a
        // single image gets 960 px.
        int width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40.0F)) / count;
        int height = width;

        LayoutInflater inflater = getLayoutInflater((Bundle) null);
        LinearLayout imageLayout = (LinearLayout) inflater.inflate(R.layout.home_image_item, null);

        ImageView imageView = null;

        // Relies on the list holding at most three items, which queryLatestImages ensures. Image
        // views past count keep their sizes from the XML and get no tag or click listener.
        final ImageView imageViews[] = {
                (ImageView) imageLayout.findViewById(R.id.home_image_1),
                (ImageView) imageLayout.findViewById(R.id.home_image_2),
                (ImageView) imageLayout.findViewById(R.id.home_image_3)
        };

        // Cleared before adding, so a reload from onResume() replaces the previous row rather than
        // stacking another.
        latestLayout.removeAllViews();

        for (int i = 0; i < count; i++) {
            if (i < latestImageList.size()) {
                imageView = imageViews[i];
                imageView.setOnClickListener(this);
                LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                lllp.width = width;
                lllp.height = height;
                ImageItem imageItem = latestImageList.get(i);
                imageView.setTag(imageItem);
                Log.d("HomeFragemnt", " bucketDisplayName:" + imageItem.bucketName
                        + " bucketId:" + imageItem.bucketId
                );
                if (!TextUtils.isEmpty(imageItem.filePath)) {
                    ImageLoader.getInstance().displayImage("file://" + imageItem.filePath, imageView, createImageOptions());
                }
            }
        }
        latestLayout.addView(imageLayout);
    }

    private DisplayImageOptions createImageOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4, and results are cached in memory and on
        // disk. resetViewBeforeLoading clears the view's old image while loading.
        // considerExifParams(false) means the EXIF orientation is not applied.
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupted threads are dropped here. A result already posted is filtered in onMessage,
        // which returns early when isAdded() is false.
        if (menuThread != null && menuThread.isAlive()) {
            menuThread.interrupt();
            // Clearing the field lets a later check see that no loader is being tracked.
            menuThread = null;
        }
        if (latestImagesLoader != null && latestImagesLoader.isAlive()) {
            latestImagesLoader.interrupt();
            latestImagesLoader = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.latest_dec_layout:
                if (latestImage != null) {
                    // The event is logged even when no image has been shown and nothing opens.
                    ActivityLauncher.openLatestImages(getActivity());
                }
                FlurryHelper.logEvent("home_latest");
                break;
            case R.id.storage_layout:
                FlurryHelper.logEvent("home_storage");
                ActivityLauncher.openStorage(getActivity());
                break;
            case R.id.home_duplicate_layout:
                FlurryHelper.logEvent("home_duplicate");
                ActivityLauncher.openDuplicateFiles(getActivity());
                break;
            case R.id.home_blurry_layout:
                FlurryHelper.logEvent("home_blurry");
                ActivityLauncher.openBlurryFiles(getActivity());
                break;
            case R.id.home_image_1:
            case R.id.home_image_2:
            case R.id.home_image_3:
                FlurryHelper.logEvent("home_photo");
                // The tag was set in showLatestImages. bucketId carries the bucket id there.
                ImageItem imageItem = (ImageItem) v.getTag();
                // Only views tagged in showLatestImages carry this listener, so the tag here is
                // non-null. The tapped image's path and its bucket id are passed on.
                ActivityLauncher.openImageViewer(getActivity(), 3, imageItem.bucketId, -1, imageItem.filePath);
                break;
        }
    }

    // Handler message types
    private final static int MSG_LATEST_IMAGES = 1;
    /**
     * Both storage messages are posted once from onActivityCreated and are not repeated on resume.
     */
    private final static int MSG_STORAGE = 2;
    private final static int MSG_MENU = 3;
    private final static int MSG_STORAGE_PROGRESS = 4;

    // Menu entries per row
    private final static int MENU_COUNT = 3;

    @Override
    protected void onMessage(Message msg) {
        // Every message type is ignored while isAdded() is false, which includes results arriving after
        // onDestroy().
        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
            case MSG_LATEST_IMAGES:
                ArrayList<ImageItem> latestImageList = (ArrayList<ImageItem>) msg.obj;
                Log.d("HomeFragemnt", "MESSAGE_TYPE_LATEST_IMAGES  size:" + (latestImageList != null ? latestImageList.size() : 0));
                if (latestImageList != null && latestImageList.size() > 0) {
                    showLatestImages(latestImageList);
                }
                break;
            case MSG_STORAGE:
                // As used here, index 0 is the total size and index 1 the available size. For
                // example, a total of 32 GB with 12 GB available shows 20 GB used out of 32 GB,
                // formatted through the total_available string.
                long[] storageInfo = StorageInfoProvider.getInstance().getTotalAndAvailableSize();
                if (storageInfo != null && storageInfo.length >= 2) {
                    long total = storageInfo[0];
                    long used = total - storageInfo[1];
                    String usedFormat = getString(R.string.total_available, FormatUtils.formatFileSize(used), FormatUtils.formatFileSize(total));
                    storageText.setText(usedFormat);
                }
                break;
            case MSG_STORAGE_PROGRESS:
                long[] sizes = StorageInfoProvider.getInstance().getTotalAndAvailableSize();
                if (sizes != null && sizes.length >= 2) {
                    // Used share in percent of the bar's max of 100.
                    storageProgress.setProgress((int) ((sizes[0] - sizes[1]) * 100F / sizes[0]));
                }
                break;
            case MSG_MENU:
                List<HomeMenuItem> menuItems = (List<HomeMenuItem>) msg.obj;
                // Every item is sized menuItemWidth x menuItemHeight. Items past index 2 all
                // go to the second row, so six items split 3 + 3.
                for (int i = 0; i < menuItems.size(); i++) {
                    View menuItemView = createMenuItemView(menuItems.get(i));
                    menuItemView.setLayoutParams(new LinearLayout.LayoutParams(menuItemWidth, menuItemHeight));
                    if (i < MENU_COUNT) {
                        firstMenuRow.addView(menuItemView);
                    } else {
                        secondMenuRow.addView(menuItemView);
                    }
                }
                break;
        }
    }

    private View createMenuItemView(final HomeMenuItem menuItem) {
        // Inflating with a null parent drops the layout_ attributes of the XML root. This is why
        // onMessage gives each tile explicit LayoutParams.
        LinearLayout menuItemLayout = (LinearLayout) getLayoutInflater((Bundle) null).inflate(
                R.layout.fragment_home_list_item, null);
        ImageView menuIcon = (ImageView) menuItemLayout.findViewById(R.id.menu_icon);
        TextView menuTitle = (TextView) menuItemLayout.findViewById(R.id.menu_title);
        menuItemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tap is forwarded to the listener that buildMenuItems set on the item.
                menuItem.listener.onClick();
            }
        });
        menuIcon.setImageResource(menuItem.iconRes);
        menuTitle.setText(menuItem.title);
        return menuItemLayout;
    }

    /**
     * Queries off the calling thread and posts the list as MSG_LATEST_IMAGES. Nothing is posted
     * when isAdded() is false at start.
     */
    private class LatestImagesLoader extends Thread {
        @Override
        public void run() {
            if (isAdded()) {
                ArrayList<ImageItem> imageItemList = queryLatestImages();
                Message msg = handler.obtainMessage();
                msg.obj = imageItemList;
                msg.what = MSG_LATEST_IMAGES;
                // The list can be empty, or null if the fragment detached before the query ran.
                // onMessage shows nothing in either case.
                handler.sendMessage(msg);
            }
        }
    }
}
