/*
 * Full-screen image viewer. It reads its arguments to choose an image source, either from
 * ImageStore or from a direct MediaStore query, hands the list to a pager adapter and opens at the
 * requested page. Page scrolls keep a 1-based imagePosition that drives the "n/total" title. The
 * bottom bar's delete, share and detail buttons act on the pager's current item. A confirmed
 * delete removes that item from the list, rebuilds the pager near the same spot and adds the
 * item's RecycleInfo to DupliDataHelper's cached images. A single tap on a page, passed through a
 * static listener on ImageDetailsFragment, toggles the bottom bar and the toolbar.
 */
package com.pelvaro.pomgpaquy.image;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.BaseFloatActionbarActivity;
import com.pelvaro.pomgpaquy.duplimage.hash.DupliDataHelper;
import com.pelvaro.pomgpaquy.image.base.ImageViewPager;
import com.pelvaro.pomgpaquy.image.bean.ImageItem;
import com.pelvaro.pomgpaquy.image.store.ImageStore;
import com.pelvaro.pomgpaquy.model.DeleteItem;
import com.pelvaro.pomgpaquy.recycle.model.RecycleInfo;
import com.pelvaro.pomgpaquy.util.FileUtils;
import com.pelvaro.pomgpaquy.util.ShareUtil;
import com.pelvaro.pomgpaquy.widget.dialog.DeleteDialog;
import com.pelvaro.pomgpaquy.widget.dialog.ImageDetailDialog;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPageFragment extends Fragment implements View.OnClickListener {
    private LinearLayout operationLayout;
    private LinearLayout deleteLayout;
    private LinearLayout shareLayout;
    private LinearLayout detailLayout;

    private ImageViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * Total shown in the title. It starts at 1 and is reset to the list size by showImages.
     */
    private int imageCount = 1;
    /**
     * 1-based index of the visible page, set while pages scroll. It stays 0 until the first scroll
     * callback.
     */
    private int imagePosition = 0;
    /**
     * 0-based page to open on. It comes from the arguments, is replaced by the matched index for
     * source 3, and is clamped in showImages.
     */
    private int currentPosition = 0;
    private int sourceType = 0;
    private int bucketId = 0;
    private String imageUrl = null;
    private List<ImageItem> imageList = null;
    /**
     * Item chosen for deletion, kept until the delete dialog is confirmed and then cleared.
     */
    private ImageItem currentItem = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_images_viewpage, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        viewPager = (ImageViewPager) rootView.findViewById(R.id.image_viewpager);
        operationLayout = (LinearLayout) rootView.findViewById(R.id.operation_layout);
        deleteLayout = (LinearLayout) rootView.findViewById(R.id.operation_delete);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.operation_share);
        detailLayout = (LinearLayout) rootView.findViewById(R.id.operation_detail);
        deleteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        // This listener is static on ImageDetailsFragment, so it is cleared again in onDestroy().
        ImageDetailsFragment.setSingleTapListener(toggleListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments nothing is loaded and the pager stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceType = bundle.getInt("type_source_from");
            currentPosition = bundle.getInt("IMAGE_BUCKET_POSITION");
            bucketId = bundle.getInt("IMAGE_BUCKET_ID");
            imageUrl = bundle.getString("IMAGE_URL");
            if (sourceType == 2) {//按相册加载
                imageList = ImageStore.getInstance().queryBucketImages(bucketId);
            } else if (sourceType == 1) {//全部图片
                imageList = ImageStore.getInstance().queryAllImages();
            } else if (sourceType == 3) {//按相册加载并定位到指定图片
                imageList = loadBucketImages(bucketId, imageUrl);
            } else if (sourceType == 4) {//重复图片
               imageList = ImageStore.getInstance().getDuplicateImages();
            } else {
                imageList = ImageStore.getInstance().queryAllImages();
            }
            showImages(imageList);
        }
    }

    /**
     * Queries one bucket newest-first and, on the same cursor, finds where imageUrl sits. The
     * index counts only paths that pass FileUtils.isValidFile, the same filter readImages applies,
     * so it matches the position in the returned list. For example, if rows 0 and 2 are valid and
     * row 2 is imageUrl, currentPosition becomes 1.
     */
    private List<ImageItem> loadBucketImages(int bucketId, String imageUrl) {
        // Returns null when detached, because getActivity() is needed for the content resolver.
        // showImages then skips building an adapter.
        if (!isAdded()) {
            return null;
        }
        List<ImageItem> list = null;
        String selection = MediaStore.Images.Media.BUCKET_ID + " = " + bucketId;
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // The search runs only when there are rows and a URL to match. If no row matches,
        // currentPosition keeps its argument value.
        if (cursor != null && cursor.getCount() > 0 && !TextUtils.isEmpty(imageUrl)) {
            cursor.moveToFirst();
            int index = 0;
            do {
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String path = cursor.getString(dataIndex);
                if (FileUtils.isValidFile(path)) {
                    if (imageUrl.equals(path)) {
                        currentPosition = index;
                    }
                    index++;
                }
            } while (cursor.moveToNext());
            // readImages moves the cursor back to the first row itself, so the scan above leaves
            // the cursor usable here.
            list = ImageStore.getInstance().readImages(cursor);
            cursor.close();
        } else {

            list = ImageStore.getInstance().readImages(cursor);
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds a new adapter on each call, which is how the pager is refreshed after a delete. A
     * null list leaves the pager without an adapter.
     */
    private void showImages(List<ImageItem> imageList) {
        if (imageList != null) {
            imageCount = imageList.size();
            Log.d("ImagesViewPageFragment", "ardo initData imagePosition : " + imagePosition
                    + " currentPosition:" + currentPosition + " imageAllCount: " + imageCount);
            adapter = new ImagePagerAdapter(this, imageList);
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(2);
            if (imageCount > 0) {
                // Clamps the start page into range. With 4 images, a request for page 7 opens
                // index 3.
                if (currentPosition < 0) {
                    currentPosition = 0;
                } else if (currentPosition >= imageCount) {
                    currentPosition = imageCount - 1;
                }
                viewPager.setCurrentItem(currentPosition);
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int offsetPixels) {
                // position is the page at the left edge during a drag, so the title follows the
                // pages as they move. The isAdded check keeps getActivity() from being used after
                // detaching.
                if (isAdded() && position >= 0) {
                    imagePosition = position + 1;
                    Log.d("ImagesViewPageFragment", "addOnPageChangeListener  imagePosition:" + imagePosition + " imageCount:" + imageCount);
                    getActivity().setTitle(String.valueOf(imagePosition) + "/" + String.valueOf(imageCount));

                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("ImagesViewPageFragment", "onPageSelected  imagePosition:" + imagePosition);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.operation_delete:
                // Each action reads the pager's current page and checks it against the list size
                // before indexing into the list.
                if ((imageList != null) && (viewPager.getCurrentItem() < imageList.size())) {
                    ImageItem imageItem = imageList.get(viewPager.getCurrentItem());
                    currentItem = imageItem;
                    if ((currentItem != null) && !TextUtils.isEmpty(currentItem.path)) {
                        ArrayList<DeleteItem> list = new ArrayList<DeleteItem>();
                        DeleteItem item = new DeleteItem();
                        item.path = imageItem.path;
                        item.type = 1;
                        list.add(item);
                        showDeleteDialog(getActivity(), list);
                    }
                }
                break;
            case R.id.operation_share:
                if ((imageList != null) && (viewPager.getCurrentItem() < imageList.size())) {
                    final ImageItem imageItem = imageList.get(viewPager.getCurrentItem());
                    if (!TextUtils.isEmpty(imageItem.path)) {
                        ShareUtil.shareFile(getActivity(), imageItem.path);
                    }
                }
                break;
            case R.id.operation_detail:
                if ((imageList != null) && (viewPager.getCurrentItem() < imageList.size())) {
                    ImageItem imageItem = imageList.get(viewPager.getCurrentItem());
                    if (!TextUtils.isEmpty(imageItem.path)) {
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(imageItem.path);
                        showDetailDialog(getActivity(), list);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void showDetailDialog(Context context, ArrayList<String> list) {
        ImageDetailDialog dialog = new ImageDetailDialog(context, list);
        dialog.show();
    }

    /**
     * Runs after the user confirms the dialog opened from the delete button. Here it only updates
     * this fragment's list and the shared recycle cache.
     */
    DeleteDialog.DeleteConfirmListener deleteListener = new DeleteDialog.DeleteConfirmListener() {
        @Override
        public void onConfirm() {
            Log.d("ImagesViewPageFragment", "currentPosition:" + currentPosition + " imagePosition:" + imagePosition);
            if (imageList != null) {
                imageList.remove(currentItem);
                // Reopens on the index of the deleted page, so the next image takes its place.
                // Deleting the last of 5 (imagePosition 5) gives index 4, which showImages clamps
                // to 3 in the shortened list.
                currentPosition = imagePosition - 1;
                showImages(imageList);
                // Appends the deleted item's RecycleInfo to the shared cache, creating the cache
                // list the first time.
                List<RecycleInfo> list = DupliDataHelper.getCachedImages();
                if (list == null) {
                    List<RecycleInfo> cachedImages = new ArrayList<RecycleInfo>();
                    cachedImages.add(currentItem.recycleItem);
                    DupliDataHelper.setCachedImages(cachedImages);
                } else {
                    list.add(currentItem.recycleItem);
                }
                currentItem = null;
            }

        }

        @Override
        public void onCancel() {

        }
    };

    public void showDeleteDialog(Context context, ArrayList<DeleteItem> list) {
        DeleteDialog dialog = new DeleteDialog(context, list, deleteListener);
        dialog.show();
    }

    /**
     * Registered in initViews. It casts the host to BaseFloatActionbarActivity, so this fragment
     * needs that activity type to toggle the toolbar.
     */
    ImageDetailsFragment.SingleTapListener toggleListener = new ImageDetailsFragment.SingleTapListener() {

        @Override
        public void onSingleTap() {
            if (isAdded() && operationLayout != null) {
                if (operationLayout.getVisibility() == View.VISIBLE) {
                    operationLayout.setVisibility(View.GONE);
                    ((BaseFloatActionbarActivity) getActivity()).hideToolbar();
                    // On hiding, the title is rewritten from the last scroll position.
                    getActivity().setTitle(imagePosition + "/" + imageCount);
                } else {
                    operationLayout.setVisibility(View.VISIBLE);
                    ((BaseFloatActionbarActivity) getActivity()).showToolbar();
                }
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageDetailsFragment.clearSingleTapListener();
    }

}
