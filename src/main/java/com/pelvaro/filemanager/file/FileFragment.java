/*
 * Shows a browsable list of files under the device's storage roots and lets the user change
 * storage, enter and leave folders, open files with other apps, and start file operations.
 * Start-up runs in order: onCreateView binds the views, and onActivityCreated loads the sensor,
 * collects the storage roots, sets up the top bar and builds the list. The top bar needs the
 * storage lists, and the list needs sdCardDir. fileManager holds the current directory, and
 * fileAdapter shows the listings it returns. The adapter also carries the selection and the copy,
 * move, delete and share actions that the buttons, popups and inner dialogs trigger. storageNames
 * and storagePaths are parallel lists, indexed by selectedIndex. Back presses reach onBackPressed
 * through BackPressHelper.
 */
package com.pelvaro.filemanager.file;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.filemanager.R;
import com.pelvaro.filemanager.file.core.FileListAdapter;
import com.pelvaro.filemanager.file.core.FileManager;
import com.pelvaro.filemanager.file.core.StorageUtils;
import com.pelvaro.pomgpaquy.util.DisplayUtils;
import com.pelvaro.filemanager.util.FileUtils;
import com.pelvaro.pomgpaquy.util.FormatUtils;
import com.pelvaro.pomgpaquy.main.HomeActivity;
import com.pelvaro.pomgpaquy.widget.dialog.BaseDialog;
import com.pelvaro.filemanager.widget.local.LocaleListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileFragment extends Fragment implements SensorEventListener, View.OnClickListener {

    /**
     * Argument key read in initViews. When it is true, back navigation continues past the chosen
     * storage root up to "/".
     */
    private static final String OPEN_SYSTEM_ROOT_DIR = "open_system_root_dir";

    /**
     * Shows the entries of the current directory. Its getScroll value decides whether the creation
     * button slides away.
     */
    private LocaleListView fileListView;

    /**
     * Floating button that opens NewFileDialog. The scroll listener slides it off screen while the
     * list moves down.
     */
    private ImageButton creationButton;

    /**
     * Back-and-path area. It is shown in place of sdcardSelectLayout once the user is inside a
     * folder or when there is only one storage root.
     */
    private RelativeLayout backLayout;

    private RelativeLayout pathLayout;

    /**
     * Storage selector. It is visible only while the top bar is in selection mode, and the storage
     * popup uses its width and position.
     */
    private LinearLayout sdcardSelectLayout;

    /**
     * Keeps the current directory. Every listing the adapter shows comes from openRoot, enterDir
     * or backDir on this object.
     */
    private FileManager fileManager;

    private FileListAdapter fileAdapter;

    /**
     * Inner-class adapter built from fileAdapter. It is set both on the list view and back on
     * fileAdapter, and onBackPressed uses it to leave selection mode.
     */
    private FileListAdapter.ItemAdapter itemAdapter;

    /**
     * Opens the rename and detail menu through showOperationMenu.
     */
    private LinearLayout overflowLayout;

    /**
     * Paste and cancel bar for a pending copy or move. onBackPressed checks whether it is visible,
     * and cancel hides it.
     */
    private LinearLayout operationCopyLayout;

    private LinearLayout shareLayout;

    private LinearLayout deleteLayout;

    private LinearLayout hiddenCopyLayout;

    private LinearLayout moveLayout;

    private LinearLayout cancelLayout;

    private LinearLayout actionLayout;

    /**
     * Tapping it shows the storage menu, or dismisses it when popupShown is true.
     */
    private ImageView popupImage;

    /**
     * Shows the current directory path. After "Extract to..." is chosen it shows the holding
     * message instead.
     */
    private TextView detailLabel;

    private TextView sdcardPathText;

    private TextView noFileText;

    /**
     * Ambient temperature sensor; onSensorChanged only logs its readings.
     */
    Sensor sensor;

    SensorManager sensorManager;

    /**
     * Storage drop-down. showStorageMenu replaces it with a new window each time it runs.
     */
    PopupWindow popupWindow;

    /**
     * Display names, kept parallel to storagePaths: entry i names path i. The internal entry is
     * added first, then the external one.
     */
    List<String> storageNames;

    /**
     * Absolute root paths, filled in the same order as storageNames. onBackPressed uses the entry
     * at selectedIndex as the stopping point.
     */
    List<String> storagePaths;

    /**
     * Internal storage root. initFileList opens it as the first listing.
     */
    private File sdCardDir;

    private File externalSdCardDir;

    /**
     * Set to true when "Extract to..." is chosen for a zip; pendingPath holds that zip's path.
     */
    private  boolean extractPending = false;

    /**
     * Full path of the last zip file tapped, built as the current directory plus "/" plus the
     * name.
     */
    private String pendingPath;

    /**
     * Scroll position recorded at each scroll-state change. onScroll measures movement against
     * this baseline.
     */
    private int lastScrollY = 0;

    /**
     * True while the creation button is slid away. It stops the same slide from being started
     * again on every scroll callback.
     */
    private boolean buttonsHidden = false;

    private boolean openSystemRootDir = false;

    /**
     * Read by the popup image's click handler to choose between dismissing and opening the storage
     * menu.
     */
    boolean popupShown = false;

    /**
     * Index of the storage last picked from the menu. It defaults to 0, the first root in
     * storagePaths.
     */
    int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_file_layout, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Routes the host's back key to onBackPressed for as long as this fragment is started;
        // onDestroy releases the helper.
        BackPressHelper.getInstance().setListener(new BackPressHelper.Listener() {
            @Override
            public boolean handleBackPressed() {
                return onBackPressed();
            }
        });
        // Registers this fragment with the host only when the host is a HomeActivity.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setCurrentFragment(this);
        }
    }

    private void initViews(View view) {
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle. If the key is missing, the value defaults to false.
        openSystemRootDir = getArguments().getBoolean(OPEN_SYSTEM_ROOT_DIR, false);
        fileListView = (LocaleListView) view.findViewById(R.id.select_file_lv);

        creationButton = (ImageButton) view.findViewById(R.id.file_creation_floating);
        creationButton.setOnClickListener(this);

        pathLayout = (RelativeLayout) view.findViewById(R.id.file_path_layout);
        sdcardSelectLayout = (LinearLayout) view.findViewById(R.id.sdcard_select_layout);
        backLayout = (RelativeLayout) view.findViewById(R.id.file_back_layout);

        overflowLayout = (LinearLayout) view.findViewById(R.id.hidden_overflow);

        operationCopyLayout = (LinearLayout) view.findViewById(R.id.operation_copy_layout);
        popupImage = (ImageView) view.findViewById(R.id.iv_popu);
        detailLabel = (TextView) view.findViewById(R.id.detail_label);
        sdcardPathText = (TextView) view.findViewById(R.id.sdcard_path);
        noFileText = (TextView) view.findViewById(R.id.no_file_tv);
        shareLayout = (LinearLayout) view.findViewById(R.id.hidden_share);
        deleteLayout = (LinearLayout) view.findViewById(R.id.hidden_delete);
        hiddenCopyLayout = (LinearLayout) view.findViewById(R.id.hidden_copy);
        moveLayout = (LinearLayout) view.findViewById(R.id.hidden_move);
        actionLayout = (LinearLayout) view.findViewById(R.id.operation_action);
        cancelLayout = (LinearLayout) view.findViewById(R.id.operation_cancel);
        fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Resetting the baseline at each state change (touch scroll, fling, idle) makes
                // deltaY measure only the movement since the last change.
                lastScrollY = fileListView.getScroll();
            }

            /**
             * move button offset screen, if listView slide .
             */
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                    final int visibleItemCount,
                    final int totalItemCount) {

                // With no child views, getScroll has nothing to measure, so an empty or
                // not-yet-laid-out list is skipped.
                if (fileListView == null || fileListView.getChildCount() <= 0) {
                    return;
                }

                // For example, a baseline of 200 and a current scroll of 350 give a deltaY of 150.
                // That is over the 100 px threshold, so the button hides.
                int deltaY = fileListView.getScroll() - lastScrollY;

                // Moves the button past the screen edge by its own height plus 48dp. With a height
                // of 168 px and dpToPx(48) returning 144, the offset is 312 px.
                final int offsetPx = creationButton.getHeight() + DisplayUtils.dpToPx(48.0F);

                // The ±100 px dead band ignores small jitter. Together with buttonsHidden, it runs
                // each slide only once per direction change.
                if (deltaY > 100 && !buttonsHidden) {
                    buttonsHidden = true;
                    slideButton(creationButton, offsetPx);

                } else if (deltaY < -100 && buttonsHidden) {
                    buttonsHidden = false;
                    slideButton(creationButton, 0);

                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            // The listener is registered only while attached, at SENSOR_DELAY_NORMAL rate. onPause
            // unregisters it, so events arrive only while resumed.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor delivery while the fragment is not in the foreground, matching the
        // registration in onResume.
        sensorManager.unregisterListener(this);
    }

    /**
     * move button.
     *
     * @param btn button to move.
     * @param offsetPx offset position.
     */
    private void slideButton(View btn, int offsetPx) {
        // Animates translationY from its current value to a single target. An offset of 0 returns
        // the button to its laid-out position.
        com.nineoldandroids.animation.ObjectAnimator slide = com.nineoldandroids.animation.ObjectAnimator.ofFloat(btn, "translationY", new float[]{offsetPx});
        com.nineoldandroids.animation.AnimatorSet slideSet = new com.nineoldandroids.animation.AnimatorSet();
        // Each slide lasts 100 ms, short enough to follow quick scroll reversals.
        slideSet.setDuration(100L);
        slideSet.play(slide);
        slideSet.start();
    }

    /*
     *
     * init view. such as set adapter, data.
     *
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters. The sensor must exist before onResume registers it, initStorageUi
        // reads the lists filled by initStoragePaths, and initFileList opens sdCardDir.
        super.onActivityCreated(savedInstanceState);
        initSensor();
        initStoragePaths();
        initStorageUi();
        // Without available storage, no manager or adapter is built and no operation listeners are
        // set. onBackPressed then takes its null-guarded path.
        if (StorageUtils.isAvailable()) {
            initFileList();
            // Delete and share clicks go straight to the adapter as its own click listener. The
            // remaining buttons are dispatched by this fragment's onClick.
            deleteLayout.setOnClickListener(fileAdapter);
            shareLayout.setOnClickListener(fileAdapter);
            hiddenCopyLayout.setOnClickListener(this);
            moveLayout.setOnClickListener(this);
            actionLayout.setOnClickListener(this);
            cancelLayout.setOnClickListener(this);
            overflowLayout.setOnClickListener(this);
        }
    }

    /**
     * init sensor, .
     */
    private void initSensor() {
        sensorManager = (SensorManager) getActivity()
                .getSystemService(Context.SENSOR_SERVICE);
        // Looks up the device's default ambient temperature sensor from the service obtained
        // above.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
    }

    /**
     * init top Bar view.
     */
    private void initStorageUi() {
        // With exactly one root, the bar shows the path view and back area, labelled with the
        // external storage directory. Otherwise it shows the selector, labelled with the first
        // storage name.
        if (storagePaths != null && storagePaths.size() == 1) {
            pathLayout.setVisibility(View.VISIBLE);
            sdcardSelectLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
            detailLabel.setText(Environment.getExternalStorageDirectory().getPath());

        } else {
            pathLayout.setVisibility(View.VISIBLE);
            sdcardSelectLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.GONE);
            // Whenever sdCardDir was found, entry 0 is the internal storage, which matches the
            // root that initFileList opens.
            sdcardPathText.setText(storageNames.get(0));
        }
        popupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupShown) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } else {
                    showStorageMenu();
                }
            }
        });
    }

    /**
     * show storage select menu View.
     */
    protected void showStorageMenu() {
        // The popup needs a live Activity for inflation and the adapter, so nothing happens while
        // the fragment is detached.
        if (isAdded()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View contentView = inflater.inflate(R.layout.file_select_popuwindow, null);
            final ListView listView = (ListView) contentView.findViewById(R.id.file_select_popu_lv);
            // The adapter is built over storageNames, so a clicked position also indexes the
            // matching path in storagePaths.
            listView.setAdapter(
                    new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1, storageNames));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                        final int position,
                        final long id) {
                    Adapter adapter = listView.getAdapter();
                    if (adapter != null) {

                        // Updates the selector label to the picked storage name. An empty name
                        // leaves the previous label in place.
                        String info = (String) adapter.getItem(position);
                        if (!TextUtils.isEmpty(info)) {
                            sdcardPathText.setText(info);
                        }
                        // Uses the same position in the parallel path list. Example: position 1 is
                        // the external root when both roots exist.
                        String path = storagePaths.get(position);
                        if (!TextUtils.isEmpty(path)) {

                            // Reopens the manager at the new root and shows that listing.
                            // selectedIndex changes only when the path is non-empty, so back
                            // navigation stops at this root.
                            fileAdapter.setFileList(fileManager.openRoot(path));
                            // save selected menu index.
                            selectedIndex = position;
                        }

                        // This runs only after the window below has been created and shown, so
                        // popupWindow is already assigned.
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });

            // Focusable (the last argument) so the menu takes key and touch input first; outside
            // touches dismiss it.
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);

            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Matches the selector's width so the list lines up directly beneath it.
            popupWindow.setWidth(sdcardSelectLayout.getWidth());

            // PopupWindow needs a non-null background for outside-touch dismissal on older
            // platform versions, so an empty drawable is set.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            popupWindow.showAsDropDown(sdcardSelectLayout);
        }
    }

    /**
     *
     * init data, storageNames and paths.
     */
    private void initStoragePaths() {
        storageNames = new ArrayList<>();
        storagePaths = new ArrayList<>();
        // Reads the "sdCard" and "externalSdCard" entries. A missing key gives null, and that
        // storage is then left out.
        Map<String, File> externalLocations = StorageUtils.getStorageDirs();
        sdCardDir = externalLocations.get("sdCard");
        externalSdCardDir = externalLocations.get("externalSdCard");
        // A root is added only when it exists and has a non-empty path, so each list ends with
        // zero, one or two entries in matching order.
        if (sdCardDir != null && !TextUtils.isEmpty(sdCardDir.getAbsolutePath())) {
            storageNames.add(getString(R.string.file_internal_SD_title));
            storagePaths.add(sdCardDir.getAbsolutePath());
        }
        if (externalSdCardDir != null && !TextUtils.isEmpty(externalSdCardDir.getAbsolutePath())) {
            storageNames.add(getString(R.string.file_external_SD_title));
            storagePaths.add(externalSdCardDir.getAbsolutePath());
        }
    }

    /**
     * init file list View, and create adapter.
     */
    private void initFileList() {
        if (isAdded()) {
            // A new manager is created with hidden files shown and sort type 2. It is opened at
            // the internal root before the adapter that reads it is built.
            fileManager = new FileManager();
            fileManager.setShowHidden(true);
            // The listing returned here is discarded; the adapter is given fileManager itself on
            // the next lines.
            fileManager.openRoot(sdCardDir.getAbsolutePath());
            fileManager.setSortType(2);
            // create adapter.
            fileAdapter = new FileListAdapter(getActivity(), fileManager);
            fileAdapter.setSelectable(true);
            // get item adapter, and set to listView.
            itemAdapter = fileAdapter.new ItemAdapter();
            fileAdapter.setItemAdapter(itemAdapter);
            fileListView.setAdapter(itemAdapter);
            fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                /**
                 * listen on file list view, handle  click event and open file or switch folders.
                 * @param parent    The AdapterView that belong to listView.
                 * @param view    This view in listView.
                 * @param position  position of the clicked item.
                  */
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                        final int position,
                        final long id) {

                    // The handler calls getActivity() and startActivity, so it stops if the
                    // fragment has been detached.
                    if (!isAdded()) {
                        return;
                    }
                    // Any tap puts the top bar into path mode. The storage selector hides and the
                    // back area appears.
                    pathLayout.setVisibility(View.VISIBLE);
                    sdcardSelectLayout.setVisibility(View.GONE);
                    backLayout.setVisibility(View.VISIBLE);

                    final String name = fileAdapter.getFileName(position);

                    // The full path is built by joining the current directory and the name, e.g.
                    // "/storage/emulated/0" and "Music" give "/storage/emulated/0/Music".
                    File file = new File(fileManager.getCurrentDir() + "/" + name);
                    // The listing can be stale if the entry was removed after it was shown, so
                    // existence is checked again on tap.
                    if (!file.exists()) {
                        Toast.makeText(getActivity(), "file not exist", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (file.isDirectory()) {
                        Log.d("FileFragment", " filecanRead :" + file.canRead());
                        if (file.canRead()) {
                            // Clears the selection before changing directory, so no entries stay
                            // selected across folders.
                            fileAdapter.clearSelection();

                            // Enters the child by name relative to the current directory. The
                            // label is updated afterwards so it shows the new path.
                            fileAdapter.setFileList(fileManager.enterDir(name, false));
                            detailLabel.setText(fileManager.getCurrentDir());
                        } else {
                            Toast.makeText(getActivity(), "Can\'t read folder due to permissions",
                                    Toast.LENGTH_SHORT).show();
                        }

                        return;
                    } else if (file.isFile()) {
                        String extString = "";
                        try {
                            // Takes the text from the last dot, e.g. "song.MP3" gives ".MP3" and
                            // "a.tar.zip" gives ".zip". With no dot, lastIndexOf returns -1 and
                            // substring throws, so extString stays "" and the last else branch
                            // handles the file.
                            extString = name.substring(name.lastIndexOf("."), name.length());
                        } catch (IndexOutOfBoundsException ex) {
                        }
                        if (extString.equalsIgnoreCase(".mp3") || extString
                                .equalsIgnoreCase(".m4a")) {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "audio/*");
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(getActivity(), "Sorry, couldn\'t find anything to open "
                                        + file.getName(), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        } else if (extString.equalsIgnoreCase(".jpeg")
                                || extString.equalsIgnoreCase(".jpg")
                                || extString.equalsIgnoreCase(".png")
                                || extString.equalsIgnoreCase(".gif")
                                || extString.equalsIgnoreCase(".tiff")) {

                            if (file.exists()) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file), "image/*");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getActivity(), "Sorry, couldn\'t find anything to open "
                                            + file.getName(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            return;
                        } else if (extString.equalsIgnoreCase(".m4v")
                                || extString.equalsIgnoreCase(".3gp")
                                || extString.equalsIgnoreCase(".wmv")
                                || extString.equalsIgnoreCase(".mp4")
                                || extString.equalsIgnoreCase(".ogg")
                                || extString.equalsIgnoreCase(".wav")) {
                            if (file.exists()) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file), "video/*");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getActivity(), "Sorry, couldn\'t find anything to open "
                                            + file.getName(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            return;
                        } else if (extString.equalsIgnoreCase(".pdf")) {

                            if (file.exists()) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // PDFs get an exact MIME type, and the failure toast names a PDF
                                // viewer rather than the file.
                                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException anfe) {
                                    Toast.makeText(getActivity(), "Sorry, couldn\'t find a pdf viewer",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                            return;
                        } else if (extString.equalsIgnoreCase(".apk")) {
                            if (file.exists()) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The package-archive MIME type passes APK files to whatever app
                                // handles installs.
                                intent.setDataAndType(Uri.fromFile(file),
                                        "application/vnd.android.package-archive");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getActivity(), "Sorry, couldn\'t find anything to open "
                                            + file.getName(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            return;
                        } else if (extString.equalsIgnoreCase(".html")) {

                            if (file.exists()) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The ".html" check matches only that spelling; ".htm" falls
                                // through to the plain-text branch.
                                intent.setDataAndType(Uri.fromFile(file), "text/html");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getActivity(),
                                            "Sorry, couldn\'t find a HTML viewer",
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                            return;
                        } else if (extString.equalsIgnoreCase(".txt")) {

                            if (file.exists()) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file), "text/plain");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    intent.setDataAndType(Uri.fromFile(file), "text/*");
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ex2) {
                                        Toast.makeText(getActivity(), "Sorry, couldn\'t find anything to open "
                                                + file.getName(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            return;
                        } else if (extString.equalsIgnoreCase(".zip")) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                            // Records the zip's full path before the dialog opens, because the
                            // user's choice arrives later in a callback.
                            pendingPath = fileManager.getCurrentDir() + "/" + name;
                            final CharSequence[] items = { "Extract here", "Extract to..." };
                            dialogBuilder.setTitle("Extract");
                            dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index into items: 0 extracts into the current
                                    // directory, 1 only marks the extraction as pending and shows
                                    // the holding label.
                                    switch(which) {
                                    case 0:
                                        // "Extract here" passes the current directory with a
                                        // trailing slash as the target.
                                        fileAdapter.extractZip(name, fileManager.getCurrentDir() + "/");
                                        break;
                                    case 1:
                                        detailLabel.setText("Holding "
                                                + name
                                                + " to extract");
                                        extractPending = true;
                                        break;
                                    }

                                }
                            });

                            // The dialog is shown and onItemClick returns. The choice is handled
                            // later, in the callback above.
                            dialogBuilder.create().show();
                        } else {
                            // Any other file, including one with no extension, is offered as
                            // text/plain.
                            if (file.exists()) {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(file), "text/plain");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getActivity(),
                                            "Sorry, couldn\'t find anything to open " + file
                                                    .getName(),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }

                }

            });
        }
    }

    /**
     * when pressed Back from fileManager
     * .
     */

    public boolean onBackPressed() {

        // Leaves selection mode unless a copy or move is waiting to be pasted. If the paste bar is
        // visible and an operation is pending, the check fails and back navigates up a folder
        // instead, so the user can pick a destination.
        if (fileAdapter != null && fileAdapter.isSelecting() && (operationCopyLayout == null
                || operationCopyLayout.getVisibility() != View.VISIBLE || !fileAdapter.hasPendingOperation())) {

            if (itemAdapter != null) {
                // Exits selection through the item adapter and consumes the back press.
                itemAdapter.exitSelection(true);
                return true;
            } else {
                // Without an item adapter, returns false so the host handles the back press.
                return false;
            }
        } else {
            if (fileManager != null && fileAdapter != null) {
                // The stop point is the root of the storage chosen last. Back never goes above it
                // unless openSystemRootDir is set.
                String path = storagePaths.get(selectedIndex);
                // With OPEN_SYSTEM_ROOT_DIR set, navigation may go up to "/" instead of stopping
                // at the root of the storage last opened.
                if (openSystemRootDir) {
                    path = "/";
                }
                // Compares paths as exact strings. For example, at "/storage/emulated/0/Music"
                // with a stop of "/storage/emulated/0", it moves up and returns true; at the stop
                // path itself it returns false and the host handles back.
                if (!fileManager.getCurrentDir().equals(path)) {
                    fileAdapter.clearSelection();
                    // Clears the selection before backDir so no entries stay selected in the
                    // parent listing.
                    fileAdapter.setFileList(fileManager.backDir());
                    if (detailLabel != null) {
                        detailLabel.setText(fileManager.getCurrentDir());
                    }

                    Log.d("FileFragment",
                            " backDir fileManager getCurrentDir: " + fileManager.getCurrentDir());

                    return true;
                }
            }
            return false;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the back-press helper registered in onStart once the fragment is destroyed.
        BackPressHelper.getInstance().release();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For an ambient temperature sensor, values[0] is in degrees Celsius; it is only logged.
        Log.d("FileFragment", "onSensorChanged : " + event.values[0]);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d("FileFragment", "onSensorChanged accuracy: " + accuracy);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id for every button whose click listener is this fragment.
        switch (view.getId()) {
        case R.id.file_creation_floating:
            showNewFileDialog(getActivity());

            break;
        case R.id.operation_action:
            // Pastes the pending copy or move into the directory currently shown, so navigating
            // first chooses the destination.
            fileAdapter.pasteTo(fileManager.getCurrentDir());
            break;
        case R.id.operation_cancel:
            // Hides the paste bar first, then cancels the pending transfer in the adapter.
            operationCopyLayout.setVisibility(View.GONE);
            fileAdapter.cancelTransfer(false);
            break;
        case R.id.hidden_copy:
            // The flag selects the operation: false starts a copy, and the move case passes true.
            fileAdapter.startTransfer(false);
            break;
        case R.id.hidden_move:
            fileAdapter.startTransfer(true);
            break;
        case R.id.hidden_overflow:
            // Opens the operation menu above the bottom bar. The returned isShowing value is not
            // used.
            showOperationMenu(getActivity(), overflowLayout).isShowing();

            break;
        default:
            break;
        }

    }

    public void showNewFileDialog(Context context) {
        // Builds and shows the dialog; its content comes from NewFileDialog.createView.
        NewFileDialog dialog = new NewFileDialog(context);
        dialog.show();
    }

    public void showRenameDialog(Context context) {
        RenameDialog dialog = new RenameDialog(context);
        dialog.show();
    }

    public void showFileInfoDialog(Context context, ArrayList<String> paths) {
        // Shows details for the given paths; FileInfoDialog picks a single-file or multi-file
        // layout by the list's size.
        FileInfoDialog dialog = new FileInfoDialog(context, paths);
        dialog.show();
    }

    /*
     *
     * show operation menu.
     *
     */

    public PopupWindow showOperationMenu(Context context,
            View anchorView) {
        // A new popup is built on every call, so its rename row reflects the current selection
        // count.
        final PopupWindow popup = new PopupWindow(context);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_window_layout, null);

        LinearLayout renameLayout = (LinearLayout) view.findViewById(R.id.rename_layout);

        // Rename shows only when exactly one file is selected. If the adapter or its selection is
        // null, the row keeps its inflated visibility.
        if (fileAdapter != null && fileAdapter.getSelectedFiles() != null
                && fileAdapter.getSelectedFiles().size() == 1) {
            renameLayout.setVisibility(View.VISIBLE);
        } else if (fileAdapter != null && fileAdapter.getSelectedFiles() != null) {
            renameLayout.setVisibility(View.GONE);
        }
        Button detail = (Button) view.findViewById(R.id.pop_detail);
        Button rename = (Button) view.findViewById(R.id.pop_rename);
        detail.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // Passes the selection as it is at click time, not as it was when the menu opened.
                showFileInfoDialog(getActivity(), fileAdapter.getSelectedFiles());
                popup.dismiss();
            }
        });

        rename.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                showRenameDialog(getActivity());
                popup.dismiss();
            }
        });

        // Tapping the menu's background area dismisses it without starting an action.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                popup.dismiss();
            }
        });

        // Focusable so the popup gets key events, including back, before the fragment does.
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.transparent));
        // Full width and content height; the content view is set before the popup is shown.
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(view);
        // display the popup at the bottom
        popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, DisplayUtils.dpToPx(56.0F));

        // Returned so callers can check or dismiss the popup.
        return popup;
    }

    /*
     *
     * inner class: RenameDialog.
     *
     */

    public class RenameDialog extends BaseDialog {
        /**
         * Context used to inflate the dialog's layout in createView.
         */
        private Context context;

        public RenameDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected View createView() {

            LayoutInflater inflater = LayoutInflater.from(context);

            ViewGroup contentView = (ViewGroup) inflater.inflate(
                    R.layout.dialog_rename_file_layout,
                    null);

            contentView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            final TextView okText = (TextView) contentView.findViewById(R.id.dialog_ok);
            final TextView cancelText = (TextView) contentView
                    .findViewById(R.id.dialog_cancel);
            final ImageView image = (ImageView) contentView.findViewById(R.id.dialog_image);
            final EditText name = (EditText) contentView.findViewById(R.id.dialog_name);

            // The selection is captured when the view is built; the OK handler renames the first
            // path in it.
            final ArrayList<String> paths = fileAdapter.getSelectedFiles();
            // The icon and current name are pre-filled only when exactly one path is selected.
            if (paths != null && paths.size() == 1) {
                File file = new File(paths.get(0));
                FileUtils.setFileIcon(image, file, true);
                name.setText(file.getName());
            }

            cancelText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });

            okText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View v) {
                    // An empty name skips the rename, but the dialog still closes.
                    if (!TextUtils.isEmpty(name.getText())) {
                        String value = name.getText().toString();
                        // The manager renames the selected path to the new name. The list
                        // refreshes only when this returns true.
                        if (fileManager.rename(paths.get(0), value)) {
                            fileAdapter.refresh();
                        }
                    }
                    dismiss();
                }
            });

            return contentView;
        }
    }

    /**
     * Shows details of the selected files.
     */
    public class FileInfoDialog extends BaseDialog {
        /**
         * Context for inflating layouts and formatting the size.
         */
        private Context context;

        /**
         * Paths to describe; null or empty lists use the multi-file layout.
         */
        private ArrayList<String> files;

        public FileInfoDialog(Context context, ArrayList<String> files) {
            super(context);
            this.context = context;
            this.files = files;
        }

        /**
         * set Layout .
         */
        @Override
        protected View createView() {

            LayoutInflater inflater = LayoutInflater.from(context);
            ViewGroup contentView;

            // One path uses the detailed single-file layout; any other count, or null, uses the
            // summary layout.
            if(files != null && files.size() == 1) {
                contentView = (ViewGroup) inflater.inflate(R.layout.dialog_file_info_layout, null);
            } else {
                contentView = (ViewGroup) inflater.inflate(R.layout.dialog_muti_files_info_layout, null);
            }

            contentView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            final TextView okText = (TextView) contentView.findViewById(R.id.dialog_ok);
            final TextView name = (TextView) contentView.findViewById(R.id.dialog_name);

            final ImageView image = (ImageView) contentView.findViewById(R.id.dialog_image);

            final TextView size = (TextView) contentView.findViewById(R.id.dialog_size);

            // With a null list, no fields are filled and the layout's default text stays.
            if(files!= null) {
                if(files.size() == 1) {
                    final TextView path = (TextView) contentView.findViewById(R.id.dialog_path);
                    final TextView modiTime = (TextView) contentView.findViewById(R.id.dialog_modi_time);
                    final TextView md5 = (TextView) contentView.findViewById(R.id.dialog_md5);
                    final TextView permission = (TextView) contentView.findViewById(R.id.dialog_permission);

                    File file = new File(files.get(0));

                    name.setText(file.getName());
                    path.setText(file.getAbsolutePath());
                    // Size is formatted from the byte length with Formatter.formatFileSize.
                    size.setText(Formatter.formatFileSize(context, file.length()));
                    modiTime.setText(FormatUtils.formatTime(file.lastModified()));
                    // The MD5 value is worked out as the view is built, before the dialog shows.
                    md5.setText(FileUtils.getMd5(file.getAbsolutePath()));
                    permission.setText(FileUtils.getPermissions(file));

                    FileUtils.setFileIcon(image, file, true);
                } else {
                    final TextView number = (TextView) contentView.findViewById(R.id.dialog_number);

                    // Reads the result by position: index 0 is shown with files_colon, index 1
                    // with folders_colon, and index 2 is parsed as a byte total for the size.
                    String[] counts = FileUtils.countFiles(files);
                    // Both counts above zero show "files,folders". Otherwise files show only when
                    // there is more than one file, then folders only when there is more than one
                    // folder. Counts such as {"1","0"} match no case and keep the layout's text.
                    if(Integer.parseInt(counts[0]) > 0 && Integer.parseInt(counts[1]) > 0) {
                        number.setText(FileFragment.this.getString(R.string.files_colon, new Object[]{String.valueOf(counts[0])})+"," + FileFragment.this.getString(R.string.folders_colon, new Object[]{String.valueOf(counts[1])}));
                    } else if(Integer.parseInt(counts[0]) > 1){
                        number.setText(FileFragment.this.getString(R.string.files_colon, new Object[]{String.valueOf(counts[0])}));
                    } else if(Integer.parseInt(counts[1]) > 1) {
                        number.setText(FileFragment.this.getString(R.string.folders_colon, new Object[]{String.valueOf(counts[1])}));
                    }
                    size.setText(Formatter.formatFileSize(context, Long.valueOf(counts[2]).longValue()));
                }
            }

            // OK only closes the dialog; nothing is changed.
            okText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });

            return contentView;
        }
    }

    /**
     * New File Dialog.
     */
    public class NewFileDialog extends BaseDialog {
        // 0 creates a file, 1 creates a folder
        private int selectedType = 0;
        /**
         * Context used to inflate the creation layout.
         */
        private Context context;

        public NewFileDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected View createView() {
            LayoutInflater inflater = LayoutInflater.from(context);

            ViewGroup contentView = (ViewGroup) inflater.inflate(
                    R.layout.dialog_new_file_layout,
                    null);

            contentView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            final TextView okText = (TextView) contentView.findViewById(R.id.dialog_ok);
            final TextView cancelText = (TextView) contentView
                    .findViewById(R.id.dialog_cancel);
            final RelativeLayout fileLayout = (RelativeLayout) contentView
                    .findViewById(R.id.dialog_file_layout);
            final RelativeLayout folderLayout = (RelativeLayout) contentView
                    .findViewById(R.id.dialog_folder_layout);

            final EditText name = (EditText) contentView.findViewById(R.id.dialog_name);

            final ImageView file = (ImageView) contentView.findViewById(R.id.dialog_file);
            final ImageView folder = (ImageView) contentView.findViewById(R.id.dialog_folder);

            // Each time the view is built it starts in file mode, whatever type was chosen last
            // time.
            file.setSelected(true);
            folder.setSelected(false);
            selectedType = 0;

            // Choosing file mode highlights the file icon, changes the hint and sets selectedType
            // to 0.
            fileLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View v) {
                    file.setSelected(true);
                    folder.setSelected(false);
                    name.setHint(R.string.create_file);
                    selectedType = 0;
                }
            });

            // Choosing folder mode highlights the folder icon, changes the hint and sets
            // selectedType to 1.
            folderLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View v) {
                    file.setSelected(false);
                    folder.setSelected(true);
                    name.setHint(R.string.create_folder);
                    selectedType = 1;
                }
            });

            cancelText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View v) {
                    dismiss();
                }
            });

            okText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(final View v) {
                    // An empty name creates nothing. Otherwise the manager creates the entry with
                    // type 0 or 1 and the list refreshes whatever the result.
                    if (!TextUtils.isEmpty(name.getText())) {
                        String value = name.getText().toString();
                        if(selectedType == 0) {
                            fileManager.create(value, 0);
                        } else {
                            fileManager.create(value, 1);
                        }
                        fileAdapter.refresh();
                    }
                    dismiss();
                }
            });

            return contentView;
        }

    }

}
