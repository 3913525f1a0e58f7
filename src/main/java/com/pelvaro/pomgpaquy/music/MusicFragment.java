/*
 * Lists the device's audio files, loads them off the main thread and lets the user pick several to
 * share or delete. Loading starts in onActivityCreated and again on later resumes or sort changes:
 * a LoadThread queries MediaQueryHelper with the stored sort type and posts the list as message 1,
 * which onMessage hands to the adapter. Picks live both in each AudioItem's checked flag and in
 * selectedItems, and a visible operation bar marks selection mode. Confirming a delete posts
 * message 2, which drops the picks from the shown list.
 */
package com.pelvaro.pomgpaquy.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.media.MediaQueryHelper;
import com.pelvaro.pomgpaquy.model.DeleteItem;
import com.pelvaro.pomgpaquy.music.model.AudioItem;
import com.pelvaro.pomgpaquy.util.FileUtils;
import com.pelvaro.pomgpaquy.util.ShareUtil;
import com.pelvaro.pomgpaquy.widget.dialog.DeleteDialog;
import com.pelvaro.pomgpaquy.widget.dialog.SortDialog;
import com.pelvaro.pomgpaquy.widget.local.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class MusicFragment extends HandlerFragment implements View.OnClickListener {
    private ListView listView;
    private LinearLayout emptyLayout;
    private MusicAdapter adapter;
    private List<AudioItem> musicItems = null;
    /**
     * Mirrors the checked flags of musicItems; toggleSelection and setAllSelected keep both in
     * step. Iteration works on a snapshot, so the loops in onClick do not throw if the set changes
     * meanwhile.
     */
    private final CopyOnWriteArraySet<AudioItem> selectedItems = new CopyOnWriteArraySet<AudioItem>();
    private LoadThread loadThread;
    private LinearLayout operationLayout;
    private TextView shareButton;
    private TextView deleteButton;
    private SharedPreferences prefs;
    /**
     * Set when the view is bound so the first onResume skips a reload that initList has already
     * started.
     */
    private boolean viewsBound = false;

    /**
     * Enabling the options menu lets the sort item reach onOptionsItemSelected here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_music_layout, container, false);
        setHasOptionsMenu(true);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sort item counts as handled even while prefs is still null and no dialog opens.
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_sort:
            if (prefs != null) {
                // 3 is the sort type used when none has been stored under this key.
                showSortDialog(prefs.getInt("sort_type_file_music", 3));
            }
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the first resume after onCreateView finds viewsBound true, skips and clears it;
        // coming back from another activity later finds it false and reloads with the stored sort
        // type.
        if (!viewsBound && prefs != null) {
            loadMusic(prefs.getInt("sort_type_file_music", 3));
        }
        viewsBound = false;
    }

    private void bindViews(View baseView) {
        this.listView = (ListView) baseView.findViewById(R.id.music_list);
        emptyLayout = (LinearLayout) baseView.findViewById(R.id.empty_layout);
        operationLayout = (LinearLayout) baseView
                .findViewById(R.id.operation_layout);
        shareButton = (TextView) baseView.findViewById(R.id.operation_share);
        deleteButton = (TextView) baseView.findViewById(R.id.operation_delete);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        viewsBound = true;
    }

    private void initList() {
        if (isAdded()) {
            this.adapter = new MusicAdapter(getActivity());
            this.listView.setAdapter(adapter);

            // Opened here, before the first load, so every later sort read and write goes to this
            // preferences file.
            prefs = getActivity().getSharedPreferences("easyclean", Context.MODE_PRIVATE);
            loadMusic(prefs.getInt("sort_type_file_music", 3));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // A position equal to the count passes this test, but getItem then returns
                    // null and the null check below ends the click.
                    if (isAdded()
                            && (position <= 0 || isAdded())
                            && MusicFragment.this.adapter != null
                            && adapter.getCount() >= position) {
                        AudioItem audioItem = (AudioItem) adapter
                                .getItem(position);
                        if (audioItem != null && operationLayout != null) {
                            // In selection mode a tap toggles the pick and the bar hides once the
                            // last pick is gone; outside it a tap opens the file.
                            if (operationLayout.getVisibility() == View.VISIBLE) {
                                toggleSelection(audioItem);
                                adapter.notifyDataSetChanged();
                                if (selectedItems.isEmpty()) {
                                    operationLayout.setVisibility(View.GONE);
                                }
                            } else {
                                File myFile = new File(audioItem.path);
                                openFile(myFile);
                            }
                        }
                    }
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    Log.d("MusicFragment", "setOnItemLongClickListener");
                    return true;
                }
            });
        }
    }

    private void showSortDialog(int type) {
        SortDialog alertDialog = new SortDialog(getActivity(), type,
                new SortDialog.SortListener() {
                    @Override
                    public void onSort(int type) {
                        Log.d("MusicFragment", "setSortDialog  type:" + type);
                        // Stores the choice so later resumes use it, then reloads with the chosen
                        // type directly.
                        prefs.edit().putInt("sort_type_file_music", type)
                                .commit();
                        loadMusic(type);
                    }

                });
        alertDialog.show();
    }

    /**
     * Each call starts a new thread; loadThread keeps only the latest one for onDestroy.
     */
    private void loadMusic(int type) {
        loadThread = new LoadThread(type);
        loadThread.start();
    }

    private class LoadThread extends Thread {
        private int sortType = 0;

        public LoadThread(int type) {
            this.sortType = type;
        }

        @Override
        public void run() {
            // The query needs getActivity, hence the isAdded check; a null list posts nothing,
            // leaving the current list on screen.
            if (isAdded()) {
                List<AudioItem> list = MediaQueryHelper.getAudioList(
                        getActivity(), sortType);
                if (list != null) {
                    Message msg = handler.obtainMessage();
                    msg.obj = list;
                    // what 1 marks a loaded list; onMessage casts obj back to List<AudioItem>.
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Draws one row per AudioItem; its list arrives only through setItems.
     */
    class MusicAdapter extends BaseAdapter {
        private Context context;
        private List<AudioItem> items = null;

        public MusicAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<AudioItem> musicInfos) {
            // Keeps the caller's list itself, so after onMessage musicItems and items are one list
            // and removals from musicItems show up after notifyDataSetChanged.
            this.items = musicInfos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = 0;
            if (items != null) {
                count = this.items.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions at or past the end, and for any position while no list is
            // set.
            if (this.items != null && position < this.items.size()) {
                return this.items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(this.context).inflate(
                        R.layout.fragment_music_list_item, parent, false);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.artist = (TextView) view.findViewById(R.id.artist);
                holder.size = (TextView) view.findViewById(R.id.size);
                holder.duration = (TextView) view.findViewById(R.id.duration);
                holder.icon = (CircleImageView) view.findViewById(R.id.icon);
                holder.checkbox = (ImageView) view.findViewById(R.id.checkbox);
                // Checkbox taps go to the fragment's onClick, which reads the item from the tag
                // set below.
                holder.checkbox.setOnClickListener(MusicFragment.this);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            AudioItem item = items.get(position);
            if (item != null) {
                // Set on every bind because a recycled row would otherwise keep the tag of the
                // item it showed before.
                holder.checkbox.setTag(item);
                holder.checkbox.setSelected(item.checked);
                holder.name.setText(item.title);
                holder.artist.setText(item.artist);

                String path = FileUtils.getInstance().getPath(getActivity(),
                        Uri.parse(item.uri));
                ImageLoader.getInstance().displayImage("file://" + path, holder.icon,
                        buildDisplayOptions());
            }
            return view;
        }
    }

    static class ViewHolder {
        TextView artist;
        TextView duration;
        ImageView checkbox;
        TextView size;
        TextView name;
        CircleImageView icon;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.operation_share:
            // Paths come from the current picks; empty paths are skipped, so the list is empty
            // when nothing is picked.
            ArrayList<String> files = new ArrayList<String>();
            if (selectedItems != null) {
                for (AudioItem item : selectedItems) {
                    if (!TextUtils.isEmpty(item.path)) {
                        files.add(item.path);
                    }
                }
            }

            ShareUtil.shareFiles(getActivity(), files);
            break;
        case R.id.operation_delete:
            ArrayList<DeleteItem> items = new ArrayList<DeleteItem>();
            if (selectedItems != null) {
                for (AudioItem item : selectedItems) {
                    DeleteItem deleteItem = new DeleteItem();
                    deleteItem.path = item.path;
                    deleteItem.uri = item.uri;
                    // Every entry is tagged type 2 for the delete dialog, which opens only when at
                    // least one pick exists.
                    deleteItem.type = 2;
                    items.add(deleteItem);
                }
            }

            if (items.size() > 0) {
                showDeleteDialog(getActivity(), items);
            }
            break;
        case R.id.checkbox:
            AudioItem audioItem = (AudioItem) view.getTag();
            // Toggle, redraw, then show the operation bar while any pick remains and hide it when
            // none do.
            toggleSelection(audioItem);
            adapter.notifyDataSetChanged();
            if (selectedItems != null && selectedItems.size() > 0
                    && operationLayout != null) {
                operationLayout.setVisibility(View.VISIBLE);
            } else {
                if (operationLayout != null) {
                    operationLayout.setVisibility(View.GONE);
                }
            }
            break;

        default:
            break;
        }
    }

    DeleteDialog.DeleteConfirmListener deleteListener = new DeleteDialog.DeleteConfirmListener() {

        @Override
        public void onConfirm() {
            // Posts message 2 so the list update runs in onMessage.
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onCancel() {
            // no-op
        }

    };

    public void showDeleteDialog(Context context, ArrayList<DeleteItem> items) {
        DeleteDialog deleteDialog = new DeleteDialog(context, items,
                deleteListener);
        deleteDialog.show();
    }

    private void toggleSelection(AudioItem target) {
        if (musicItems != null && target != null) {
            for (AudioItem audioItem : musicItems) {
                // Flips checked on each entry equal to target and adds or removes it in
                // selectedItems to match; a null list, a null target or a target not in musicItems
                // changes nothing.
                if (audioItem.equals(target)) {
                    audioItem.checked = !audioItem.checked;
                    if (audioItem.checked) {
                        selectedItems.add(audioItem);
                    } else {
                        selectedItems.remove(audioItem);
                    }
                }

            }
        }
    }

    private DisplayImageOptions buildDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.thumb_music_item_icon)
                .showImageOnFail(R.drawable.thumb_music_item_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false).build();
    }

    /**
     * Runs only while attached; message 1 installs a loaded list and message 2 applies a confirmed
     * delete.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onMessage(Message msg) {
        if (isAdded()) {
            switch (msg.what) {
            case 1:
                // The new list replaces the old one wholesale; existing picks are then cleared and
                // the bar hidden.
                musicItems = (List<AudioItem>) msg.obj;
                if (musicItems == null || musicItems.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.setItems(musicItems);
                }
                if (selectedItems != null && operationLayout != null) {
                    selectedItems.clear();
                    operationLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (musicItems != null) {
                    // Removes the picks from the list the adapter also holds, then shows the empty
                    // layout when nothing is left.
                    musicItems.removeAll(selectedItems);
                }
                adapter.notifyDataSetChanged();
                if (musicItems != null && musicItems.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (selectedItems != null && operationLayout != null) {
                    selectedItems.clear();
                    operationLayout.setVisibility(View.GONE);
                }
                break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks a still-running load to stop and drops the reference.
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }
    }

    private void openFile(File file) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "audio/*");
        startActivity(intent);
    }

    /**
     * Returns true only when selection mode was on: it hides the bar, unchecks every item, empties
     * selectedItems and redraws, so MusicActivity consumes the back key.
     */
    public boolean onBackPressed() {
        boolean reset = false;
        if (isAdded()) {
            Log.d("MusicFragment", "onBackPressed");
            if (operationLayout != null
                    && operationLayout.getVisibility() == View.VISIBLE) {
                operationLayout.setVisibility(View.GONE);
                setAllSelected(false);
                adapter.notifyDataSetChanged();
                reset = true;
            }
        }
        return reset;
    }

    /**
     * Sets every item's flag to checked and mirrors it in selectedItems; with false this removes
     * each listed item from the set.
     */
    private void setAllSelected(boolean checked) {
        if (musicItems != null && musicItems.size() > 0) {
            for (AudioItem audioItem : musicItems) {
                audioItem.checked = checked;
                if (audioItem.checked) {
                    selectedItems.add(audioItem);
                } else {
                    selectedItems.remove(audioItem);
                }
            }
        }
    }
}
