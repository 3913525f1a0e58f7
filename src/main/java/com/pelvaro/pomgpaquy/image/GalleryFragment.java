/*
 * Lists the device's image directories, each with its name, image count, total size and a cover
 * thumbnail, and opens a directory's images when one is tapped. loadBuckets gives a fresh map and
 * list to a BucketLoadThread. That thread reads the media store, groups existing files by bucket
 * ID into the map, summarises each group into an ImageBucket, sorts the list and posts it as
 * message 1. WeakHandler delivers that message to handleLoadMessage, which hands the list to
 * BucketAdapter for display. A load starts in onActivityCreated and again on each later onResume.
 */
package com.pelvaro.pomgpaquy.image;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.image.bean.ImageBucket;
import com.pelvaro.pomgpaquy.image.bean.ImageItem;
import com.pelvaro.pomgpaquy.util.FileUtils;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description 图片目录列表Fragment
 */
public class GalleryFragment extends Fragment{

    private ListView listView;
    private boolean loaded = false;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment, and handleLoadMessage runs on that thread.
     */
    private Handler handler = new WeakHandler(this);
    private BucketAdapter adapter;

    /**
     * These hold the results of the latest load only; loadBuckets replaces them with new instances
     * every time.
     */
    private Map<Integer,List<ImageItem>> bucketImages;
    private List<String> bucketNames;
    private List<ImageBucket> buckets;

    Set<Integer> seenBucketIds = new HashSet<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery,container,false);
        initViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created before the first load starts, so a posted result finds it; until
        // a list arrives, getCount reports zero.
        adapter = new BucketAdapter(getActivity());
        listView.setAdapter(adapter);
        // Marks that a load was just started here, so the next onResume() call skips its own load once
        // and clears the flag.
        loaded = true;
        loadBuckets();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load runs on every onResume() call except the first one after onActivityCreated(),
        // which has already started one.
        if(!loaded){
            loadBuckets();
        }
        loaded = false;
    }

    private void initViews(View v){
        listView = (ListView)v.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageBucket bucket = (ImageBucket)listView.getAdapter().getItem(position);
                // isAdded guards getActivity, which has no activity to return once the fragment is
                // detached.
                if(bucket!=null && isAdded()){
                    Log.d("GalleryFragment"," bucketDisplayName:" +bucket.bucketName + " bucketId:" +bucket.bucketId);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),ImagesBucketActivity.class);
                    Bundle bundle = new Bundle();
                    // The two extras are read back under these keys; ImagesBucketActivity uses
                    // bucket_name as its title and passes the whole bundle on to its fragment.
                    bundle.putInt("bucket_id", bucket.bucketId);
                    bundle.putString("bucket_name", bucket.bucketName);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }

    private void loadBuckets(){
        // The new collections must exist before the thread is constructed, since its field
        // initializers copy these references at construction.
        bucketImages = new HashMap<>();
        buckets = new ArrayList<ImageBucket>();
        bucketNames = new ArrayList<String>();
        //运行BucketLoadThread线程加载各个图片目录
        BucketLoadThread thread = new BucketLoadThread();
        thread.start();
    }

    /**
     * Queries the media store off the calling thread, then sends message 1 with its buckets so the
     * adapter is updated through handler. It keeps the collections loadBuckets made for it, so a
     * later load does not fill them too.
     */
    private class BucketLoadThread extends Thread{
        private final Map<Integer,List<ImageItem>> bucketImages = GalleryFragment.this.bucketImages;
        private final List<ImageBucket> buckets = GalleryFragment.this.buckets;

        @Override
        public void run(){
            // Checked again on the worker thread because the fragment may have been removed
            // between start and run; if it is not added, nothing is queried or posted.
            if(isAdded()){
                queryImages(bucketImages, buckets);
                handler.obtainMessage(1, buckets).sendToTarget();
            }
        }
    }

    public void queryImages(Map<Integer,List<ImageItem>> bucketImages, List<ImageBucket> buckets){
        if(isAdded()){
            // Any exception, such as a missing column from getColumnIndexOrThrow, ends the scan
            // silently; whatever was grouped so far is still summarised after the try.
            try{
                // All columns are fetched, newest modification first, so each bucket's list keeps
                // that order.
                Cursor cursor = getActivity().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                // moveToFirst is false for an empty result, so no rows leaves the map empty and
                // the posted list empty.
                if(cursor!=null && cursor.moveToFirst()){
                    do{
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                        String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        long imageSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                        String bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

                        ImageItem item = new ImageItem();
                        item.imageTitle = title;
                        item.displayName = displayName;
                        item.path = imagePath;
                        item.size = imageSize;
                        item.mediaType = 2;
                        item.bucketName = bucketDisplayName;
                        // bucketId holds the bucket ID, which is the grouping key below.
                        item.bucketId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));  // 所属目录ID

                        //文件存在，则继续
                        if(!FileUtils.exists(imagePath)){
                            // In a do-while, continue jumps to the moveToNext() condition, so a
                            // missing file is skipped without stalling the cursor.
                            continue;
                        }

                        //map集合：bucket
                        if(bucketImages.containsKey(item.bucketId)){
                            List<ImageItem> items = bucketImages.get(item.bucketId);
                            // Duplicates are dropped by ImageItem's own equality, through a linear
                            // scan of the bucket's list for each row.
                            if(!items.contains(item)){
                                items.add(item);
                            }
                        }else{
                            List<ImageItem> items = new ArrayList<>();
                            items.add(item);
                            bucketImages.put(item.bucketId, items);
                        }
                    }while (cursor.moveToNext());
                }
                if(cursor!=null){
                    cursor.close();
                }
            }catch(Exception e){}

            // Empty lists are skipped. Name, ID and cover come from the first, newest item, whose
            // bucketName holds the bucket display name.
            Iterator<Integer> it = bucketImages.keySet().iterator();
            while(it.hasNext()){
                int bucketId = it.next();
                List<ImageItem> images = bucketImages.get(bucketId);
                if(images!=null && images.size()>0){
                    ImageBucket bucket = new ImageBucket();
                    // Summed in a long; for example, a bucket holding images of 100 and 250 bytes
                    // gets totalSize 350 and imageCount 2.
                    long size = 0;
                    for(ImageItem image : images){
                        size+=image.size;
                    }
                    bucket.bucketName = images.get(0).bucketName;
                    bucket.bucketId = images.get(0).bucketId;
                    bucket.imageCount = images.size();
                    bucket.totalSize = size;
                    bucket.coverPath = images.get(0).path;
                    buckets.add(bucket);
                }
            }

            // The order comes from ImageBucket's own compareTo, which Collections.sort requires it
            // to define.
            Collections.sort(buckets);
        }
    }


    /**
     * Builds new options on each call. The same icon shows while loading, for an empty URI and on
     * failure, and recycled rows are cleared before loading so an old cover does not linger.
     */
    private DisplayImageOptions displayOptions(){
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_bucket_icon)
                .showImageForEmptyUri(R.drawable.img_bucket_icon)
                .showImageOnFail(R.drawable.img_bucket_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true).build();
    }

    /**
     * Only what 1 is handled. The load's buckets list is handed to the adapter by reference, not
     * copied.
     */
    public void handleLoadMessage(Message msg){
        // A message that arrives after the fragment is detached is ignored.
        if(isAdded()){
            switch (msg.what){
                case 1:
                    adapter.setBuckets((List<ImageBucket>) msg.obj);
                    break;
            }
        }
    }


    /**
     * Holds the fragment weakly so a queued message does not keep it reachable; once the fragment
     * is collected, messages are dropped.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<GalleryFragment> fragmentRef = null;

        public WeakHandler(GalleryFragment fragment) {
            fragmentRef = new WeakReference<GalleryFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().handleLoadMessage(msg);
            }
        }
    }


    /**
     * Its rows are ImageBucket summaries, each showing the name, formatted total size, image count
     * and cover.
     */
    class BucketAdapter extends BaseAdapter{

        private List<ImageBucket> buckets;
        private Context context;

        public BucketAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount(){
            return buckets!=null?buckets.size():0;
        }

        public void setBuckets(List<ImageBucket> buckets){
            this.buckets = buckets;
            // Needed so the ListView re-reads its count and rows after the list reference changes.
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position){
            // Returns null for positions beyond the list, and getView then leaves that row
            // unbound.
            return buckets!=null && position<buckets.size()?buckets.get(position):null;
        }

        @Override
        public long getItemId(int position){
            // The position doubles as the ID, so IDs do not follow a bucket across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent){

            ImageBucket bucket = (ImageBucket)getItem(position);
            ViewHolder holder;
            // Rows are inflated only when no recycled view is offered; the holder in the view's
            // tag saves repeated findViewById calls.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.gallery_list_item,
                        parent,false);
                holder = new ViewHolder();
                holder.bucketName = (TextView)convertView.findViewById(R.id.bucket_name);
                holder.sizeView = (TextView)convertView.findViewById(R.id.bucket_size);
                holder.countView = (TextView)convertView.findViewById(R.id.bucket_count);
                holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            if(bucket!=null){
                holder.bucketName.setText(bucket.bucketName);
                holder.sizeView.setText(FormatUtils.formatSize(bucket.totalSize));
                holder.countView.setText(String.valueOf(bucket.imageCount));
                ImageLoader.getInstance().displayImage("file://" + bucket.coverPath, holder.iconView, displayOptions());
            }

            return convertView;
        }
    }


    /**
     * Caches one row's child views and is stored as that row's tag.
     */
    static class ViewHolder{
        TextView bucketName;
        TextView sizeView;
        TextView countView;
        ImageView iconView;
    }
}
