/*
 * Shows the images of one MediaStore bucket, given by the "bucket_id" argument, in a grid with
 * multi-select for sharing and deleting. A background thread queries the images and posts the list
 * to the handler with what 1, which onMessage hands to the adapter. selectedPositions holds grid
 * positions; each checkbox carries its position as a tag, and the operation bar shows while any
 * position is selected. A confirmed delete clears the selection and posts what 2, which runs the
 * query again. Tapping a cell outside its checkbox opens the preview at that bucket and position.
 */
package com.pelvaro.pomgpaquy.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.image.bean.ImageItem;
import com.pelvaro.pomgpaquy.model.DeleteItem;
import com.pelvaro.pomgpaquy.util.ActivityLauncher;
import com.pelvaro.pomgpaquy.util.DisplayUtils;
import com.pelvaro.pomgpaquy.util.FileUtils;
import com.pelvaro.pomgpaquy.util.ShareUtil;
import com.pelvaro.pomgpaquy.widget.dialog.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectFragment extends HandlerFragment implements View.OnClickListener{

	private GridView gridView;
	private ImageAdapter adapter;
	private int bucketId;
	private Thread loadThread;
	/**
	 * Created in onActivityCreated; holds adapter positions, not items, so it is cleared before a
	 * reload replaces the list.
	 */
	private ArrayList<Integer> selectedPositions = null;
	private LinearLayout operationLayout;
	/**
	 * Clears the selection and hides the bar before the reload, so old positions do not mark cells
	 * in the new list.
	 */
	DeleteDialog.DeleteConfirmListener deleteListener = new DeleteDialog.DeleteConfirmListener() {
		
		@Override
		public void onConfirm() {
			selectedPositions.clear();
			operationLayout.setVisibility(View.GONE);
			// reload the images after deletion
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onCancel() {
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.image_select_fragment_layout, container,false);
		initViews(rootView);
		return rootView;
	}
	
	
	private void initViews(View rootView) {
		gridView = (GridView) rootView.findViewById(R.id.image_gridview);
		operationLayout = (LinearLayout) rootView.findViewById(R.id.operation_layout);
		TextView shareTv = (TextView) rootView.findViewById(R.id.image_share);
		TextView deleteTv = (TextView) rootView.findViewById(R.id.image_delete);
		shareTv.setOnClickListener(this);
		deleteTv.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openPreview(bucketId,position);
			}
		});
	}
	
	private void openPreview(int bucketId,int position) {
		ActivityLauncher.launch(getActivity(), 2, bucketId, position, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		selectedPositions = new ArrayList<Integer>();
		Bundle extras =getArguments(); 
		if (extras != null) {
			// getInt gives 0 when the key is absent. With no arguments at all no adapter is set
			// and the grid stays empty.
			bucketId = extras.getInt("bucket_id");
			initAdapter();
		}
	}
	
	private void initAdapter() {
		adapter = new ImageAdapter(getActivity());
        gridView.setAdapter(adapter);
		loadImages();
	}
	
	private void loadImages() {
		 // Each call starts a new thread and replaces loadThread; an earlier thread is not stopped
		 // here.
		 loadThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The bucket id is concatenated into the selection, giving for example "bucket_id
				// = 123".
				String select = MediaStore.Images.Media.BUCKET_ID + " = " + bucketId ;
				// Runs off the UI thread and lists the newest images first by modification date. A
				// null result sends no message, so the grid keeps what it already showed.
				Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, select, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				if (cursor != null) {
					List<ImageItem> images = readImages(cursor);
					// readImages closes only a cursor with rows.
					cursor.close();
					Message msg = handler.obtainMessage();
					msg.obj = images;
					// what 1 is the code onMessage treats as a loaded list in msg.obj.
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});
		 loadThread.start();
	}


	/**
	 * Walks every row, reading the DATA path and TITLE. Only rows whose file still exists are
	 * kept, so entries for removed files are skipped. An empty cursor gives an empty list.
	 * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent.
	 */
	public List<ImageItem> readImages(Cursor cursor) {
		List<ImageItem> list = new ArrayList<ImageItem>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				ImageItem imageItem = new ImageItem();
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
				imageItem.filePath = path;
				imageItem.imageTitle = title;
				if (FileUtils.exists(path)) {
					list.add(imageItem);
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
		return list;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkbox:
			// The tag is the position set in getView at the last bind of this checkbox.
			int position = (Integer) v.getTag();
			if (selectedPositions.contains(position)) {
				// Boxing calls remove(Object). remove(3) with a plain int would drop the element
				// at index 3 instead of the value 3.
				selectedPositions.remove(new Integer(position));
			}else{
				selectedPositions.add(position);
			}
			if (selectedPositions != null && operationLayout!=null) {
				if (selectedPositions.size() >0) {
					operationLayout.setVisibility(View.VISIBLE);
				}else{
					operationLayout.setVisibility(View.GONE);
				}
			}
			// Rebinds the visible cells so every checkbox shows its new selected state.
			adapter.notifyDataSetChanged();
			break;
		case R.id.image_delete:
			ArrayList<DeleteItem> deleteList = getSelectedItems(selectedPositions);
			// With nothing selected no dialog is shown.
			if (deleteList.size() > 0) {
				showDeleteDialog(getActivity(),deleteList);
			}
			break;
		case R.id.image_share:
			ArrayList<String> imagePaths = getSelectedPaths(selectedPositions);
			ShareUtil.shareFiles(getActivity(), imagePaths);
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Paths follow selection order, not grid order; items with an empty path are left out.
	  */
	 private ArrayList<String> getSelectedPaths(ArrayList<Integer> positions) {
		 ArrayList<String> imagePaths = new ArrayList<String>();
			for (int position:positions) {
				ImageItem item = (ImageItem) adapter.getItem(position);
				if (!TextUtils.isEmpty(item.filePath)) {
					imagePaths.add(item.filePath);
				}
			}
		return imagePaths;
	}
	 
	 /**
	  * Builds one DeleteItem per selected position that has a path, for the delete dialog.
	  */
	 private ArrayList<DeleteItem> getSelectedItems(ArrayList<Integer> positions) {
		 ArrayList<DeleteItem> deleteItems = new ArrayList<DeleteItem>();
			for (int position:positions) {
				DeleteItem deleteItem = new DeleteItem();
				ImageItem item = (ImageItem) adapter.getItem(position);
				if (!TextUtils.isEmpty(item.filePath)) {
					deleteItem.path = item.filePath;
					deleteItem.type = 1;
					deleteItems.add(deleteItem);
				}
			}
		return deleteItems;
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case 1:
			List<ImageItem> images = (List<ImageItem>) msg.obj;
			// An empty result, as after deleting an album's last images, empties the grid.
			if (images !=null) {
				adapter.setItems(images);
			}
			break;
		// Posted by deleteListener after a confirmed delete.
		case 2:
			loadImages();
			break;
		default:
			
			break;
		}
	}
	
	/**
	 * Grid adapter whose cells are square, a third of the screen width less the spacing.
	 */
	private class ImageAdapter extends BaseAdapter{

		
		private List<ImageItem> items;
		private Context context;
		private int itemWidth;
		private int itemHeight;
		
		public ImageAdapter(Context context) {
			super();
			this.context = context;
			int[] screenSize = DisplayUtils.getScreenSize();
			int spacingSize = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_distance);
			// Integer division: a 1080 px screen with 30 px spacing gives 350 px square cells.
			int imageViewWidth = (screenSize[0]-spacingSize)/3;
			itemWidth = imageViewWidth;
			itemHeight = itemWidth;
		}

		public void setItems(List<ImageItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items != null ? items.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null list or an out-of-range position.
			return items != null ? position < items.size() ? items.get(position):null:null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// With no parent the row's own layout params are not applied, so the image size is
				// set explicitly below.
				convertView = getLayoutInflater((Bundle) null).inflate(R.layout.image_list_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
				holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
				// Every checkbox uses the fragment as its click listener; onClick tells them apart
				// by view id.
				holder.checkBox.setOnClickListener(ImageSelectFragment.this);
				ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
				params.width = itemWidth;
				params.height = itemHeight;
				holder.imageView.setLayoutParams(params);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ImageItem item = items.get(position);
			// Reset on every bind because a recycled view can move to a different position.
			holder.checkBox.setTag(position);
			if (selectedPositions.contains(position)) {
				holder.checkBox.setSelected(true);
			}else{
				holder.checkBox.setSelected(false);
			}
			holder.fileName.setText(item.imageTitle);
			if (!TextUtils.isEmpty(item.filePath)) {
				// Unlike the details screen, these thumbnails are also cached in memory.
				ImageLoader.getInstance().displayImage("file://"+item.filePath, holder.imageView,createDisplayOptions());
			}
			return convertView;
		}
		
	}
	
	static class ViewHolder{
		ImageView imageView;
		TextView fileName;
		ImageView checkBox;
	}

	private DisplayImageOptions createDisplayOptions() {
		return new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(false)
		.build();
	}
	
	public void showDeleteDialog(Context context,ArrayList<DeleteItem> list){
		new DeleteDialog(context, list, deleteListener).show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadThread != null) {
			// interrupt() only sets the thread's interrupt flag.
			loadThread.interrupt();
			loadThread = null;
		}
		if (handler != null) {
			handler.removeCallbacks(null);
		}
	}
}
