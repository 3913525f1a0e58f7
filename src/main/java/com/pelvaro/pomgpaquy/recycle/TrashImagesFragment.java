/*
 * Shows the recycle-bin records returned by RecycleDao.queryTrashItems as an ExpandableListView:
 * each group is one bucket of RecycleDao.daysSinceDeleted, and each child row is a grid row of up
 * to two or three items. Tapping an item's checkbox or a group's switch changes the
 * RecycleInfo.selected flags and the shared selectedItems set, and suppressGroupToggle keeps a
 * single uncheck from clearing the whole group. The restore and delete buttons run a worker thread
 * over selectedItems that removes RecycleDao records. Each worker then sends message 1 to the
 * handler, which reloads everything from the database and empties the selection. groupList and
 * childList are parallel lists that share one index per group.
 */
package com.pelvaro.pomgpaquy.recycle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.databases.media.store.MediaFileStore;
import com.pelvaro.pomgpaquy.databases.recycle.RecycleDao;
import com.pelvaro.pomgpaquy.recycle.model.RecycleItem;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;
import com.pelvaro.pomgpaquy.util.FileUtils;
import com.pelvaro.pomgpaquy.widget.dialog.LoadingDialog;
import com.pelvaro.pomgpaquy.widget.material.MaterialRippleTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 回收站，图片分组显示
 */
public class TrashImagesFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in initViews; the thumbnail binding in getChildView only loads images once this is
     * set.
     */
    private ExpandableListView listView;
    /**
     * Shown when loading finds no groups; no code here hides it again.
     */
    private LinearLayout emptyLayout;
    private ExpandableAdapter adapter;
    /**
     * One RecycleItem per non-empty day bucket, in the same order and at the same index as its
     * child list in childList.
     */
    public List<RecycleItem> groupList;
    /**
     * Item lists per group, indexed like groupList; getChildView and toggleChild use a group's
     * index to reach its items.
     */
    public List<List<RecycleInfo>> childList;
    /**
     * Holds the items the user has checked, with no duplicates by equals. A CopyOnWriteArraySet
     * lets the worker threads iterate over a snapshot while the UI thread adds or removes items.
     */
    private final CopyOnWriteArraySet<RecycleInfo> selectedItems = new CopyOnWriteArraySet<RecycleInfo>();
    /**
     * Worker started by deleteSelected; onDestroyView interrupts it if it is still alive.
     */
    private Thread deleteThread;
    /**
     * Worker started by restoreSelected; onDestroyView handles it the same way as deleteThread.
     */
    private Thread restoreThread;
    private MaterialRippleTextView deleteButton;
    private MaterialRippleTextView restoreButton;
    /**
     * Created when the fragment is constructed, so it runs messages on that thread's looper; the
     * workers post message 1 here to get back to it.
     */
    private Handler handler = new RecycleHandler(this);
    /**
     * Set when a single child is unchecked, and cleared when the group views are bound again;
     * while set, a group switch turned off does not uncheck every child in the group.
     */
    private boolean suppressGroupToggle = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container, because the framework adds the returned view
        // itself.
        View view = inflater.inflate(
                R.layout.fragment_trash_images_layout, container, false);
        // The views must be found before bindExpandableList, which uses listView and emptyLayout.
        initViews(view);
        bindExpandableList();
        return view;
    }

    /**
     * Looks up the list, the empty view and the two action buttons; clicks on both buttons go to
     * onClick.
     */
    private void initViews(View view) {

        listView = (ExpandableListView) view
                .findViewById(R.id.sticky_content);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        deleteButton = (MaterialRippleTextView) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        restoreButton = (MaterialRippleTextView) view
                .findViewById(R.id.restore);
        restoreButton.setOnClickListener(this);
    }

    /**
     * Reloads groupList and childList from the database, installs a new adapter and expands every
     * group. The list then opens fully expanded, with no group collapsed.
     */
    private void bindExpandableList() {

        // Must come first, because it replaces groupList and childList, which the checks and the
        // adapter below read.
        loadTrashItems();

        if (groupList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        adapter = new ExpandableAdapter(getActivity());
        listView.setAdapter(adapter);
        for (int index = 0; index < groupList.size(); index++) {
            listView.expandGroup(index);
        }
    }

    /**
     * Appends the group header and a copy of its items, so the group owns its list apart from the
     * bucket list the caller built.
     */
    private void addGroup(RecycleItem groupItem, List<RecycleInfo> childList) {

        groupList.add(groupItem);
        List<RecycleInfo> tempChildList = new ArrayList<RecycleInfo>();
        for (int i = 0; i < childList.size(); i++) {
            tempChildList.add(childList.get(i));
        }
        this.childList.add(tempChildList);
    }

    /**
     * Runs the same reload a second time after onCreateView, rebuilding the lists and the adapter
     * from the database again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        bindExpandableList();
    }

    /**
     * Holds one slot per grid column in each array, indexed by column number, so one row view
     * serves every column.
     */
    class ChildViewHolder {

        ImageView[] checkBoxes;
        ImageView[] thumbnails;
        ImageView[] shadeImages;
        TextView[] fileNames;
        RelativeLayout[] shadeLayouts;
    }

    /**
     * Groups map to day buckets, and each child position is one grid row rather than one item.
     * getChildrenCount and getChildView translate between rows and item indexes.
     */
    class ExpandableAdapter extends BaseExpandableListAdapter {

        Activity activity;
        private int columnCount;

        public ExpandableAdapter(Activity a) {

            activity = a;
            // The column count follows the screen width in pixels: a width of 720 gives 3 columns,
            // and 320 gives 2.
            if (getResources().getDisplayMetrics().widthPixels >= 480) {
                columnCount = 3;
            } else {
                columnCount = 2;
            }
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return childList.get(groupPosition).get(childPosition);
        }

        /**
         * The row position serves as the id, and hasStableIds reports false.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            ChildViewHolder childViewHolder;

            // A new row is built in code as a LinearLayout holding columnCount inflated cells, and
            // the holder is stored as its tag so recycled rows skip the lookups.
            if (convertView == null) {

                LinearLayout baseLayout = new LinearLayout(getActivity());
                convertView = baseLayout;

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                childViewHolder = new ChildViewHolder();

                childViewHolder.shadeLayouts = new RelativeLayout[columnCount];
                childViewHolder.checkBoxes = new ImageView[columnCount];
                childViewHolder.thumbnails = new ImageView[columnCount];
                childViewHolder.shadeImages = new ImageView[columnCount];
                childViewHolder.fileNames = new TextView[columnCount];

                for (int i = 0; i < columnCount; i++) {
                    View rowView = inflater.inflate(
                            R.layout.fragment_trash_images_child_list_item, baseLayout,
                            false);

                    childViewHolder.shadeLayouts[i] = (RelativeLayout) rowView.findViewById(R.id.shade_layout);
                    childViewHolder.checkBoxes[i] = (ImageView) rowView
                            .findViewById(R.id.checkbox);
                    // Every checkbox reports to the fragment's onClick, which reads the
                    // RecycleInfo from the checkbox tag.
                    childViewHolder.checkBoxes[i].setOnClickListener(TrashImagesFragment.this);

                    childViewHolder.thumbnails[i] = (ImageView) rowView.findViewById(R.id.ivIcon);

                    childViewHolder.shadeImages[i] = (ImageView) rowView.findViewById(R.id.ivShade);
                    childViewHolder.fileNames[i] = (TextView) rowView.findViewById(R.id.file_name);

                    baseLayout.addView(rowView);
                    baseLayout.setTag(childViewHolder);
                }

            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            // Used to detect the last, partly filled row.
            int childListSize = childList.get(groupPosition).size();

            for (int i = 0; i < columnCount; i++) {

                // Maps a row and column to an item index; with 3 columns, row 2 covers items 6, 7
                // and 8.
                int childIndex = childPosition * columnCount + i;
                if (childIndex < childListSize) {

                    final RecycleInfo info = childList.get(groupPosition).get(childIndex);
                    // groupId is overwritten with the group index here so toggleChild can find
                    // the group from the checkbox tag alone.
                    info.groupId = groupPosition;
                    // The selected flag is the selection state; the shade image shows only on items
                    // that are not selected.
                    childViewHolder.checkBoxes[i].setSelected(info.selected);
                    if (!info.selected) {
                        childViewHolder.shadeImages[i].setVisibility(View.VISIBLE);
                    } else {
                        childViewHolder.shadeImages[i].setVisibility(View.GONE);
                    }
                    // onClick casts this tag back to RecycleInfo, so it must be set on every bind
                    // of a recycled checkbox.
                    childViewHolder.checkBoxes[i].setTag(info);
                    childViewHolder.checkBoxes[i].setVisibility(View.VISIBLE);
                    // Resets the thumbnail to the placeholder, so a recycled cell shows no image
                    // from its previous item before the new load finishes.
                    childViewHolder.thumbnails[i].setImageResource(R.drawable.picture_background_small_or_middle);

                    // When the path or the name is empty, nothing is loaded and the cell keeps the
                    // placeholder.
                    if (!TextUtils.isEmpty(info.filePath) && !TextUtils.isEmpty(info.fileName)) {
                        childViewHolder.shadeLayouts[i].setVisibility(View.VISIBLE);

                        if (listView != null) {
                            final String imagePath = MediaFileStore.getPath(info.filePath, info.fileName);
                            childViewHolder.thumbnails[i].setTag(imagePath);
                            childViewHolder.fileNames[i].setText(info.fileName);

                            // A status of 2 loads from the URI stored in albumArtUri with the
                            // music options, 3 loads the file with the video options, and any
                            // other value is loaded as a picture.
                            if (info.status == 2) {

                                // A music item with an empty albumArtUri loads nothing and keeps
                                // the placeholder set above.
                                if (!TextUtils.isEmpty(info.albumArtUri)) {
                                    Uri fileUri = Uri.parse(info.albumArtUri);
                                    // The content URI is resolved to a file path through
                                    // FileUtils, then prefixed with the file scheme for
                                    // ImageLoader.
                                    String path = FileUtils.getInstance().getPath(getActivity(), fileUri);
                                    String imageUrl = "file://" + path;
                                    ImageLoader.getInstance().displayImage(imageUrl, childViewHolder.thumbnails[i], buildMusicOptions());
                                }

                            } else if (info.status == 3) {
                                final ChildViewHolder holder = childViewHolder;
                                final int colIndex = i;
                                ImageLoader.getInstance().displayImage("file://" + imagePath, childViewHolder.thumbnails[colIndex], buildVideoOptions(),
                                        new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {

                                            }

                                            // When loading fails, this falls back
                                            // to ThumbnailUtils on the same path, and uses the
                                            // video icon when that returns null. The holder and
                                            // column are captured as finals for use inside the
                                            // callback.
                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                                Log.d("ImageAllFragment", "jdoe  onLoadingFailed info.imagePath: " + imagePath);
                                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(imagePath,
                                                        MediaStore.Images.Thumbnails.MINI_KIND);
                                                if (bitmap != null) {
                                                    holder.thumbnails[colIndex].setImageBitmap(bitmap);
                                                } else {
                                                    holder.thumbnails[colIndex].setImageResource(R.drawable.thumb_video_item_icon);
                                                }
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {

                                            }
                                        });

                            } else {

                                String imageUrl = "file://" + imagePath;
                                ImageLoader.getInstance().displayImage(imageUrl, childViewHolder.thumbnails[i], buildPictureOptions());
                            }
                        }
                    }


                    // Undoes the GONE that a short final row may have set on this recycled
                    // thumbnail.
                    childViewHolder.thumbnails[i].setVisibility(View.VISIBLE);

                } else {//不满一行的情况
                    // Only the cell's contents are hidden; the inflated cell itself stays in the
                    // row. With its checkbox GONE, the empty slot cannot be clicked.
                    childViewHolder.shadeLayouts[i].setVisibility(View.INVISIBLE);
                    childViewHolder.checkBoxes[i].setVisibility(View.GONE);
                    childViewHolder.thumbnails[i].setImageResource(R.drawable.picture_background_small_or_middle);
                    childViewHolder.thumbnails[i].setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Returns the number of grid rows, rounded up: 7 items in 3 columns gives 7 / 3 = 2, and
         * the remainder of 1 adds a row, for 3 rows in total.
         */
        @Override
        public int getChildrenCount(int groupPosition) {

            int count = childList.get(groupPosition).size();
            if (count % columnCount == 0) {
                return count / columnCount;
            } else {
                return count / columnCount + 1;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {

            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        /**
         * Binds a day-bucket header: its label, and a switch that mirrors RecycleItem.checked.
         */
        @SuppressLint("NewApi")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            GroupViewHolder groupViewHolder;

            if (convertView == null) {
                // Inflated with no parent, since the list attaches the returned view itself.
                convertView = getLayoutInflater((Bundle) null).inflate(
                        R.layout.fragment_trash_images_group_list_item, null);

                groupViewHolder = new GroupViewHolder();
                groupViewHolder.dateText = (TextView) convertView
                        .findViewById(R.id.pictureTime);
                groupViewHolder.selectSwitch = (Switch) convertView
                        .findViewById(R.id.pictureSelected);

                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            RecycleItem group = groupList.get(groupPosition);
            // Records the group's current index on its RecycleItem each time it is bound.
            group.position = groupPosition;
            if (group != null) {

                groupViewHolder.dateText.setText(group.dateLabel);
                // The listener left on this view from its previous group is dropped before
                // setChecked, so the change fires none; suppressGroupToggle then has nothing to
                // stop and is cleared.
                groupViewHolder.selectSwitch.setOnCheckedChangeListener(null);
                groupViewHolder.selectSwitch.setChecked(group.checked);
                suppressGroupToggle = false;
                // The switch carries its group index as its tag.
                groupViewHolder.selectSwitch.setTag(Integer.valueOf(groupPosition));
                // The new listener captures this groupPosition, so a recycled header view acts on
                // the group it now shows.
                bindGroupSwitch(groupViewHolder.selectSwitch, groupPosition);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }
    }

    /**
     * The one click handler for the item checkboxes and the restore and delete buttons, told apart
     * by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.checkbox:
                toggleChild((RecycleInfo) v.getTag());
                // Redraws every row and header, so the item's shade and the group switch pick up
                // the changed flags.
                adapter.notifyDataSetChanged();
                break;
            case R.id.restore:
                restoreSelected();
                break;
            case R.id.delete:
                deleteSelected();
                break;
            default:
                break;
        }
    }

    /**
     * Flips the clicked item, then sets the group's checked flag to true only when every item is
     * selected. For example, in a group of 3 with 2 already selected, selecting the third makes
     * the group checked, and unselecting any one makes it unchecked.
     */
    private void toggleChild(RecycleInfo info) {

        if (info == null) {
            return;
        }

        // Relies on getChildView having stored the group index in groupId.
        int group = info.groupId;
        List<RecycleInfo> childList = this.childList.get(group);
        RecycleItem groupItem = groupList.get(group);

        boolean checked = true;
        for (RecycleInfo child : childList) {
            // Matching uses equals, so every item in the group equal to the clicked one is
            // flipped.
            if (child.equals(info)) {
                child.selected = !child.selected;
                if (child.selected) {
                    selectedItems.add(child);
                } else {
                    selectedItems.remove(child);
                }
            }
            // Each item is read after any flip, so the result reflects the new state.
            checked = checked && child.selected;
        }
        // An unchecked group arms suppressGroupToggle, so that a switch turned off by this change
        // does not clear the whole group.
        if (!checked) {
            suppressGroupToggle = true;
        }
        groupItem.checked = checked;
    }

    /**
     * Applies one state to the group header and to all of its items, adding them to or removing
     * them from selectedItems. The header flag is set even when the list is null or empty.
     */
    private void setGroupChecked(List<RecycleInfo> childList,
                                 boolean checked, int groupPosition) {

        groupList.get(groupPosition).checked = checked;
        if (childList == null || childList.size() <= 0) {
            return;
        }
        for (RecycleInfo child : childList) {
            child.selected = checked;
            if (checked) {
                selectedItems.add(child);
            } else {
                selectedItems.remove(child);
            }
        }
    }

    /**
     * Does nothing in the background when the selection is empty, and shows the select-item tip
     * instead.
     */
    private void restoreSelected() {

        final int selectedCount = selectedItems.size();
        if (selectedItems != null && selectedCount > 0) {
            final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            restoreThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Iterates a snapshot of the set taken when the loop starts, so clicks made
                    // during the work do not change which items it processes.
                    for (RecycleInfo info : selectedItems) {
                        // Stops the whole loop as soon as getActivity() returns null; items not yet reached
                        // keep their records.
                        if (getActivity() == null) {
                            return;
                        }
                        // Items for which MediaFileStore.getFile returns null are skipped, keeping
                        // their record.
                        File oldFile = MediaFileStore.getFile(getActivity(), info.filePath, info.fileName);
                        if (oldFile == null) {
                            continue;
                        }
                        // 恢复数据库
                        RecycleDao.removeRecord(info.filePath, info.fileName);
                        // 恢复文件
                        FileUtils.deleteFile(getActivity(), oldFile);

                    }
                    loadingDialog.dismiss();
                    // Message 1 makes the UI thread reload the lists and clear the selection.
                    handler.sendEmptyMessage(1);
                }
            });
            restoreThread.start();
        } else {
            // Shown when no item is selected.
            Toast.makeText(getActivity(), getActivity().getString(R.string.select_item_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a worker thread; a record goes only when a file exists at filePath + separator +
     * fileName, so records without a file stay.
     */
    private void deleteSelected() {

        if (selectedItems != null && selectedItems.size() > 0) {
            final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            deleteThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Processes the same snapshot iteration as restoreSelected.
                    for (RecycleInfo info : selectedItems) {
                        // Builds the full path from the stored folder and name; folder /a and name
                        // b.jpg give /a/b.jpg where the separator is a slash.
                        String path = info.filePath + File.separator + info.fileName;
                        if (MediaFileStore.exists(getActivity(), path)) {
                            RecycleDao.removeRecord(info.filePath, info.fileName);
                        }
                    }
                    // The dialog is dismissed after the loop, whether or not any record was
                    // removed.
                    loadingDialog.dismiss();
                    handler.sendEmptyMessage(1);
                }
            });
            deleteThread.start();
        } else {

            Toast.makeText(getActivity(), getActivity().getString(R.string.select_item_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds a header's date label and select switch, stored as the header view's tag.
     */
    static class GroupViewHolder {

        TextView dateText;
        Switch selectSwitch;
    }

    /**
     * Installs the listener for user changes to a group's switch; getGroupView calls this after
     * setChecked.
     */
    @SuppressLint("NewApi")
    private void bindGroupSwitch(final Switch groupSelector, final int groupPosition) {

        groupSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (suppressGroupToggle && !isChecked) {
                    // single child unchecked, do not propagate toggle
                    suppressGroupToggle = false;
                } else {
                    // group toggled
                    List<RecycleInfo> childs = childList.get(groupPosition);
                    // Pushes the new state to every item in the group and its selection, then
                    // redraws. The redraw rebinds the headers, which also clears
                    // suppressGroupToggle.
                    setGroupChecked(childs, isChecked, groupPosition);
                    adapter.notifyDataSetChanged();
                    suppressGroupToggle = false;
                }
            }
        });
    }

    /**
     * Rebuilds both parallel lists from scratch and sorts each record into a day bucket with
     * daysSinceDeleted. A null or empty cursor leaves both lists empty, which makes
     * bindExpandableList show the empty layout.
     */
    private void loadTrashItems() {

        groupList = new ArrayList<RecycleItem>();
        childList = new ArrayList<List<RecycleInfo>>();

        List<RecycleInfo> todayInfos = new ArrayList<RecycleInfo>();
        List<RecycleInfo> yesterdayInfos = new ArrayList<RecycleInfo>();
        List<RecycleInfo> dayTwoInfos = new ArrayList<RecycleInfo>();
        List<RecycleInfo> dayThreeInfos = new ArrayList<RecycleInfo>();
        List<RecycleInfo> dayFourInfos = new ArrayList<RecycleInfo>();
        List<RecycleInfo> dayFiveInfos = new ArrayList<RecycleInfo>();
        List<RecycleInfo> moreInfos = new ArrayList<RecycleInfo>();

        Cursor mediaCursor = RecycleDao.queryTrashItems(getActivity());
        if (mediaCursor != null) {
            // Reads the cursor count rows, moving forward after each; with a count of 0 the loop
            // never reads a row.
            mediaCursor.moveToFirst();
            int count = mediaCursor.getCount();
            for (int i = 0; i < count; i++) {
                long deletedTime = mediaCursor.getLong(mediaCursor
                        .getColumnIndex("delete_time"));
                String filePath = mediaCursor.getString(mediaCursor
                        .getColumnIndex("file_path"));
                String fileName = mediaCursor.getString(mediaCursor
                        .getColumnIndex("file_name"));
                String albumUrl = mediaCursor.getString(mediaCursor
                        .getColumnIndex("album_url"));
                int status = mediaCursor.getInt(mediaCursor
                        .getColumnIndex("file_type"));

                RecycleInfo info = new RecycleInfo();
                info.selected = false;
                info.filePath = filePath;
                info.fileName = fileName;
                info.status = status;
                info.albumArtUri = albumUrl;
                // daysSinceDeleted results 1 to 6 choose the first six buckets, and any other
                // value goes into moreInfos.
                switch (RecycleDao.daysSinceDeleted(deletedTime)) {
                    case 1:
                        todayInfos.add(info);
                        break;
                    case 2:
                        yesterdayInfos.add(info);
                        break;
                    case 3:
                        dayTwoInfos.add(info);
                        break;
                    case 4:
                        dayThreeInfos.add(info);
                        break;
                    case 5:
                        dayFourInfos.add(info);
                        break;
                    case 6:
                        dayFiveInfos.add(info);
                        break;
                    default:
                        moreInfos.add(info);
                        break;
                }
                mediaCursor.moveToNext();

            }

            mediaCursor.close();
            // Groups are added oldest-last and only when they are non-empty, so a group's index is
            // not its bucket number. If only buckets 3 and 7 hold items, they become groups 0 and
            // 1.
            if (todayInfos != null && todayInfos.size() > 0) {
                RecycleItem recycleItem = new RecycleItem();
                recycleItem.dateLabel = getActivity().getString(R.string.today);
                addGroup(recycleItem, todayInfos);
            }
            if (yesterdayInfos != null && yesterdayInfos.size() > 0) {
                RecycleItem recycleItem = new RecycleItem();
                // Bucket n is labeled with days_deleted and the argument n - 1; daysSinceDeleted
                // returning 4 gives the argument 3.
                recycleItem.dateLabel = getActivity().getString(R.string.days_deleted, 1);
                addGroup(recycleItem, yesterdayInfos);
            }
            if (dayTwoInfos != null && dayTwoInfos.size() > 0) {
                RecycleItem recycleItem = new RecycleItem();
                recycleItem.dateLabel = getActivity().getString(R.string.days_deleted, 2);
                addGroup(recycleItem, dayTwoInfos);
            }
            if (dayThreeInfos != null && dayThreeInfos.size() > 0) {
                RecycleItem recycleItem = new RecycleItem();
                recycleItem.dateLabel = getActivity().getString(R.string.days_deleted, 3);
                addGroup(recycleItem, dayThreeInfos);
            }
            if (dayFourInfos != null && dayFourInfos.size() > 0) {
                RecycleItem recycleItem = new RecycleItem();
                recycleItem.dateLabel = getActivity().getString(R.string.days_deleted, 4);
                addGroup(recycleItem, dayFourInfos);
            }
            if (dayFiveInfos != null && dayFiveInfos.size() > 0) {
                RecycleItem recycleItem = new RecycleItem();
                recycleItem.dateLabel = getActivity().getString(R.string.days_deleted, 5);
                addGroup(recycleItem, dayFiveInfos);
            }
            if (moreInfos != null && moreInfos.size() > 0) {
                RecycleItem recycleItem = new RecycleItem();
                // The catch-all bucket uses the argument 6.
                recycleItem.dateLabel = getActivity().getString(R.string.days_deleted, 6);
                addGroup(recycleItem, moreInfos);
            }
        }
    }


    /**
     * Builds options that show the picture icon for an empty URI or a failed load, cache in memory
     * and on disk, and ignore EXIF data; a new object is built on each call.
     */
    private DisplayImageOptions buildPictureOptions() {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.thumb_picture_icon) // resource or drawable
                .showImageOnFail(R.drawable.thumb_picture_icon) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
        return options;
    }

    /**
     * Same settings as buildPictureOptions, with the music icon used for empty and failed loads.
     */
    private DisplayImageOptions buildMusicOptions() {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.thumb_music_item_icon) // resource or drawable
                .showImageOnFail(R.drawable.thumb_music_item_icon) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
        return options;
    }

    /**
     * Same settings again with the video icon; the listener in getChildView adds its own fallback
     * on failure.
     */
    private DisplayImageOptions buildVideoOptions() {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.thumb_video_item_icon) // resource or drawable
                .showImageOnFail(R.drawable.thumb_video_item_icon) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false).build();
        return options;
    }

    /**
     * Nothing happens when isAdded() is false. Message 1 reloads from the database first, then clears
     * the selection, because the reload has replaced every RecycleInfo the set held.
     */
    public void handleRecycleMessage(Message msg) {

        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
            case 1:
                // Replaces the adapter with fresh RecycleInfo objects, whose selected flags start
                // false.
                bindExpandableList();
                if (selectedItems != null) {
                    selectedItems.clear();
                }
                break;
        }

    }

    /**
     * After the view is gone, each worker thread that is still alive is interrupted and its field
     * is cleared.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if (deleteThread != null && deleteThread.isAlive()) {
            deleteThread.interrupt();
            deleteThread = null;
        }

        if (restoreThread != null && restoreThread.isAlive()) {
            restoreThread.interrupt();
            restoreThread = null;
        }
    }


    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep it reachable.
     */
    private static class RecycleHandler extends Handler {

        WeakReference<TrashImagesFragment> fragmentRef;

        public RecycleHandler(TrashImagesFragment fragment) {

            fragmentRef = new WeakReference<TrashImagesFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            // When the fragment has already been collected, the message is dropped.
            if (fragmentRef.get() != null) {
                fragmentRef.get().handleRecycleMessage(msg);
            }
        }
    }
}
