/*
 * Scans camera images on a background thread, groups the duplicates through DupliDataHelper, and
 * shows each group as a section of a thumbnail grid that cannot be collapsed. The scan thread
 * fills childList, groupList and allItems, then posts message 1 so onMessage hands the lists to
 * ImageGroupAdapter; progress arrives as message 3. Tapping a checkbox toggles the item in
 * selectedItems and recomputes its group's checked flag. The delete button opens a DeleteDialog
 * whose confirmation posts message 2, which drops the selected entries from the lists. On each
 * resume after the first, message 4 drops images recorded in DupliDataHelper's cached images.
 */
package com.pelvaro.pomgpaquy.duplimage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.duplimage.hash.DupliDataHelper;
import com.pelvaro.pomgpaquy.duplimage.hash.ProgressListener;
import com.pelvaro.pomgpaquy.model.DeleteItem;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;
import com.pelvaro.pomgpaquy.recycle.model.RecycleItem;
import com.pelvaro.pomgpaquy.util.ActivityLauncher;
import com.pelvaro.pomgpaquy.util.FormatUtils;
import com.pelvaro.pomgpaquy.widget.dialog.DeleteDialog;
import com.pelvaro.pomgpaquy.widget.material.MaterialRippleTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class DuplicateImageFragment extends HandlerFragment implements View.OnClickListener {

    private final static String TAG = "DuplimageFragment";
    private ExpandableListView listView;
    private ImageGroupAdapter adapter;
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * One inner list per duplicate group, in the order findDuplicates returned them. Index i here
     * matches index i in groupList, and removeItem drops both together to keep them aligned.
     */
    public List<List<RecycleInfo>> childList;
    /**
     * Group headers, titled by their 1-based position at scan time; titles are not renumbered when
     * an earlier group is removed.
     */
    public List<RecycleItem> groupList;
    /**
     * Every item of every group, flattened in group order. Each item's id is its index in this
     * list, which openImage passes on.
     */
    public List<RecycleInfo> allItems;
    /**
     * Items whose checkbox is on, added and removed by updateSelection and cleared after message
     * 2. Iteration works on a snapshot, so the set may change while a loop over it runs.
     */
    private final CopyOnWriteArraySet<RecycleInfo> selectedItems = new CopyOnWriteArraySet<RecycleInfo>();
    /**
     * Interrupted and dropped in onDestroyView if still running.
     */
    private Thread scanThread;
    private Thread deleteThread;
    private LinkedHashMap<String, List<RecycleInfo>> groupMap;
    private LinearLayout operationLayout;
    private LinearLayout emptyLayout;
    private MaterialRippleTextView deleteButton;
    private boolean hasUnselectedItem = false;
    /**
     * onActivityCreated() clears this, so the first onResume() after setup skips message 4. Every
     * later onResume() sends it to drop images recorded in DupliDataHelper's cache.
     */
    private boolean needRefresh = true;

    /**
     * Confirmation posts message 2, so the entries leave the lists in onMessage; cancelling leaves
     * the selection as it is.
     */
    DeleteDialog.DeleteConfirmListener deleteDialogListener = new DeleteDialog.DeleteConfirmListener() {

        @Override
        public void onConfirm() {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duplimage_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListView();
        // Lets the onResume() that follows creation skip message 4, and drops cached images from
        // before this scan so message 4 only sees entries recorded later.
        needRefresh = false;
        DupliDataHelper.setCachedImages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: create, then onActivityCreated() sets false, the first onResume() skips and
        // sets true; returning later from the image viewer posts 4.
        if (needRefresh) {
            handler.sendEmptyMessage(4);
        }
        needRefresh = true;
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.sticky_content);
        operationLayout = (LinearLayout) view.findViewById(R.id.id_operation_layout);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        progressText = (TextView) view.findViewById(R.id.progress_dec);
        // Stays visible until message 0 or 1 hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.duplimage_progressBar);

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        deleteButton = (MaterialRippleTextView) view.findViewById(R.id.operation_delete);
        deleteButton.setOnClickListener(this);
    }

    /**
     * 设置ListView
     */
    private void setupListView() {

        adapter = new ImageGroupAdapter(getActivity());
        listView.setAdapter(adapter);

        // Returning true consumes header taps, so the groups expanded for message 1 cannot be
        // collapsed.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });
        // The adapter stays empty until the scan posts message 1.
        initData();
    }

    @Override
    public void onClick(View view) {

        // The shade layout and checkbox carry the RecycleInfo they show as their tag, set in
        // getChildView.
        switch (view.getId()) {
            case R.id.shade_layout:
                RecycleInfo dupliItem = (RecycleInfo) view.getTag();
                if (dupliItem != null) {
                    Log.d(TAG, "onclick shadelayout" + dupliItem.id + " imagePath:" + dupliItem.path);
                    // id is the item's index in allItems.
                    openImage(dupliItem.id);
                }
                break;
            case R.id.operation_delete:
                deleteTrashImages();
                break;
            case R.id.checkbox:
                RecycleInfo info = (RecycleInfo) view.getTag();
                toggleSelection(info);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws so the checkbox and the recomputed state both show.
     */
    private void toggleSelection(RecycleInfo item) {
        updateSelection(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * pos is the item's index in allItems, as numbered in startScan and again in removeItem.
     */
    private void openImage(int pos) {
        ActivityLauncher.launch(getActivity(), 4, 0, pos, null);
    }

    /**
     * Finds the group through item.idGroup, an index into childList that is looked up again here,
     * since removing an emptied group shifts the groups after it. When a group becomes empty, its
     * list and its RecycleItem, which share that index, are dropped. The item also leaves allItems,
     * whose ids are numbered again so the viewer opens on the tapped image. A null item is ignored.
     */
    private void removeItem(RecycleInfo item) {

        if (item == null) return;

        // If the item sits in more than one group, the last match wins; if it is in none, idGroup
        // keeps its earlier value.
        for (int i = 0; i < childList.size(); i++) {
            if (childList.get(i).contains(item)) {
                item.idGroup = i;
            }
        }
        // Example: ids 0 to 4, removing the item with id 2 leaves ids 0 to 3, the old 3 and 4
        // becoming 2 and 3.
        if (allItems.remove(item)) {
            for (int i = 0; i < allItems.size(); i++) {
                allItems.get(i).id = i;
            }
        }
        List<RecycleInfo> childRemoveItems = childList.get(item.idGroup);
        if (childRemoveItems != null && childRemoveItems.size() > 0) {
            if (childRemoveItems.remove(item)) {
                // With the group emptied, its list and its header are dropped at the same index,
                // so every later group shifts down by one.
                if (childRemoveItems.size() == 0) {
                    childList.remove(childRemoveItems);
                    groupList.remove(item.idGroup);
                }
            }
        }
    }


    /**
     * Finds the item's group through idGroup, set when the item was drawn. Entries equal to item
     * have checked flipped and are added to or removed from selectedItems. The group is marked
     * checked only if every child is checked after the flip. Example: a group of 3 with two
     * checked; toggling the third gives true, toggling any one off gives false. A null item
     * changes nothing.
     */
    private void updateSelection(RecycleInfo item) {

        if (item != null) {
            List<RecycleInfo> childUpdateItems = childList.get(item.idGroup);
            RecycleItem groupItem = groupList.get(item.idGroup);
            Log.d(TAG, "item.idGroup: " + item.idGroup);
            boolean isSelected = true;
            for (RecycleInfo info : childUpdateItems) {
                if (info.equals(item)) {
                    info.checked = !info.checked;

                    if (info.checked) {
                        selectedItems.add(info);
                    } else {
                        selectedItems.remove(info);
                    }
                }
                isSelected = isSelected && info.checked;
            }

            if (!isSelected) {
                hasUnselectedItem = true;
            }
            groupItem.checked = isSelected;
        }
    }

    /**
     * Copies each selected item's filePath and status into a DeleteItem for the dialog; with
     * nothing selected, a toast asks for a selection instead.
     */
    private void deleteTrashImages() {
        if (selectedItems != null && selectedItems.size() > 0) {
            Log.d(TAG, "deleteTrashImages : " + selectedItems.size());
            ArrayList<DeleteItem> deleteItems = new ArrayList<DeleteItem>();
            for (RecycleInfo info : selectedItems) {
                DeleteItem item = new DeleteItem();
                item.path = info.filePath;
                item.status = info.status;
                deleteItems.add(item);
            }
            showDeleteDialog(getActivity(), deleteItems);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.select_item_tip), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new options object per call. RGB_565 uses 2 bytes per pixel instead of 4, resetting the
     * view clears a recycled cell before loading, results are cached in memory and on disk, and
     * EXIF orientation is ignored.
     */
    private DisplayImageOptions buildDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false).build();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Fresh lists for each scan; childList is assigned by the scan itself.
        groupList = new ArrayList<RecycleItem>();
        allItems = new ArrayList<RecycleInfo>();
        groupMap = new LinkedHashMap<String, List<RecycleInfo>>();
        startScan();
    }

    private void startScan() {
        // The query and duplicate grouping run off the main thread. Progress is posted as message
        // 3 with the percent in arg1. A null result posts 0; otherwise groups are built and 1 is
        // posted. The resources are taken here, since the fragment may be detached by the time
        // the scan ends.
        final Resources resources = getResources();
        scanThread = new Thread(new Runnable() {

            public void run() {
                // If the fragment is no longer added, nothing is queried or posted and the loading
                // layout stays.
                if (!isAdded()) {
                    return;
                }
                List items = DupliDataHelper.queryCameraImages();
                Log.d(TAG, "items size: " + items.size());

                childList = DupliDataHelper.findDuplicates(items, new ProgressListener() {

                    @Override
                    public void onProgress(int progress) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.arg1 = progress;
                        handler.sendMessage(msg);
                    }
                });

                if (childList != null) {
                    long startTime = System.currentTimeMillis();
                    // Ids run on across groups: groups of 2 and 3 items get ids 0, 1 and 2, 3, 4.
                    int idAllGroup = 0;
                    for (int i = 0; i < childList.size(); i++) {
                        RecycleItem groupItem = new RecycleItem();
                        // The group number is i + 1, so the first group reads 1.
                        groupItem.title = resources.getString(R.string.group_dupli, String.valueOf(i + 1));
                        groupList.add(groupItem);
                        for (RecycleInfo item : childList.get(i)) {
                            item.id = idAllGroup;
                            allItems.add(item);
                            idAllGroup++;
                        }
                    }
                    long endTime = System.currentTimeMillis();
                    long interval = endTime - startTime;
                    Log.d(TAG, "childArray interval :" + interval);
                    handler.sendEmptyMessage(1);
                    DupliDataHelper.setCachedGroups(allItems);
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        scanThread.start();
    }

    /**
     * Holds one grid row, one array slot per column.
     */
    class ChildViewHolder {
        ImageView[] checkBoxes;
        RelativeLayout[] shadeLayouts;
        ImageView[] icons;
        TextView[] sizeTexts;
    }

    static class GroupViewHolder {
        TextView titleText;
    }

    /**
     * Each child row of the expandable list holds up to columns images, so child positions are
     * rows, not items.
     */
    class ImageGroupAdapter extends BaseExpandableListAdapter {

        private List<RecycleItem> groups;
        private List<List<RecycleInfo>> children;
        private int itemSize = 0;
        private Activity activity;
        private ImageSize imageSize;
        private int columns;

        /**
         * Uses 3 columns when the screen is at least 480 px wide, else 2, with square cells of
         * width divided by columns: 1080 px gives 3 cells of 360, 320 px gives 2 cells of 160.
         * imageSize is the target size for loading thumbnails.
         */
        public ImageGroupAdapter(Activity activity) {

            this.activity = activity;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            if (screenWidth >= 480) {
                columns = 3;
            } else {
                columns = 2;
            }
            itemSize = screenWidth / columns;
            imageSize = new ImageSize(itemSize, itemSize);
        }

        /**
         * Keeps the given lists themselves, so later changes from removeItem show once
         * notifyDataSetChanged runs.
         */
        public void setData(List<RecycleItem> groupArray,
                            List<List<RecycleInfo>> childArray) {
            this.children = childArray;
            this.groups = groupArray;
            notifyDataSetChanged();
        }

        public Object getChild(int groupPosition, int childPosition) {
            if (children != null && children.size() < groupPosition) {
            }

            return children.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are row indexes, not stable, as hasStableIds reports.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * A new row is a LinearLayout, horizontal by default, with columns cells inflated once and
         * kept in a ChildViewHolder tag for reuse. Cell i of row r shows item r * columns + i.
         * Example: 3 columns and a group of 5; row 1 shows items 3 and 4 and hides cell 2.
         */
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            LinearLayout linearLayoutView = null;
            ChildViewHolder holder;
            if (convertView == null) {
                linearLayoutView = new LinearLayout(getActivity());
                convertView = linearLayoutView;
                LayoutInflater inflater = LayoutInflater.from(getActivity());

                holder = new ChildViewHolder();
                holder.shadeLayouts = new RelativeLayout[columns];
                holder.checkBoxes = new ImageView[columns];
                holder.icons = new ImageView[columns];
                holder.sizeTexts = new TextView[columns];

                for (int i = 0; i < columns; i++) {
                    View imageBlockView = inflater.inflate(
                            R.layout.fragment_duplimag_list_item, linearLayoutView,
                            false);
                    holder.shadeLayouts[i] = (RelativeLayout) imageBlockView
                            .findViewById(R.id.shade_layout);
                    holder.checkBoxes[i] = (ImageView) imageBlockView
                            .findViewById(R.id.checkbox);
                    holder.shadeLayouts[i].setOnClickListener(DuplicateImageFragment.this);
                    holder.checkBoxes[i].setOnClickListener(DuplicateImageFragment.this);
                    holder.icons[i] = (ImageView) imageBlockView
                            .findViewById(R.id.ivIcon);
                    holder.sizeTexts[i] = (TextView) imageBlockView
                            .findViewById(R.id.file_size);
                    linearLayoutView.addView(imageBlockView);
                    linearLayoutView.setTag(holder);
                }
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            int len = children.get(groupPosition).size();
            for (int i = 0; i < columns; i++) {
                int childPos = childPosition * columns + i;
                if (childPos < len) {
                    RecycleInfo info = children.get(groupPosition).get(childPos);
                    // Records the group index that updateSelection uses to find this item. An item
                    // gets it only once it has been drawn.
                    info.idGroup = groupPosition;
                    holder.checkBoxes[i].setSelected(info.checked);

                    holder.shadeLayouts[i].setVisibility(View.VISIBLE);
                    holder.shadeLayouts[i].setTag(info);
                    holder.checkBoxes[i].setTag(info);
                    holder.checkBoxes[i].setVisibility(View.VISIBLE);

                    // The placeholder goes in first so a reused cell does not show the previous
                    // image while the new one loads.
                    holder.icons[i].setImageResource(R.drawable.picture_background_small_or_middle);
                    // Only items with both a path and a file name get a size label and a loaded
                    // thumbnail.
                    if (!TextUtils.isEmpty(info.filePath) && !TextUtils.isEmpty(info.fileName)) {
                        holder.shadeLayouts[i].setVisibility(View.VISIBLE);

                        if (listView != null) {
                            holder.icons[i].setTag(info.filePath);
                            Log.d(TAG, "info.size:" + info.size);

                            holder.sizeTexts[i].setText(FormatUtils.formatSize(info.size));
                            ImageLoader.getInstance().displayImage("file://" + info.filePath, new ImageViewAware(holder.icons[i]),
                                    buildDisplayOptions(), imageSize, null, null);
                        }
                    }
                    holder.icons[i].setVisibility(View.VISIBLE);
                } else {
                    // Cells past the group's last item are removed from layout.
                    holder.checkBoxes[i].setVisibility(View.GONE);
                    holder.icons[i].setVisibility(View.GONE);
                    holder.shadeLayouts[i].setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Rounds up: 7 items in 3 columns give 2 + 1 = 3 rows, 6 give 2. A null children list or a
         * position past its end gives 0.
         */
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            if (children != null && groupPosition < children.size()) {
                int size = children.get(groupPosition).size();
                if (size % columns == 0) {
                    count = size / columns;
                } else {
                    count = size / columns + 1;
                }
            }
            return count;
        }

        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        public int getGroupCount() {
            return groups != null ? groups.size() : 0;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            GroupViewHolder holder;

            if (convertView == null) {
                // Inflated with no parent; the holder tag lets later calls reuse the title view.
                convertView = getLayoutInflater((Bundle) null).inflate(
                        R.layout.fragment_duplimage_group_list_item, null);

                holder = new GroupViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.pictureTime);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            RecycleItem item = groups.get(groupPosition);
            // Keeps each group's id equal to its current position.
            item.id = groupPosition;

            if (item != null) {
                holder.titleText.setText(item.title);
            }

            return convertView;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (scanThread != null && scanThread.isAlive()) {
            scanThread.interrupt();
            scanThread = null;
        }

        if (deleteThread != null && deleteThread.isAlive()) {
            deleteThread.interrupt();
            deleteThread = null;
        }
    }

    /**
     * Confirming calls deleteDialogListener, which posts message 2.
     */
    public void showDeleteDialog(Context context, ArrayList<DeleteItem> trashImages) {
        DeleteDialog deleteDialog = new DeleteDialog(context,
                trashImages, deleteDialogListener);
        deleteDialog.show();
    }

    @Override
    protected void onMessage(Message msg) {
        if (!isAdded()) {
            return;
        }

        switch (msg.what) {
            case 0:
                // The scan gave no result, so the empty layout replaces the loading one.
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (groupList != null) {
                    Log.d(TAG, "handleRefreshMessage groupArray:" + groupList.size());
                }

                // A scan that found no duplicate groups also ends on the empty layout.
                if (groupList.size() == 0) {
                    loadingLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
                }

                // Every group is expanded; since header taps are consumed, they stay that way.
                for (int i = 0; i < groupList.size(); i++) {
                    listView.expandGroup(i);
                }

                loadingLayout.setVisibility(View.GONE);

                // setData also calls notifyDataSetChanged.
                adapter.setData(groupList, childList);
                break;
            case 2:
                // Removes the selected entries from the lists, redraws, then empties the
                // selection.
                removeSelectedItems();
                adapter.notifyDataSetChanged();
                if (selectedItems != null) {
                    selectedItems.clear();
                }

                break;
            case 3:
                // arg1 carries the percent sent from the scan's ProgressListener.
                int progressPercent = msg.arg1;
                if (progressBar != null) {
                    progressBar.setProgress(progressPercent);
                }
                if (progressText != null) {
                    progressText.setText(String.valueOf(progressPercent) + "%");
                }
                break;
            case 4:
                // Cached items are removed from the lists. The cache is then cleared so the same
                // removals are not applied on the next onResume().
                List<RecycleInfo> cachedItems = DupliDataHelper.getCachedImages();
                if (cachedItems != null && cachedItems.size() > 0) {
                    for (RecycleInfo info : cachedItems) {
                        removeItem(info);
                    }
                    adapter.notifyDataSetChanged();
                    DupliDataHelper.setCachedImages(null);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Each selected item goes through removeItem, which renumbers allItems ids after every
     * removal.
     */
    private void removeSelectedItems() {
        if (selectedItems != null && selectedItems.size() > 0) {
            for (RecycleInfo item : selectedItems) {
                removeItem(item);
            }
        }
    }

}
