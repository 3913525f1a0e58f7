/*
 * Loads images from DupliDataHelper.queryCameraImages on a background thread and filters them
 * through BlurryDataHelper.getBlurryImageList. It groups the result by date and shows each group
 * as rows of thumbnails in an expandable list, where images can be selected and deleted. Work
 * reaches the UI through the inherited handler by message code: 0 shows the empty layout, 1 fills
 * the list, 2 removes confirmed deletions, 3 shows scan progress, and 4 removes images listed in
 * DupliDataHelper's cached images on resume. groups and childLists stay index-aligned, one
 * RecycleItem per child list, and allItems holds every image in display order.
 */
package com.pelvaro.pomgpaquy.blurry;

import android.app.Activity;
import android.content.Context;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.blurry.image.BlurryDataHelper;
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

/**
 * Receives clicks from the delete button and from every checkbox and cell the adapter creates;
 * onClick tells them apart by view id.
 */
public class BlurryFragment extends HandlerFragment implements View.OnClickListener {

    private LinearLayout emptyLayout;
    private LinearLayout operationLayout;
    private ProgressBar progressBar;
    private MaterialRippleTextView deleteButton;
    private LinearLayout loadingLayout;
    private TextView progressText;
    private ImageGridAdapter adapter;
    private Thread workerThread;
    private ExpandableListView listView;
    /**
     * Set by startScan; onDestroyView interrupts it if it is still running.
     */
    private Thread scanThread;
    private LinkedHashMap<String, List<RecycleInfo>> groupMap;
    /**
     * One image list per date group, at the same index as its RecycleItem in groups. It is filled
     * on the scan thread and shrunk by removeItem.
     */
    public List<List<RecycleInfo>> childLists;
    public List<RecycleItem> groups;
    /**
     * Every image of every group in display order. Each image's index field equals its position
     * here, and showImage passes that value on.
     */
    public List<RecycleInfo> allItems;

    /**
     * Mirrors the selected flags of the images. Iteration runs over a snapshot, so the set can
     * change during a loop without a ConcurrentModificationException. Membership follows
     * RecycleInfo.equals.
     */
    private final CopyOnWriteArraySet<RecycleInfo> selectedItems = new CopyOnWriteArraySet<>();
    private boolean notAllSelected = false;
    /**
     * onActivityCreated() clears this so the next onResume() skips one refresh. onResume() then
     * sets it back to true.
     */
    private boolean shouldRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blur_layout, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initList creates the adapter and starts the scan, so onCreateView must already have
        // bound listView.
        initList();
        shouldRefresh = false;
        // The cache starts empty here, so a later message 4 removes only images put into it after
        // this point.
        DupliDataHelper.setCachedImages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefresh)
            handler.sendEmptyMessage(4);
        shouldRefresh = true;
    }


    private void bindViews(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.expand_list);
        operationLayout = (LinearLayout) view.findViewById(R.id.id_operation_layout);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        progressText = (TextView) view.findViewById(R.id.progress_dec);
        // The loading layout shows from the start until message 0 or 1 hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.duplimage_progressBar);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        deleteButton = (MaterialRippleTextView) view.findViewById(R.id.operation_delete);
        deleteButton.setOnClickListener(this);
    }


    private void initList() {
        adapter = new ImageGridAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Consume group clicks so the groups stay expanded
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        initData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // The checkbox tag holds the RecycleInfo bound to it by the last getChildView.
                RecycleInfo item = (RecycleInfo) v.getTag();
                toggleItem(item);
                break;

            case R.id.operation_delete:
                deleteSelected();
                break;
            case R.id.shade_layout:
                final RecycleInfo itemData = (RecycleInfo) v.getTag();
                if (itemData != null) {
                    Log.d("BlurryFragment", "onclick shadelayout" + itemData.index + " imagePath:" + itemData.filePath);
                    // index is the image's index across all groups, set in startScan and again
                    // in removeItem, and it is passed on as the position.
                    showImage(itemData.index);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flips the image's selection and its group's checked flag, then redraws so the checkbox shows
     * the new state.
     */
    private void toggleItem(RecycleInfo item) {
        selectItem(item);
        adapter.notifyDataSetChanged();
    }

    private void showImage(int position) {
        ActivityLauncher.launch(getActivity(), 4, 0, position, null);
    }


    /**
     * Lays out each date group as a header followed by rows of columnCount square thumbnails, one
     * child row per columnCount images.
     */
    class ImageGridAdapter extends BaseExpandableListAdapter {
        private int itemSize = 0;
        private int columnCount;
        private Activity activity;
        private com.nostra13.universalimageloader.core.assist.ImageSize imageSize;
        private List<RecycleItem> groups;
        private List<List<RecycleInfo>> childLists;

        public ImageGridAdapter(Activity activity) {
            this.activity = activity;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Screens at least 480 px wide get 3 columns and narrower ones get 2. The cell side is
            // screenWidth / columnCount with integer division: 720 px gives 240 px cells, and 479
            // px gives 239 px cells.
            if (screenWidth >= 480) {
                columnCount = 3;
            } else {
                columnCount = 2;
            }
            itemSize = screenWidth / columnCount;
            // The image loader decodes each thumbnail to this cell size.
            imageSize = new com.nostra13.universalimageloader.core.assist.ImageSize(itemSize, itemSize);
        }

        /**
         * Keeps the given lists by reference. The fragment passes its own groups and childLists,
         * so removeItem changes appear on the next notifyDataSetChanged.
         */
        public void setData(List<RecycleItem> groupArray, List<List<RecycleInfo>> childArray) {
            this.childLists = childArray;
            this.groups = groupArray;
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (childLists != null && childLists.size() < groupPosition) {
            }
            return childLists.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isExpandFlag, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder = null;
            // A new row is a LinearLayout, horizontal by default, holding columnCount inflated
            // cells. The holder keeps each cell's views by column, so recycled rows skip
            // findViewById.
            if (null == convertView) {
                convertView = new LinearLayout(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                ChildViewHolder vh = new ChildViewHolder();
                vh.shadeLayouts = new RelativeLayout[columnCount];
                vh.checkboxes = new ImageView[columnCount];
                vh.thumbnails = new ImageView[columnCount];
                vh.sizeTexts = new TextView[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    View child = inflater.inflate(R.layout.fragment_duplimag_list_item, (ViewGroup) convertView, false);
                    vh.shadeLayouts[i] = (RelativeLayout) child.findViewById(R.id.shade_layout);
                    vh.checkboxes[i] = (ImageView) child.findViewById(R.id.checkbox);
                    // Both the cell and its checkbox send clicks to the fragment's onClick, which
                    // reads the bound RecycleInfo from the view's tag.
                    vh.shadeLayouts[i].setOnClickListener(BlurryFragment.this);

                    vh.checkboxes[i].setOnClickListener(BlurryFragment.this);
                    vh.thumbnails[i] = (ImageView) child.findViewById(R.id.ivIcon);
                    vh.sizeTexts[i] = (TextView) child.findViewById(R.id.file_size);
                    ((LinearLayout) convertView).addView(child);
                    convertView.setTag(vh);
                }
                viewHolder = vh;
            } else {
                viewHolder = (ChildViewHolder) convertView.getTag();
            }


            int groupSize = childLists.get(groupPosition).size();
            for (int i = 0; i < columnCount; i++) {
                // Each child row shows columnCount images of the group
                int imagePosition = childPosition * columnCount + i;
                // Example with 3 columns and 7 images: row 2 covers positions 6, 7 and 8. Only 6
                // exists, so the other two cells are hidden in the else branch.
                if (imagePosition < groupSize) {
                    RecycleInfo item = childLists.get(groupPosition).get(imagePosition);
                    // Overwritten with the group index at every bind so selectItem can find this
                    // image's group.
                    item.groupId = groupPosition;
                    // The selected field holds the selection state shown by the checkbox.
                    viewHolder.checkboxes[i].setSelected(item.selected);
                    viewHolder.shadeLayouts[i].setVisibility(View.VISIBLE);
                    viewHolder.shadeLayouts[i].setTag(item);
                    viewHolder.checkboxes[i].setTag(item);
                    viewHolder.checkboxes[i].setVisibility(View.VISIBLE);
                    // The placeholder is set before loading, so a recycled cell does not keep
                    // showing its previous image.
                    viewHolder.thumbnails[i].setImageResource(R.drawable.picture_background_small_or_middle);
                    // A thumbnail is loaded only when both filePath, the file that is loaded,
                    // and fileName are non-empty.
                    if (!TextUtils.isEmpty(item.filePath) && !TextUtils.isEmpty(item.fileName)) {

                        viewHolder.shadeLayouts[i].setVisibility(View.VISIBLE);
                        if (null != listView) {
                            viewHolder.thumbnails[i].setTag(item.filePath);
                            Log.d("BlurryFragment", "info.size:" + item.size);
                            viewHolder.sizeTexts[i].setText(FormatUtils.formatFileSize(item.size));
                            ImageLoader.getInstance().displayImage("file://" + item.filePath, new ImageViewAware(viewHolder.thumbnails[i]), buildDisplayOptions(), imageSize, null, null);
                        }
                    }
                    viewHolder.thumbnails[i].setVisibility(View.VISIBLE);

                } else {
                    // Cells past the end of the group are hidden with GONE.
                    viewHolder.checkboxes[i].setVisibility(View.GONE);
                    viewHolder.thumbnails[i].setVisibility(View.GONE);
                    viewHolder.shadeLayouts[i].setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Rounds up: 7 images in 3 columns give 7 / 3 = 2 full rows plus 1, so 3 rows, while 6
            // images give exactly 2. An unknown group position gives 0.
            int images = 0;
            if (childLists != null && groupPosition < childLists.size()) {
                images = childLists.get(groupPosition).size();
                if (images % columnCount == 0) {
                    return images / columnCount;
                } else {
                    return images / columnCount + 1;
                }
            }

            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // There are no groups before setData, so the list stays empty until message 1.
            return groups != null ? groups.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpandFlag,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder gViewHolder = null;
            if (null == convertView) {
                convertView = getLayoutInflater((Bundle) null).inflate(R.layout.fragment_duplimage_group_list_item, null);
                GroupViewHolder gvh = new GroupViewHolder();
                gvh.dateText = (TextView) convertView.findViewById(R.id.pictureTime);
                convertView.setTag(gvh);
                gViewHolder = gvh;
            } else {
                gViewHolder = (GroupViewHolder) convertView.getTag();
            }
            RecycleItem item = groups.get(groupPosition);
            // Stores the group's position on its RecycleItem at each bind.
            item.position = groupPosition;
            if (item != null) {
                gViewHolder.dateText.setText(item.dateLabel);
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

    static class GroupViewHolder {
        TextView dateText;
    }


    /**
     * Holds parallel arrays indexed by column, each columnCount long, for one recycled row.
     */
    class ChildViewHolder {
        RelativeLayout[] shadeLayouts;
        ImageView[] checkboxes;
        ImageView[] thumbnails;
        TextView[] sizeTexts;
    }

    /**
     * Toggles the image that equals item within its group and keeps selectedItems in step with its
     * flag. The group's checked flag becomes true only when every image in the group is selected.
     * For example, in a group of 3 with 2 selected, selecting the third sets checked to true, and
     * deselecting any one sets it back to false.
     */
    private void selectItem(RecycleInfo item) {
        if (null != item) {
            // groupId is the group index written by the last getChildView.
            List<RecycleInfo> children = childLists.get(item.groupId);
            RecycleItem recycleItem = groups.get(item.groupId);
            Log.d("BlurryFragment", "item.idGroup: " + item.groupId);
            boolean selected = true;
            for (RecycleInfo recycleInfo : children) {
                if (recycleInfo.equals(item)) {
                    recycleInfo.selected = !recycleInfo.selected;
                    if (recycleInfo.selected) {
                        selectedItems.add(recycleInfo);
                    } else {
                        selectedItems.remove(recycleInfo);
                    }
                }
                if (!recycleInfo.selected) {
                    selected = false;
                }

            }
            if (!selected) {
                notAllSelected = true;
            }
            recycleItem.checked = selected;

        }

    }

    /**
     * Builds one DeleteItem per selected image with its path and status, then shows DeleteDialog.
     * With nothing selected, only a tip toast appears. The list changes only after confirmation
     * posts message 2.
     */
    private void deleteSelected() {
        if (selectedItems != null && selectedItems.size() > 0) {
            Log.d("BlurryFragment", "deleteTrashImages : " + selectedItems.size());
            ArrayList<DeleteItem> deleteItems = new ArrayList<>();
            for (RecycleInfo recycleInfo : selectedItems) {
                DeleteItem item = new DeleteItem();
                item.path = recycleInfo.filePath;
                item.status = recycleInfo.status;
                deleteItems.add(item);
            }
            showDeleteDialog(getActivity(), deleteItems);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.select_item_tip), Toast.LENGTH_SHORT).show();
        }
    }

    private DisplayImageOptions buildDisplayOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Thumbnails are cached in
        // memory and on disk, and EXIF orientation is not applied.
        return new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
                .build();
    }


    /**
     * Starts with fresh empty lists, which the scan thread fills and the UI reads after message 1.
     */
    private void initData() {
        groups = new ArrayList<>();
        childLists = new ArrayList<>();
        allItems = new ArrayList<>();
        groupMap = new LinkedHashMap<String, List<RecycleInfo>>();
        startScan();
    }


    private void startScan() {
        scanThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The scan does nothing when isAdded() is false.
                if (isAdded()) {
                    // Runs on the scan thread, off the main thread, together with the filtering
                    // below.
                    List<RecycleInfo> recycleInfos = DupliDataHelper.queryCameraImages();
                    Log.d("BlurryFragment", "items size: " + recycleInfos.size());
                    // Each progress callback posts message 3 with the percentage in arg1, so the
                    // progress views are updated on the handler's thread.
                    List<RecycleInfo> blurryImages = BlurryDataHelper.getBlurryImageList(recycleInfos, new ProgressListener() {

                        @Override
                        public void onProgress(int percent) {
                            Message message = handler.obtainMessage();
                            message.what = 3;
                            message.arg1 = percent;
                            handler.sendMessage(message);
                        }
                    });
                    // The fragment's own childLists and groups are handed to groupByDate, and the
                    // numbering below walks childLists afterwards.
                    BlurryDataHelper.groupByDate(blurryImages, childLists, groups);
                    if (childLists != null) {
                        // Numbers images in group order and gathers them into allItems. For
                        // example, groups of 2 and 3 images get indexes 0–1 and 2–4.
                        int index = 0;
                        long start = System.currentTimeMillis();
                        for (int i = 0; i < childLists.size(); i++) {
                            for (RecycleInfo info : childLists.get(i)) {
                                info.index = index;
                                allItems.add(info);
                                index++;
                            }
                        }
                        long end = System.currentTimeMillis();
                        Log.d("BlurryFragment", "childArray interval :" + (end - start));
                        // Message 1 shows the groups, and allItems is also stored through
                        // DupliDataHelper.setCachedGroups.
                        handler.sendEmptyMessage(1);
                        DupliDataHelper.setCachedGroups(allItems);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }

            }
        });
        scanThread.start();
    }

    /**
     * Removes each selected image from its group and from allItems. The message 2 handler clears
     * selectedItems afterwards.
     */
    private void removeSelected() {
        if (selectedItems != null && selectedItems.size() > 0) {
            for (RecycleInfo item : selectedItems) {
                removeItem(item);
            }
        }
    }

    /**
     * Drops the item from its group. The item's group index is looked up again here, since
     * removing an emptied group shifts the groups after it. A group that becomes empty loses both
     * its list and its RecycleItem, which share that index. The item also leaves allItems, whose
     * index fields are numbered again so the viewer opens on the tapped image.
     */
    private void removeItem(RecycleInfo item) {
        if (item != null) {
            // Checks every group. If the item is in none, the groupId from the last bind stays.
            for (int i = 0; i < childLists.size(); i++) {
                if (childLists.get(i).contains(item)) {
                    item.groupId = i;
                }
            }
            if (allItems.remove(item)) {
                // Renumbering example: removing the item at index 1 from indexes 0–3 leaves three
                // items numbered 0, 1 and 2.
                for (int i = 0; i < allItems.size(); i++) {
                    allItems.get(i).index = i;
                }
            }
            List<RecycleInfo> recycleInfos = childLists.get(item.groupId);
            if (recycleInfos != null && recycleInfos.size() > 0 && recycleInfos.remove(item)) {
                if (recycleInfos.size() == 0) {
                    childLists.remove(recycleInfos);
                    // This call takes an int index, so the RecycleItem at the emptied list's
                    // position is removed.
                    groups.remove(item.groupId);
                }
            }
        }
    }

    /**
     * Confirm posts message 2, so the removal runs in onMessage. Cancel leaves the selection
     * unchanged.
     */
    DeleteDialog.DeleteConfirmListener dialogListener = new DeleteDialog.DeleteConfirmListener() {

        @Override
        public void onConfirm() {
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onCancel() {

        }
    };

    public void showDeleteDialog(Context context, ArrayList<DeleteItem> deleteItems) {
        new DeleteDialog(context, deleteItems,
                dialogListener).show();
    }

    @Override
    public void onDestroyView() {
        // The super call drops queued handler messages first. Interrupt only sets each thread's
        // flag, and the scan checks isAdded() once, when it starts.
        super.onDestroyView();
        if (scanThread != null && scanThread.isAlive()) {
            scanThread.interrupt();
            scanThread = null;
        }
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.interrupt();
            workerThread = null;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (isAdded()) {
                    loadingLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (isAdded()) {
                    if (groups != null) {
                        Log.d("BlurryFragment", "handleRefreshMessage groupArray:" + groups.size());
                    }
                    // Zero groups after the scan shows the empty layout. Otherwise every group is
                    // expanded and the adapter receives the lists.
                    if (groups.size() == 0) {
                        loadingLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        for (int i = 0; i < groups.size(); i++) {
                            // Because initList consumes group clicks, users cannot collapse these
                            // groups again.
                            listView.expandGroup(i);
                        }
                        loadingLayout.setVisibility(View.GONE);
                        adapter.setData(groups, childLists);
                    }
                }
                break;
            case 2:
                if (isAdded()) {
                    // Removal runs only after the dialog is confirmed. The set is cleared
                    // afterwards, so the next selection starts empty.
                    removeSelected();
                    adapter.notifyDataSetChanged();
                    if (selectedItems != null)
                        selectedItems.clear();
                }

                break;
            case 3:
                if (isAdded()) {
                    int percent = msg.arg1;
                    if (progressBar != null) {
                        progressBar.setProgress(percent);
                    }
                    if (progressText != null) {
                        // For example, arg1 42 shows "42%".
                        progressText.setText(String.valueOf(percent) + "%");
                    }
                }
                break;
            case 4:
                if (isAdded()) {
                    // Images listed in the cache are removed from the lists, and the cache is then
                    // cleared so the same images are not removed twice.
                    List<RecycleInfo> cachedImages = DupliDataHelper.getCachedImages();
                    if (cachedImages != null && cachedImages.size() > 0) {
                        for (RecycleInfo item : cachedImages) {
                            removeItem(item);
                        }
                        adapter.notifyDataSetChanged();
                        DupliDataHelper.setCachedImages(null);
                    }
                }

                break;

            default:
                break;
        }
    }

}
