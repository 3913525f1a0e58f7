/*
 * Shows how device storage is split between categories, as sizes in text views and as a ring
 * chart. After the activity is created, a handler message reads total and available space. Six
 * background tasks then measure images, videos, music, documents, installed apps and apk files,
 * and post each result back as a message. onMessage shows each size and passes it to recordSize,
 * which turns the sizes into chart angles once all six have arrived and posts the leftover other
 * size; handling that last message draws the chart. sizeList, angleSum, chartColors and
 * chartAngles are shared state that loadSizes resets.
 */
package com.pelvaro.pomgpaquy.storage;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.device.storage.StorageInfoProvider;
import com.pelvaro.pomgpaquy.storage.helper.CustomAnalyseChart;
import com.pelvaro.pomgpaquy.storage.helper.StorageHelper;
import com.pelvaro.pomgpaquy.util.ActivityLauncher;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageFragment extends HandlerFragment {

    /**
     * Sizes received so far in this run; its count reaching six is the signal that every category
     * has reported.
     */
    private List<Long> sizeList = new ArrayList<>();
    private TextView imageSizeView, musicSizeView, videoSizeView, documentSizeView,
            appSizeView, apkSizeView, otherSizeView, availableView, percentView,
            percentDecimalView;
    private CustomAnalyseChart analyseChart;
    private List<Integer> chartColors, chartAngles;
    private long imageSize, videoSize, musicSize, documentSize, appSize, apkSize, otherSize,
            totalSize, availableSize;
    /**
     * Running total of chart degrees already assigned. Case 7 adds the available slice and
     * recordSize adds the six category slices, so the other slice can take whatever remains of
     * 360.
     */
    private int angleSum = 0;
    /**
     * Pool running the six measuring tasks; onDestroyView shuts it down with shutdownNow.
     */
    private ExecutorService executor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_storage_layout, container, false);
        initViews(root);
        return root;

    }

    private void initViews(View root) {
        imageSizeView = (TextView) root.findViewById(R.id.storage_image);
        apkSizeView = (TextView) root.findViewById(R.id.storage_apk);
        availableView = (TextView) root.findViewById(R.id.storage_available);
        videoSizeView = (TextView) root.findViewById(R.id.storage_video);
        musicSizeView = (TextView) root.findViewById(R.id.storage_music);
        documentSizeView = (TextView) root.findViewById(R.id.storage_document);
        appSizeView = (TextView) root.findViewById(R.id.storage_app);
        otherSizeView = (TextView) root.findViewById(R.id.storage_other);
        percentView = (TextView) root.findViewById(R.id.storage_percent);
        percentDecimalView = (TextView) root.findViewById(R.id.storage_per_dec);
        analyseChart = (CustomAnalyseChart) root.findViewById(R.id.storage_circle);

        TextView manageButton = (TextView) root.findViewById(R.id.storage_management);
        manageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores the click once the fragment is no longer attached, since the launch
                // needs the host activity.
                if (isAdded()) {
                    ActivityLauncher.openStorageManagement(getActivity());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("StorageFragment", "onActivityCreated");
        // read total and available storage; queued first, so the category results find it set
        handler.sendEmptyMessage(7);
        loadSizes();

    }

    /**
     * Starts a fresh measurement: it clears earlier results, resets the angle total and chart
     * lists, and submits one task per category to a new cached pool. The six queries run in
     * parallel, so their messages arrive in no fixed order. Message codes are 0 images, 1 videos,
     * 2 documents, 3 music, 4 installed apps and 5 apk files.
     */
    private void loadSizes() {
        if(sizeList!=null) {
            sizeList.clear();
        }
        angleSum = 0;
        chartColors = new ArrayList<Integer>();
        chartAngles = new ArrayList<Integer>();
        executor = Executors.newCachedThreadPool();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.obj = StorageHelper.getInstance().getApkInstalledSize();
                handler.sendMessage(msg);

            }
        });
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 5;
                // Unlike the other tasks, this one needs the activity, which the helper uses for
                // the file query and for reading each apk.
                msg.obj = StorageHelper.getInstance().getApkPackageSize(getActivity());
                handler.sendMessage(msg);

            }
        });
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = StorageHelper.getInstance().getMusicSize();
                handler.sendMessage(msg);

            }
        });
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.obj = StorageHelper.getInstance().getDocumentSize();
                msg.what = 2;
                handler.sendMessage(msg);

            }
        });
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = StorageHelper.getInstance().getVideoSize();
                handler.sendMessage(msg);

            }
        });
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = StorageHelper.getInstance().getImageSize();
                handler.sendMessage(msg);


            }
        });

    }

    /**
     * Called once per category result. The first five calls only store the size; the sixth
     * computes every slice as size * 360 / totalSize in whole degrees, truncated. For example, on
     * a 64 GB device with 10 GB of images the image slice is 3600 / 64 = 56.25, stored as 56.
     */
    private void recordSize(long size) {
        sizeList.add(size);
        // wait until all six categories have been measured
        if (sizeList.size() != 6) {
            return;
        }
        int imageAngle = (int) (imageSize * 360 / totalSize);
        chartColors.add(getResources().getColor(R.color.red));
        chartAngles.add(imageAngle);
        angleSum += imageAngle;
        int videoAngle = (int) (videoSize * 360 / totalSize);
        chartColors.add(getResources().getColor(R.color.yellow));
        chartAngles.add(videoAngle);
        angleSum += videoAngle;
        int musicAngle = (int) (musicSize * 360 / totalSize);
        chartColors.add(getResources().getColor(R.color.orange));
        chartAngles.add(musicAngle);
        angleSum += musicAngle;
        int documentAngle = (int) (documentSize * 360 / totalSize);
        chartColors.add(getResources().getColor(R.color.blue));
        chartAngles.add(documentAngle);
        angleSum += documentAngle;
        int appAngle = (int) (appSize * 360 / totalSize);
        chartColors.add(getResources().getColor(R.color.purple));
        chartAngles.add(appAngle);
        angleSum += appAngle;
        int apkAngle = (int) (apkSize * 360 / totalSize);
        chartColors.add(getResources().getColor(R.color.magenta));
        chartAngles.add(apkAngle);
        angleSum += apkAngle;
        // The other slice absorbs what the truncated slices and the available slice leave, so the
        // eight angles add up to 360. The available slice is already in angleSum from case 7. For
        // example, with 90 degrees available and 200 degrees over the six categories, other gets
        // 70.
        int otherAngle = 360 - angleSum;
        chartColors.add(getResources().getColor(R.color.lime));
        chartAngles.add(otherAngle);

        // Added last so the free space closes the ring; its angle uses the same formula as the one
        // case 7 added to angleSum.
        int availableAngle = (int) (availableSize * 360 / totalSize);
        chartColors.add(getResources().getColor(R.color.lightGray));
        chartAngles.add(availableAngle);

        // The other size is space that is used but belongs to no category: total minus available
        // minus the six measured sizes, e.g. 64 - 16 - 30 = 18 GB.
        long totalRealSize = 0;
        for (long realSize : sizeList) {
            totalRealSize += realSize;
        }
        // Posted as a message rather than set here, so the other text and the chart are both set
        // in case 6.
        Message msg = handler.obtainMessage();
        msg.what = 6;
        msg.obj = totalSize - availableSize - totalRealSize;
        handler.sendMessage(msg);

    }


    @Override
    protected void onMessage(Message message) {
        Log.d("StorageFragment", "handlerMessage");
        // Results can arrive after the fragment has been detached; dropping them then avoids
        // touching its views and resources.
        if (!isAdded()) {
            return;
        }
        switch (message.what) {

            case 0: // images
                // The task stored a boxed Long in obj; the cast unboxes it.
                imageSize = (long) message.obj;
                imageSizeView.setText(FormatUtils.formatSize(imageSize));
                recordSize(imageSize);
                break;
            case 1: // videos
                videoSize = (long) message.obj;
                videoSizeView.setText(FormatUtils.formatSize(videoSize));
                recordSize(videoSize);
                break;
            case 2: // documents
                documentSize = (long) message.obj;
                documentSizeView.setText(FormatUtils.formatSize(documentSize));
                recordSize(documentSize);
                break;
            case 3: // music
                musicSize = (long) message.obj;
                musicSizeView.setText(FormatUtils.formatSize(musicSize));
                recordSize(musicSize);
                break;
            case 4: // installed apps
                appSize = (long) message.obj;
                appSizeView.setText(FormatUtils.formatSize(appSize));
                recordSize(appSize);
                break;
            case 5: // apk files
                apkSize = (long) message.obj;
                apkSizeView.setText(FormatUtils.formatSize(apkSize));
                recordSize(apkSize);
                break;
            case 6: // other, then draw the chart
                otherSize = (long) message.obj;
                otherSizeView.setText(FormatUtils.formatSize(otherSize));
                // Hands these list objects to the chart, which redraws from them. They hold eight
                // entries in the order image, video, music, document, app, apk, other, available.
                if (analyseChart != null) {
                    analyseChart.setChart(chartColors, chartAngles);
                    Log.d("StorageFragment", "mListColor size :" + chartColors.size());
                }
                break;
            case 7: // total and available storage
                // Read on the handler's thread, unlike the category sizes. If the provider returns
                // fewer than two values, the previous totals stay in place.
                long[] sizes = StorageInfoProvider.getInstance().getTotalAndAvailableSize();
                if (sizes != null && sizes.length >= 2) {
                    totalSize = sizes[0];
                    availableSize = sizes[1];
                }
                String availableText = FormatUtils.formatSize(availableSize);
                String totalText = FormatUtils.formatSize(totalSize);
                availableView.setText(availableText);
                // Free space as a whole percentage, truncated: 16 of 64 GB gives 25.
                int valueOfPercent = (int) (availableSize * 100 / totalSize);
                percentView.setText(String.valueOf(valueOfPercent));
                percentDecimalView.setText(getString(R.string.total_available, availableText, totalText));
                // The available slice is counted here so that recordSize gives the other slice
                // only the rest of the circle.
                angleSum += (int) (availableSize * 360 / totalSize);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("StorageFragment", "onDestroyView");
        // Stops the pool from taking new work and interrupts tasks still running.
        if(executor!=null) executor.shutdownNow();
    }
}
