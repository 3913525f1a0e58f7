/*
 * Shows the device's images, read from MediaStore newest first, in an expandable list with one
 * expanded group per date label and two or three thumbnails per child row. initData starts a
 * LoadImagesThread that builds new group and child lists off the main thread. The result reaches
 * onMessage as message 1, which swaps them into groups and childLists and hands them to
 * ImageGroupAdapter. A long press shows the operation bar, and that bar's visibility is the
 * selection-mode flag read by the adapter, the click handling and the activity's edit button.
 * Selection lives in three places kept in step (each RecycleInfo's selected flag, each group's
 * checked flag and the selectedItems set); share and delete act on the set, and a confirmed delete
 * arrives as message 2, which drops the selected items from the lists.
 */
package com.pelvaro.pomgpaquy.image;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.model.DeleteItem;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;
import com.pelvaro.pomgpaquy.recycle.model.RecycleItem;
import com.pelvaro.pomgpaquy.util.ActivityLauncher;
import com.pelvaro.pomgpaquy.util.FileUtils;
import com.pelvaro.pomgpaquy.util.FormatUtils;
import com.pelvaro.pomgpaquy.util.ShareUtil;
import com.pelvaro.pomgpaquy.widget.dialog.DeleteDialog;
import com.pelvaro.pomgpaquy.widget.material.MaterialRippleTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The fragment is the click and long-click listener for every thumbnail, checkbox and operation
 * button, so onClick tells them apart by view id.
 */
public class ImageAllFragment extends HandlerFragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * groups and childLists run in parallel: the header at index i belongs to the child list at
     * index i, and setAllSelected, toggleSelection and removeItem rely on that pairing. Both stay
     * null until the first message 1 arrives.
     */
    public List<List<RecycleInfo>> childLists;
    public List<RecycleItem> groups;
    private Thread refreshThread;
    private Thread backgroundThread;
    private Thread loadThread;
    private ExpandableListView listView;
    private LinearLayout emptyLayout;
    private LinkedHashMap<String, List<RecycleInfo>> groupedImages;
    /**
     * Selected items in a set, so selecting an item twice adds it once; iteration in share, delete
     * and removeSelectedItems walks a snapshot of the set.
     */
    private final CopyOnWriteArraySet<RecycleInfo> selectedItems = new CopyOnWriteArraySet();
    private MaterialRippleTextView deleteButton;
    private MaterialRippleTextView shareButton;
    private LinearLayout operationLayout;
    private ImageGroupAdapter adapter;
    /**
     * Set when the view is built, so the first onResume() after that does not reload: initView already
     * started a load from onActivityCreated(). Later calls to onResume() reload.
     */
    private boolean skipReload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_all_layout, container, false);
        setHasOptionsMenu(true);
        bindViews(view);
        // Marks that a load is about to start from onActivityCreated, so the matching onResume
        // skips a second one.
        this.skipReload = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void bindViews(View view) {
        this.listView = (ExpandableListView) view.findViewById(R.id.sticky_content);
        this.operationLayout = (LinearLayout) view.findViewById(R.id.id_operation_layout);
        this.emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        this.deleteButton = (MaterialRippleTextView) view.findViewById(R.id.operation_delete);
        this.deleteButton.setOnClickListener(this);
        this.shareButton = (MaterialRippleTextView) view.findViewById(R.id.operation_share);
        this.shareButton.setOnClickListener(this);
    }

    private void initView() {
        // The adapter needs the activity and the display width, so it is built here rather than in
        // bindViews.
        this.adapter = new ImageGroupAdapter(getActivity());
        this.listView.setAdapter(this.adapter);
        // Group clicks are consumed so groups can never collapse; message 1 expands each group
        // instead.
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long l) {
                // groups stay expanded
                return true;
            }
        });
        initData();
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        // The bar's visibility is the selection-mode flag, so showing it and redrawing the list is
        // what switches checkboxes and group switches on.
        View operationLayout = this.operationLayout;
        // The method returns true only when it turns selection mode on. While
        // selection mode is already on, false lets the press go on to normal click handling.
        if (View.GONE == operationLayout.getVisibility()) {
            operationLayout.setVisibility(View.VISIBLE);
            this.adapter.notifyDataSetChanged();
            // Tells the hosting activity to show its edit button as active, when the host is an
            // ImageHomeActivity.
            if (getActivity() instanceof ImageHomeActivity) ((ImageHomeActivity) getActivity()).updateEditButton(true);
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        RecycleInfo item;
        Log.d("ImageAllFragment", "onclick ");
        switch (view.getId()) {
            case R.id.checkbox:
                // The checkbox's tag is the RecycleInfo bound to it in getChildView.
                item = (RecycleInfo) view.getTag();
                Log.d("hong", "22imagesbucked data:" + item.filePath);
                toggleItem(item);
                break;
            case R.id.operation_delete:
                deleteSelected();
                break;
            case R.id.shade_layout:
                item = (RecycleInfo) view.getTag();
                Log.d("ImageAllFragment", "onclick shadelayout" + item.index + " imagePath:" + item.filePath);
                // Tapping a thumbnail toggles it in selection mode and opens it otherwise.
                if (isOperationVisible()) {
                    toggleItem(item);
                } else {
                    // item.index counts image rows in cursor order, so it is the item's position
                    // among all loaded images, not within its group.
                    openImageAt(item.index);
                }
                break;
            case R.id.operation_share:
                shareSelected();
                break;
            default:
                break;
        }
    }

    private void toggleItem(RecycleInfo item) {
        // Changes only model flags and the set; the redraw that follows shows the new checkbox and
        // switch states.
        toggleSelection(item);
        this.adapter.notifyDataSetChanged();
    }

    private void openImageAt(int position) {
        ActivityLauncher.launch(getActivity(), 1, 0, position, null);
    }

    /**
     * The item's group index is looked up again here, since removing an emptied group shifts the
     * groups after it. An emptied group loses both its child list and its header, which share
     * that index.
     */
    private void removeItem(RecycleInfo item) {
        if (item != null) {
            // Scans every group and keeps the last one containing the item. If no group contains
            // it, groupId keeps the value getChildView last wrote.
            for (int i = 0; i < this.childLists.size(); i++) {
                if (this.childLists.get(i).contains(item)) {
                    item.groupId = i;
                }
            }
            // Example: with headers A, B, C and the sole item of B removed, B's list and header go
            // at index 1 and C moves to index 1.
            List<RecycleInfo> recycleInfos = this.childLists.get(item.groupId);
            if (recycleInfos != null && recycleInfos.size() > 0) {
                boolean result = recycleInfos.remove(item);
                if (result && recycleInfos.size() == 0) {
                    this.childLists.remove(recycleInfos);
                    groups.remove(item.groupId);
                }
            }
        }
    }

    /**
     * The selected flag is the item's selected state. The group's checked flag ends true only
     * when every child in the group is selected.
     */
    private void toggleSelection(RecycleInfo item) {
        if (item != null) {
            // item.groupId is the group index written by getChildView when the item was last
            // drawn.
            List<RecycleInfo> list = this.childLists.get(item.groupId);
            RecycleItem group = groups.get(item.groupId);
            Log.d("ImageAllFragment", "item.idGroup: " + item.groupId);
            // Starts true and turns false at the first unselected child, so the loop computes
            // whether every child is selected.
            boolean parentHasChecked = true;
            Iterator<RecycleInfo> it = list.iterator();
            while (it.hasNext()) {
                RecycleInfo child = it.next();
                // Example: a group of three with two selected; tapping the third sets it selected,
                // no child is left unselected, and group.checked becomes true.
                if (child.equals(item)) {
                    boolean selected;
                    if (child.selected) {
                        selected = false;
                    } else {
                        selected = true;
                    }
                    child.selected = selected;
                    if (child.selected) {
                        this.selectedItems.add(child);
                    } else {
                        this.selectedItems.remove(child);
                    }
                }
                if (!child.selected) {
                    parentHasChecked = false;
                }
            }
            group.checked = parentHasChecked;
        }
    }

    /**
     * Sets the header flag and every child to b, and adds or removes each child in the set to
     * match.
     */
    private void setGroupSelected(List<RecycleInfo> childs, boolean b, int groupPosition) {
        this.groups.get(groupPosition).checked = b;
        if (childs != null && childs.size() > 0) {
            for (RecycleInfo child : childs) {
                child.selected = b;
                if (b) {
                    this.selectedItems.add(child);
                } else {
                    this.selectedItems.remove(child);
                }
            }
        }
    }

    private void setAllSelected(boolean b) {
        if (this.groups != null && this.childLists != null) {
            // Walks groups by index and takes the child list at the same index, relying on the
            // parallel pairing of the two lists.
            for (int i = 0; i < this.groups.size(); i++) {
                this.groups.get(i).checked = b;
                List<RecycleInfo> childs = this.childLists.get(i);
                if (childs != null && childs.size() > 0) {
                    for (RecycleInfo child : childs) {
                        child.selected = b;
                        if (b) {
                            this.selectedItems.add(child);
                        } else {
                            this.selectedItems.remove(child);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only non-empty paths are shared. The selection stays, so Delete acts on what shows ticked.
     */
    private void shareSelected() {
        // Paths are taken from the set in its iteration order.
        if (this.selectedItems != null && this.selectedItems.size() > 0) {
            ArrayList<String> imgPathList = new ArrayList();
            for (RecycleInfo item : this.selectedItems) {
                if (!TextUtils.isEmpty(item.filePath)) {
                    imgPathList.add(item.filePath);
                }
            }
            ShareUtil.shareFiles(getActivity(), imgPathList);
            return;
        }
        // With nothing selected, a toast asks the user to select items instead.
        Toast.makeText(getActivity(), getActivity().getString(R.string.select_item_tip), Toast.LENGTH_SHORT).show();
    }

    private void deleteSelected() {
        if (this.selectedItems != null && this.selectedItems.size() > 0) {
            // Each DeleteItem carries only the path and the status copied from its RecycleInfo.
            ArrayList<DeleteItem> deleteItems = new ArrayList();
            for (RecycleInfo item : this.selectedItems) {
                DeleteItem deleteItem = new DeleteItem();
                deleteItem.path = item.filePath;
                deleteItem.status = item.status;
                deleteItems.add(deleteItem);
            }
            // The lists change only after the dialog's onConfirm posts message 2; onCancel does
            // nothing, so the selection stays as it was.
            showDeleteDialog(getActivity(), deleteItems);
            return;
        }
        Toast.makeText(getActivity(), getActivity().getString(R.string.select_item_tip), Toast.LENGTH_SHORT).show();
    }

    private void bindGroupSwitch(Switch aSwitch, final int groupPosition) {
        // Called on every group bind, so the listener always carries the group position of the
        // current bind.
        aSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected;
                // The new state is read from the group's checked flag, not from the switch.
                // Example: a checked group switches to unselecting all its children, and an
                // unchecked one selects them all.
                boolean checked = groups.get(groupPosition).checked;
                List<RecycleInfo> childs = childLists.get(groupPosition);
                if (checked) {
                    selected = false;
                } else {
                    selected = true;
                }
                setGroupSelected(childs, selected, groupPosition);
                // Redraws so each child checkbox shows its new selected flag.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private DisplayImageOptions buildDisplayOptions() {
        // A new options object is built for every thumbnail. RGB_565 uses two bytes per pixel
        // without alpha; resetViewBeforeLoading blanks a recycled view before its new image loads;
        // results are cached in memory and on disk, and EXIF orientation is ignored.
        return new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
    }

    /**
     * The load builds new lists instead of clearing the shown ones. groups and childLists, which
     * taps act on, keep the shown lists until message 1 hands over the new ones.
     */
    private void initData() {
        // The field holds only the latest thread, and onDestroyView interrupts that one.
        this.loadThread = new LoadImagesThread();
        this.loadThread.start();
    }

    private class LoadImagesThread extends Thread {
        private LoadImagesThread() {
        }

        @Override
        public void run() {
            // Reads the images on this thread and posts the result only while the fragment is
            // still attached.
            if (ImageAllFragment.this.isAdded()) {
                // Message 1 carries the finished lists of this load only.
                ImageAllFragment.this.handler.obtainMessage(1, ImageAllFragment.this.loadImages()).sendToTarget();
            }
        }
    }

    public Object[] loadImages() {
        String dateStr;
        int count = 0;
        // Each load has its own map and lists, so loads started by two resumes never share them.
        LinkedHashMap<String, List<RecycleInfo>> groupedImages = new LinkedHashMap();
        List<RecycleItem> groups = new ArrayList();
        List<List<RecycleInfo>> childLists = new ArrayList();
        // When the fragment is not attached, the result is a pair of empty lists.
        if (isAdded()) {
            String displayName;
            String path;
            long size;
            Cursor cursor = null;
            try {
                // All columns of the external images table, newest date_modified first; a null
                // cursor or an empty table leaves the map empty.
                cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_modified DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                        path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                        size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                        long dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
                        RecycleInfo item = new RecycleInfo();
                        item.filePath = path;
                        // Rows whose path FileUtils.isImageFile rejects are skipped entirely, with
                        // no item, no group and no advance of count.
                        if (FileUtils.isImageFile(path)) {
                            item.fileName = displayName;
                            // index is the running index among image files only, since non-image
                            // rows never advance count. openImageAt passes this index on.
                            item.index = count;
                            item.size = size;
                            item.lastUpdated = dateModified;
                            // Status 1 is copied to DeleteItem.status on delete.
                            item.status = 1;
                            // date_modified is in seconds, so it is multiplied by 1000 for a
                            // millisecond time before formatting.
                            dateStr = FormatUtils.formatDate(dateModified * 1000);
                            // A label starting with 1970 is shown as the unknown string, so every
                            // such item shares one unknown group.
                            if (dateStr.startsWith("1970")) {
                                dateStr = getString(R.string.unknown);
                            }
                            // The map keeps insertion order, so groups appear in the order their
                            // label first occurs in the newest-first cursor.
                            if (groupedImages.containsKey(dateStr)) {
                                List<RecycleInfo> group = groupedImages.get(dateStr);
                                // Whether an item counts as already present depends on
                                // RecycleInfo's equals; count still advances either way.
                                if (!group.contains(item)) {
                                    group.add(item);
                                }
                                count++;
                            } else {
                                ArrayList<RecycleInfo> group = new ArrayList();
                                group.add(item);
                                groupedImages.put(dateStr, group);
                                count++;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // a failed query keeps whatever was grouped so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Builds one header per label and the matching child list at the same index; every
            // grouped list holds at least one item, so the two lists keep equal length.
            Iterator<String> iter = groupedImages.keySet().iterator();
            while (iter.hasNext()) {
                dateStr = iter.next();
                RecycleItem group = new RecycleItem();
                group.dateLabel = dateStr;
                groups.add(group);
                List<RecycleInfo> childs = groupedImages.get(dateStr);
                if (childs != null && childs.size() > 0) {
                    childLists.add(childs);
                }
            }
        }
        // Index 0 holds the headers and index 1 the child lists; onMessage casts them back in that
        // order.
        return new Object[]{groups, childLists};
    }

    @Override
    protected void onMessage(Message msg) {
        // Messages that arrive after the fragment is detached are dropped.
        if (isAdded()) {
            switch (msg.what) {
                case 1:
                    // The new lists hold new items, none of them selected, so the selection of the
                    // old ones goes.
                    this.groups = (List<RecycleItem>) ((Object[]) msg.obj)[0];
                    this.childLists = (List<List<RecycleInfo>>) ((Object[]) msg.obj)[1];
                    this.selectedItems.clear();
                    Log.d("ImageAllFragment", "handleRefreshMessage groupArray:" + this.groups.size());
                    // With no groups, the empty layout is shown and the adapter gets the empty
                    // lists.
                    if (this.groups.size() == 0) {
                        this.emptyLayout.setVisibility(View.VISIBLE);
                        this.adapter.setData(this.groups, this.childLists);
                        return;
                    } else {
                        this.emptyLayout.setVisibility(View.GONE);
                        // Expands each group, since group clicks are consumed and the user cannot
                        // expand them.
                        for (int i = 0; i < this.groups.size(); i++) {
                            this.listView.expandGroup(i);
                        }
                        this.adapter.setData(this.groups, this.childLists);
                        return;
                    }
                case 2:
                    // Removes every selected item from childLists, and drops a group and its
                    // header once the group is empty.
                    removeSelectedItems();
                    this.adapter.notifyDataSetChanged();
                    if (this.selectedItems != null) {
                        this.selectedItems.clear();
                        // Deleting ends selection mode: the set is cleared, the bar hidden and the
                        // activity's edit button reset.
                        this.operationLayout.setVisibility(View.GONE);
                        if (getActivity() instanceof ImageHomeActivity) ((ImageHomeActivity) getActivity()).updateEditButton(false);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    private void removeSelectedItems() {
        // Each removal looks up the item's group again, so later items still find their group
        // after earlier removals shift the indexes.
        if (this.selectedItems != null && this.selectedItems.size() > 0) {
            for (RecycleInfo item : this.selectedItems) {
                removeItem(item);
            }
        }
    }

    /**
     * Each array holds one view per column, and index i is column i of the row.
     */
    class ChildViewHolder {
        ImageView[] checkBoxes;
        RelativeLayout[] shadeLayouts;
        ImageView[] thumbnails;

        ChildViewHolder() {
        }
    }

    static class GroupViewHolder {
        TextView timeText;
        Switch aSwitch;

        GroupViewHolder() {
        }
    }

    class ImageGroupAdapter extends BaseExpandableListAdapter {
        /**
         * Starts as the screen width and becomes the width of one column in the constructor.
         */
        private int itemWidth = 0;
        private Activity activity;
        private int columnCount;
        private List<List<RecycleInfo>> childGroups;
        private List<RecycleItem> groups;
        private com.nostra13.universalimageloader.core.assist.ImageSize imageSize;

        public ImageGroupAdapter(Activity activity) {
            this.activity = activity;
            // Example: a 1080 px wide display is at least 480, so it gets 3 columns of 360 px; a
            // 400 px display gets 2 columns of 200 px.
            this.itemWidth = ImageAllFragment.this.getResources().getDisplayMetrics().widthPixels;
            if (this.itemWidth >= 480) {
                this.columnCount = 3;
            } else {
                this.columnCount = 2;
            }
            this.itemWidth /= this.columnCount;
            // Square target size passed to the image loader for every thumbnail.
            this.imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(this.itemWidth, this.itemWidth);
        }

        public void setData(List<RecycleItem> groups, List<List<RecycleInfo>> childLists) {
            this.childGroups = childLists;
            this.groups = groups;
            // The adapter keeps references to the fragment's lists, so later changes to those
            // lists show after a notifyDataSetChanged.
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null while no data is set or when the group index is out of range.
            if (this.childGroups == null || groupPosition >= this.childGroups.size()) {
                return null;
            }
            return this.childGroups.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, matching hasStableIds returning false.
            return childPosition;
        }

        // each child row shows columnCount images of the group
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            int childSize;
            // A new row is a horizontal container with columnCount inflated cells, each wired to
            // the fragment's click and long-click handlers.
            if (convertView == null) {
                convertView = new LinearLayout(ImageAllFragment.this.getActivity());
                LayoutInflater inflater = LayoutInflater.from(ImageAllFragment.this.getActivity());
                holder = new ChildViewHolder();
                holder.shadeLayouts = new RelativeLayout[this.columnCount];
                holder.checkBoxes = new ImageView[this.columnCount];
                holder.thumbnails = new ImageView[this.columnCount];
                for (int i = 0; i < this.columnCount; i++) {
                    View child = inflater.inflate(R.layout.fragment_image_all_list_item, (LinearLayout) convertView, false);
                    holder.shadeLayouts[i] = (RelativeLayout) child.findViewById(R.id.shade_layout);
                    holder.checkBoxes[i] = (ImageView) child.findViewById(R.id.checkbox);
                    holder.shadeLayouts[i].setOnClickListener(ImageAllFragment.this);
                    holder.shadeLayouts[i].setOnLongClickListener(ImageAllFragment.this);
                    holder.checkBoxes[i].setOnClickListener(ImageAllFragment.this);
                    holder.thumbnails[i] = (ImageView) child.findViewById(R.id.ivIcon);
                    ((LinearLayout) convertView).addView(child);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            childSize = this.childGroups.get(groupPosition).size();
            for (int i = 0; i < this.columnCount; i++) {
                // Example: with 3 columns and 7 items, row 2 covers positions 6, 7 and 8; only
                // position 6 exists, so the other two cells are hidden.
                int position = (this.columnCount * childPosition) + i;
                if (position < childSize) {
                    RecycleInfo item = this.childGroups.get(groupPosition).get(position);
                    // remember the group the item belongs to
                    item.groupId = groupPosition;
                    holder.checkBoxes[i].setSelected(item.selected);
                    holder.shadeLayouts[i].setVisibility(View.VISIBLE);
                    holder.shadeLayouts[i].setTag(item);
                    holder.checkBoxes[i].setTag(item);
                    // Checkboxes show only in selection mode, and redraws after the bar changes
                    // bring them in or out.
                    if (ImageAllFragment.this.isOperationVisible()) {
                        holder.checkBoxes[i].setVisibility(View.VISIBLE);
                    } else {
                        holder.checkBoxes[i].setVisibility(View.GONE);
                    }
                    // The placeholder is set first so a recycled cell never shows a thumbnail from
                    // a previous item while the new one loads.
                    holder.thumbnails[i].setImageResource(R.drawable.picture_background_small_or_middle);
                    if (!(TextUtils.isEmpty(item.filePath) || listView == null)) {
                        holder.thumbnails[i].setTag(item.filePath);
                        ImageLoader.getInstance().displayImage("file://" + item.filePath, new ImageViewAware(holder.thumbnails[i]), buildDisplayOptions(), this.imageSize, null, null);
                    }
                    holder.thumbnails[i].setVisibility(View.VISIBLE);
                } else {
                    holder.checkBoxes[i].setVisibility(View.GONE);
                    holder.thumbnails[i].setVisibility(View.GONE);
                    holder.shadeLayouts[i].setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Row count is the item count divided by columns, rounded up; example: 7 items with 3
            // columns give 7 / 3 = 2 plus 1 for the remainder, so 3 rows.
            int i = 0;
            if (this.childGroups != null && groupPosition < this.childGroups.size()) {
                int count = this.childGroups.get(groupPosition).size();
                // An exact multiple needs no extra row: 6 items in 3 columns give 2 rows.
                if (count % this.columnCount == 0) {
                    i = count / this.columnCount;
                } else {
                    i = (count / this.columnCount) + 1;
                }
            }
            return i;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.groups != null && groupPosition < this.groups.size() ? this.groups.get(groupPosition) : null;
        }

        @Override
        public int getGroupCount() {
            return this.groups != null ? this.groups.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return (long) groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            RecycleItem value;
            if (convertView == null) {
                // The inflater comes from the fragment's own getLayoutInflater.
                convertView = getLayoutInflater((Bundle) null).inflate(R.layout.fragment_all_images_list_item, null);
                holder = new GroupViewHolder();
                holder.timeText = (TextView) convertView.findViewById(R.id.pictureTime);
                holder.aSwitch = (Switch) convertView.findViewById(R.id.pictureSelected);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            value = this.groups.get(groupPosition);
            value.position = groupPosition;
            if (value != null) {
                holder.timeText.setText(value.dateLabel);
                // Switch needs API 14 or later, and the group switch shows only in selection mode.
                if (Build.VERSION.SDK_INT < 14 || !ImageAllFragment.this.isOperationVisible()) {
                    holder.aSwitch.setVisibility(View.GONE);
                } else {
                    holder.aSwitch.setVisibility(View.VISIBLE);
                    // Shows the group's checked flag, which toggleSelection and setGroupSelected
                    // keep current.
                    holder.aSwitch.setChecked(value.checked);
                    ImageAllFragment.this.bindGroupSwitch(holder.aSwitch, groupPosition);
                    // Tags the switch with its group position as an Integer.
                    holder.aSwitch.setTag(Integer.valueOf(groupPosition));
                }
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

    public void showDeleteDialog(Context context, ArrayList<DeleteItem> deleteItems) {
        new DeleteDialog(context, deleteItems, this.dialogListener).show();
    }

    /**
     * Confirming posts message 2 rather than changing the lists here, so the removal runs in
     * onMessage.
     */
    DeleteDialog.DeleteConfirmListener dialogListener = new DeleteDialog.DeleteConfirmListener() {
        @Override
        public void onConfirm() {
            ImageAllFragment.this.handler.sendEmptyMessage(2);
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ImageAllFragment", "onResume");
        // Only the first resume after onCreateView skips; every other resume reloads, so images
        // added or removed elsewhere show up.
        if (!this.skipReload) {
            initData();
        }
        this.skipReload = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this fragment with the hosting ImageHomeActivity each time it starts.
        if (getActivity() instanceof ImageHomeActivity) {
            ImageHomeActivity activity = (ImageHomeActivity) getActivity();
            activity.setCurrentFragment(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupts each thread still running and drops its reference.
        if (this.loadThread != null && this.loadThread.isAlive()) {
            this.loadThread.interrupt();
            this.loadThread = null;
        }
        if (this.backgroundThread != null && this.backgroundThread.isAlive()) {
            this.backgroundThread.interrupt();
            this.backgroundThread = null;
        }
        if (this.refreshThread != null && this.refreshThread.isAlive()) {
            this.refreshThread.interrupt();
            this.refreshThread = null;
        }
    }

    /**
     * A visible operation bar is what marks selection mode throughout this
     * class.
     */
    private boolean isOperationVisible() {
        return this.operationLayout != null && this.operationLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true only when the bar was showing and has now been hidden; when the fragment is not
     * attached or the bar is already hidden, nothing changes and the result is false.
     */
    public boolean exitSelectionMode() {
        boolean closed = false;
        if (isAdded()) {
            if (this.operationLayout == null || this.operationLayout.getVisibility() != View.VISIBLE) {
                closed = false;
            } else {
                this.operationLayout.setVisibility(View.GONE);
                // Clears every selected flag, every group's checked flag and the set before
                // selection mode ends.
                setAllSelected(false);
                if (getActivity() instanceof ImageHomeActivity) ((ImageHomeActivity) getActivity()).updateEditButton(false);
                closed = true;
            }
        }
        return closed;
    }

    /**
     * Enabling only shows the bar; disabling also clears every selection, as exitSelectionMode
     * does, without updating the activity's edit button.
     */
    public void setSelectionMode(boolean enabled) {
        if (this.operationLayout != null) {
            if (enabled) {
                this.operationLayout.setVisibility(View.VISIBLE);
            } else {
                this.operationLayout.setVisibility(View.GONE);
                setAllSelected(false);
            }
        }
    }
}
