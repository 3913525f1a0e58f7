/*
 * Shows the media store's videos in a list. onActivityCreated sets up the adapter and the click
 * handler, then starts a LoadThread that asks MediaQueryHelper for the videos and posts the list
 * as message 1 to the HandlerFragment handler. onMessage hands the list to VideoAdapter and
 * switches the empty view, and each row loads its thumbnail through LoaderHelper. Order matters:
 * bindViews in onCreateView must run before initList, and initList creates the adapter before
 * starting the load, so onMessage finds it.
 */
package com.pelvaro.pomgpaquy.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.loader.LoaderHelper;
import com.pelvaro.pomgpaquy.media.MediaQueryHelper;
import com.pelvaro.pomgpaquy.music.model.AudioItem;
import com.pelvaro.pomgpaquy.play.PlayActivity;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import java.util.List;

/**
 * Lists the video files of the media store with a thumbnail, title and size. A tap plays the
 * video in PlayActivity.
 */
public class VideoFragment extends HandlerFragment {
    private ListView listView;
    private LinearLayout emptyLayout;
    private VideoAdapter adapter;
    /**
     * The last list delivered by onMessage; it stays null until the first load arrives.
     */
    private List<AudioItem> videoItems = null;
    /**
     * Kept so onDestroy can interrupt a load that is still running.
     */
    private LoadThread loadThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_layout, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    private void bindViews(View baseView) {
        listView = (ListView) baseView.findViewById(R.id.video_list);
        emptyLayout = (LinearLayout) baseView.findViewById(R.id.empty_layout);
    }

    private void initList() {
        // Skipped when the fragment has no host, because getActivity would be null; then no
        // adapter is made and nothing loads.
        if (isAdded()) {
            adapter = new VideoAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // getItem returns null for a position past the end of the list, so the null
                    // check also covers a tap on a stale row.
                    AudioItem item = (AudioItem) adapter.getItem(position);
                    // isAdded guards startActivity, which fails when the fragment has no host
                    // activity.
                    if (item != null && isAdded()) {
                        playVideo(item.path);
                    }
                }
            });
            loadVideos();
        }
    }

    /**
     * PlayFragment reads the path from the "video_url" extra.
     */
    private void playVideo(String path) {
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtra("video_url", path);
        startActivity(intent);
    }

    private void loadVideos() {
        loadThread = new LoadThread();
        loadThread.start();
    }

    private class LoadThread extends Thread {

        @Override
        public void run() {
            // Checked on the worker thread because getActivity returns null once the fragment is
            // detached.
            if (isAdded()) {
                // Any order other than 0, 1 or 2 lists the newest videos first.
                List<AudioItem> list = MediaQueryHelper.getVideoList(getActivity(), 3);
                // A null list sends nothing, so the list on screen stays.
                if (list != null) {
                    // obtainMessage takes a Message from the pool instead of allocating one.
                    Message msg = handler.obtainMessage();
                    msg.obj = list;
                    // 1 is the only what-value that onMessage handles; any other value would be
                    // ignored there.
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    class VideoAdapter extends BaseAdapter {
        private Context context;
        private List<AudioItem> items = null;

        public VideoAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<AudioItem> videoInfos) {
            // Keeps the caller's list itself, not a copy, and redraws the rows at once.
            this.items = videoInfos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero before the first load, so the list shows no rows instead of failing on a null
            // list.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids move whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated and its holder stored as the tag only when the
            // list view offers no old row to reuse.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.fragment_video_list_item, parent, false);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.size = (TextView) view.findViewById(R.id.size);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The list view asks only for positions below getCount, so no bounds check is needed
            // here.
            AudioItem item = items.get(position);
            if (item != null) {
                holder.name.setText(item.title);
                holder.size.setText(FormatUtils.formatSize(item.size));
                // The thumbnail is a frame of the video file, made off the main thread.
                LoaderHelper.getInstance().displayImage(holder.icon, item.path,
                        R.drawable.thumb_video_item_icon, null);
            }
            return view;
        }
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onMessage(Message msg) {
        // A message that arrives after the fragment is detached is dropped, since its views may no
        // longer be shown.
        if (isAdded()) {
            switch (msg.what) {
            case 1:
                videoItems = (List<AudioItem>) msg.obj;
                // For an empty result the empty layout is shown over the list, which then simply
                // has no rows.
                if (videoItems == null || videoItems.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                // The adapter is null only when initList skipped setup because the fragment had no
                // host.
                if (adapter != null) {
                    adapter.setItems(videoItems);
                }
                break;
            }
        }
    }

    /**
     * A load still running is interrupted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // isAlive skips a thread that has already finished. Interrupting only sets a flag, and the
        // run method shown never checks it, so a query already started still finishes and posts
        // its message, which onMessage then uses only if isAdded is true.
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }
    }
}
