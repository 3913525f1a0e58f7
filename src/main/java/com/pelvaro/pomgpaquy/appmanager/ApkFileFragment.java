/*
 * Lists the APK files returned by a media-store query for ".apk", split into an installed group
 * and a not-installed group, with a pinned section header that slides up as the next header
 * scrolls into it. A background ScanThread fills installedApks and notInstalledApks and then posts
 * message 1. On that message onMessage builds totalApkList, putting a header row before each
 * non-empty group, and hands it to the adapter. Row checkboxes and the batch box keep each
 * ApkInfo.selected flag in step with selectedItems, which the install and delete buttons act on.
 * Installing sets installRequested so onResume rescans, and deleting removes the files and rescans
 * at once.
 */
package com.pelvaro.pomgpaquy.appmanager;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.appmanager.apk.ApkInfo;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.util.FileUtils;
import com.pelvaro.pomgpaquy.util.FormatUtils;
import com.pelvaro.pomgpaquy.widget.dialog.BaseDialog;
import com.pelvaro.pomgpaquy.widget.material.MaterialRippleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ApkFileFragment extends HandlerFragment implements OnClickListener{
	private static final String[] MEDIA_COLUMNS = { "_id", "_data", "_size", "title", "media_type" };
	private ListView listView;
	private ApkListAdapter adapter;
	private FrameLayout emptyLayout;
	private ImageView batchCheckBox;
	private MaterialRippleButton installAllButton;
	private MaterialRippleButton deleteAllButton;
	private FrameLayout listSectionLayout;
	private TextView listSectionText;
	private ScanThread scanThread;
	/**
	 * Holds only apk rows, never header rows. The copy-on-write set lets the install and delete
	 * loops walk a snapshot while entries are added or removed. The same set also serves as the
	 * lock for those loops.
	 */
	private final CopyOnWriteArraySet<ApkInfo> selectedItems = new CopyOnWriteArraySet<ApkInfo>();
	private List<ApkInfo> pendingInstalls = new ArrayList<ApkInfo>();
	/**
	 * These three lists are recreated by every loadApks call. ScanThread fills the first two,
	 * message 1 merges them into totalApkList, and the adapter then keeps totalApkList by
	 * reference.
	 */
	private List<ApkInfo> installedApks = null ;
	private List<ApkInfo> notInstalledApks = null;
	private List<ApkInfo> totalApkList = null;
	/**
	 * Set when installs are started and consumed by onResume, so the list is rebuilt once the
	 * fragment returns to the foreground.
	 */
	private boolean installRequested = false;
	private HashMap<String,String> stringCache = new HashMap<String,String>();
	protected ApkManager apkManager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate( R.layout.fragment_manager_apks, container, false);
		initViews( contentView );
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// onActivityCreated runs after onCreateView, so listView already exists when initAdapter
		// attaches the adapter.
		super.onActivityCreated(savedInstanceState);
		if( apkManager == null ){
			apkManager = ApkManager.getInstance( getActivity() );
		}
		initAdapter();
	}


	private void initViews( View contentView ){
		listView = (ListView) contentView.findViewById( R.id.listview );
		emptyLayout = (FrameLayout) contentView.findViewById( R.id.empty_layout );
		listSectionLayout = (FrameLayout)  contentView.findViewById( R.id.list_section_layout );
		listSectionText = (TextView) listSectionLayout.findViewById( R.id.list_section );

		
		batchCheckBox = (ImageView) contentView.findViewById( R.id.batch_check );
		batchCheckBox.setOnClickListener( this );
		
		installAllButton = (MaterialRippleButton) contentView.findViewById( R.id.install_all );
		installAllButton.setOnClickListener( this );
		deleteAllButton = (MaterialRippleButton) contentView.findViewById( R.id.delete_all );
		deleteAllButton.setOnClickListener( this );
		
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
		
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Nothing is pinned until the adapter has rows, which happens only after the first
				// message 1.
				if( totalItemCount != 0) 
				{
					// The pinned text is taken from the nearest header at or above the first
					// visible row.
					ApkInfo item = findSectionHeaderAt(firstVisibleItem);
					if( item != null ) {
						listSectionText.setText( item.label );
						// The returned offset is relative to the first visible row, which matches
						// the child index that getChildAt expects.
						int	nextOffset = findNextSectionOffset( firstVisibleItem , visibleItemCount);
						if( nextOffset >= 0 ){
							View nextSection = listView.getChildAt( nextOffset );
							if( nextSection != null ){
								int containLayoutHeight = listSectionLayout.getHeight();
								int nextSectionTop = nextSection.getTop();
								Log.d("ApkFileFragment", "onScroll  containLayoutHeight: " + containLayoutHeight + " nextSectionTop: " + nextSectionTop + "  nextHeight : " + nextSection.getHeight());
								// push the pinned section header up when the next section reaches it
								if (nextSectionTop < containLayoutHeight) {
									// For example, with a pinned layout 40 px high and the next
									// header's top at 25, the translation is 25 - 40 = -15, so the
									// pinned header slides up by 15 px.
									ViewHelper.setTranslationY( listSectionLayout, nextSectionTop - containLayoutHeight);
								} else {
									ViewHelper.setTranslationY( listSectionLayout , 0.0F);
								}
							}
						}
					}
				}
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if( installRequested ){
			// The flag is cleared before rescanning, so one install request gives only one reload.
			installRequested = false;
			loadApks();
		}
	}
	
	/**
	 * Walks backwards from firstVisibleItem to row 0 and stops at the first header. If no header
	 * is found, the result is whatever getItem(0) returned, and a negative index gives null.
	 * Because totalApkList starts with a header whenever it is non-empty, row 0 is normally a
	 * header.
	 */
	private ApkInfo findSectionHeaderAt(int firstVisibleItem) {  
		ApkInfo header = null;
	    if (firstVisibleItem >= 0) {  
	        for (int i = firstVisibleItem; i >= 0; i--) {  
	            header = (ApkInfo) adapter.getItem(i); 
	            if(header != null && header.sectionHeader ){
	            	break; 
	            }
	        }  
	    }  
	    return header;
	}  
	
	/**
	 * Searches visible offsets 1 to visibleCount - 1 for a header row and returns the first match.
	 * For example, with first visible row 5 and headers at rows 0 and 8, the result is 3.
	 */
	private int findNextSectionOffset(int firstVisibleItem , int visibleCount ) {  
	    if (firstVisibleItem >= 0) {  
	        for (int i = 1; i < visibleCount; i++) {  
	            // getItem returns null past the end of the list, so firstVisibleItem + i may run beyond the
	            // items.
	            ApkInfo header = (ApkInfo)  adapter.getItem(firstVisibleItem + i); 
	            if(header != null && header.sectionHeader ){
	            	return i;
	            }
	        }  
	    }  
	    // With no header in view, the last visible child is used instead, so its top is compared
	    // against the pinned height in the same way.
	    return visibleCount - 1;
	}  
	
	private void initAdapter(){
		// The adapter starts with no items and shows rows only once message 1 passes it a list.
		adapter = new ApkListAdapter(getActivity());
		listView.setAdapter(adapter);
		Log.d("ApkFileFragment", "init data");
		loadApks();
	}
	
	/**
	 * Fresh lists are made before the thread starts. The adapter keeps showing the previous list
	 * until message 1 calls setItems with the new one.
	 */
	private void loadApks() {
		installedApks = new ArrayList<ApkInfo>();
		notInstalledApks = new ArrayList<ApkInfo>();
		totalApkList = new ArrayList<ApkInfo>();
		// The selection is emptied and the batch box unticked, because the scan produces new
		// ApkInfo objects.
		selectedItems.clear();
		if(batchCheckBox !=  null ){
			batchCheckBox.setSelected(false);
		}
		scanThread = new ScanThread();
		scanThread.start();
	}

	  @Override
	  public void onClick(View v) {
	    switch (v.getId())
	    {
	    // Each row checkbox carries its ApkInfo as a tag, set in getView on every bind.
	    case R.id.app_cbcheck:
	    	toggleSelection((ApkInfo)v.getTag());
	    	adapter.notifyDataSetChanged();
	    	
	      break;
	    case R.id.batch_check:
	    	// The box is flipped first so that selectAll reads the new state.
	    	batchCheckBox.setSelected(!batchCheckBox.isSelected());
	    	selectAll( batchCheckBox.isSelected() );
	    	adapter.notifyDataSetChanged();
	      break;
	    	case R.id.install_all:
	    		installSelected();
	    		break;
	    	case R.id.delete_all:
	    		deleteSelected();
	    		break;
	    }
	  }
	  
	  private void deleteSelected() {
		  // With nothing selected the dialog is not shown.
		  if (selectedItems == null || selectedItems.size() == 0) {
		      return;
		    }
		  showDeleteDialog(getActivity());
		  
	}

	private void installSelected() {
			// This uses the same lock as the delete dialog's loop. Entries with an empty or null
			// label are skipped, and each remaining file is handed to ApkManager.install.
			synchronized (selectedItems){
				installRequested = true;
			    for (ApkInfo apk : selectedItems) {
			      if(apk != null && apk.label != null && apk.label.length() > 0){
			    	  pendingInstalls.add(apk);
			    	  ApkManager.getInstance( getActivity() ).install( new File(apk.filePath));
			      }
			    }
			}

	}

	/**
	 * Flips only the entries equal to the given one. It then rechecks every row, so the batch box
	 * shows selected only when all apk rows (headers aside) are selected.
	 */
	private void toggleSelection(ApkInfo apkInfo)
	  {
	    if (apkInfo != null) {
	    	boolean isAllSelected = true;
	    	for(ApkInfo app : totalApkList){
	    		if(app.equals(apkInfo) ){
	    			app.selected = !app.selected;
	    			if(app.selected){
						selectedItems.add(app);
	    			}else {
	    				selectedItems.remove(app);
					}
				}
	
	    		if(! app.sectionHeader && ! app.selected){
	    			isAllSelected = false;
				}
	    	}
	    	
	    	if(batchCheckBox !=  null ){
				batchCheckBox.setSelected(isAllSelected);
			}
	    	
	    }
	  }
	  
	  /**
	   * Uses the same all-selected test as toggleSelection without changing any flag. With no apk
	   * rows the loop leaves the result true.
	   */
	  private void updateBatchCheck(){
		  boolean isAllSelected = true;
	    	for(ApkInfo app : totalApkList){
	    		if(! app.sectionHeader && ! app.selected){
	    			isAllSelected = false;
				}
	    	}
	    	
	    	if(batchCheckBox !=  null ){
				batchCheckBox.setSelected(isAllSelected);
			}
	  }

	  /**
	   * Sets every row's flag, header rows included; selectedItems takes the apk rows only.
	   */
	  private void selectAll(boolean flag)
	  {
		  for(ApkInfo app: totalApkList){
			  app.selected = flag;
			  if(flag && !app.sectionHeader){
				  selectedItems.add(app);
			  }else {
				  selectedItems.remove(app);
			  }
		  }
	  }
	  
	  private void loadIcon( String imageUri , ImageView imageView){
			// Skips loading once the fragment is detached, because the adapter may still bind rows
			// after that.
			if (isAdded()) {
				ImageLoader.getInstance().displayImage( imageUri, imageView);
			}		  
	  }

	@Override
	protected void onMessage(Message msg) {
		// Messages can arrive after the fragment is detached, and getString needs an attached
		// fragment.
		if( !isAdded() ) return;
		switch( msg.what ){
		case 0:
			// Adds one apk to its group only. It appears in the list after the next message 1
			// merges the groups.
			ApkInfo apk = (ApkInfo) msg.obj;
			// status 1 and 2 count as installed, 0 and 3 as not installed
			if(apk.updateStatus == 1 || apk.updateStatus == 2){
				installedApks.add( apk );
			} else if( apk.updateStatus == 0 
					|| apk.updateStatus == 3){
				notInstalledApks.add( apk );
			}
			break;
		case 1:
			// The order is installed header, installed apks, not-installed header, not-installed
			// apks. For example, 3 installed and 2 not installed give 7 rows with headers at rows
			// 0 and 4.
			if( installedApks != null && installedApks.size() > 0 ){
				ApkInfo sectionInfo = new ApkInfo();
				sectionInfo.label = getString( R.string.already_installed ) + "( " + installedApks.size() + " )";
				sectionInfo.sectionHeader = true;
				totalApkList.add( sectionInfo);
				totalApkList.addAll(installedApks);
			}
			
			if( notInstalledApks != null && notInstalledApks.size() > 0 ){
				ApkInfo sectionInfo = new ApkInfo();
				sectionInfo.label = getString( R.string.not_installed ) + " (" + String.valueOf( notInstalledApks.size() ) + ")";
				sectionInfo.sectionHeader = true;
				totalApkList.add( sectionInfo);
				totalApkList.addAll(notInstalledApks);
			}
			
			// The list is non-empty only if at least one group was non-empty.
			if (totalApkList != null && totalApkList.size() > 0) {
				emptyLayout.setVisibility(View.GONE);
				Log.d("ApkFileFragment", "apk cursor: totalApkList:" + totalApkList.size());
				adapter.setItems(totalApkList);
				updateBatchCheck();
			} else {
				batchCheckBox.setSelected(false);
				Log.d("ApkFileFragment", " totalApkList is empyt");
				emptyLayout.setVisibility(View.VISIBLE);
			}
			break;	
		case 2:
			// Removes one entry by equals from both the rows and the selection. Since the adapter
			// shares totalApkList, notifyDataSetChanged is enough to redraw.
			ApkInfo refreshApk = (ApkInfo) msg.obj;
			if( totalApkList != null ){
				totalApkList.remove(refreshApk);
				selectedItems.remove(refreshApk);
				updateBatchCheck();
			    Log.d("dev", "mSelectedItems MESSAGE_REFRESH " + refreshApk.packageName);
				adapter.notifyDataSetChanged();
			}

			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if( scanThread != null ){
			scanThread.interrupt();
		}
		// Pending scan or refresh messages are dropped so onMessage does not run for them after
		// destroy.
		if(handler != null ){
			handler.removeMessages( 0 );
			handler.removeMessages( 1 );
			handler.removeMessages( 2 );
		}
	}
	
	/**
	 * Runs the file query off the UI thread and builds an ApkInfo for each file that still exists
	 * on disk and has a non-empty label. Each entry is sorted by updateStatus into one of the two
	 * groups. Statuses other than 0 to 3 are dropped.
	 */
	private class  ScanThread extends Thread{
		@Override
		public void run() {
			if (isAdded()) {
				Cursor cursor = FileUtils.queryFiles( getActivity() , ".apk");
				if (null != cursor) {
					try {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							do {
								final String filePath = cursor.getString(cursor.getColumnIndexOrThrow( MediaStore.Files.FileColumns.DATA ));
								final File apkFile = new File(filePath);
								if( apkFile != null && apkFile.exists() ){
									final ApkInfo item = new ApkInfo(getActivity(), apkFile );
									if( item != null && !TextUtils.isEmpty( item.label )){
										if(item.updateStatus == 1 || item.updateStatus == 2){
											installedApks.add( item);
										}else if(item.updateStatus == 0 
												|| item.updateStatus == 3){
											notInstalledApks.add( item);
										}
									}
								}
							} while (cursor.moveToNext());

						}
					} catch (Exception e) {
					} finally {
						// The cursor is closed whether or not the loop completes.
						cursor.close();
					}
				}
				// Sent whenever the fragment was added at the start of the scan, even with a null
				// cursor. That way onMessage still shows either the rows or the empty layout.
				handler.sendEmptyMessage( 1 );
			}
		}
	}

	
    private class ApkListAdapter extends BaseAdapter {
        Context context;
        /**
         * This is the same list object as totalApkList after setItems, so changes made to that
         * list show up on the next notifyDataSetChanged.
         */
        private List<ApkInfo> items;
        public ApkListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }
        
        public void setItems( List<ApkInfo> list ){
        	items = list;
        	notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
             // Returns null past the end rather than throwing, which findNextSectionOffset relies
             // on when firstVisibleItem + i runs beyond the rows.
             return  ( items != null && items.size() > position ) ? items.get( position ) : null ;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, since rows have no stable key.
            return position;
        }
        
        @Override
        public int getItemViewType(int position) {
        	// A sectionHeader row is a section header and uses view type 1; all other
        	// rows are APK entries with type 0. The count must stay 2 so recycled views only come
        	// back with the holder type that was set as their tag.
        	return items.get( position ).sectionHeader ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
        	return 2;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row type chooses both the layout and the holder class, so a recycled view's tag
			// always matches the holder cast below.
			int type = getItemViewType(position);
			SectionViewHolder sectionHolder = null;
			ItemViewHolder itemHolder = null;
			if (convertView == null) {
				switch (type) {
				case 1:
					sectionHolder = new SectionViewHolder();
					convertView = getLayoutInflater((Bundle) null).inflate( R.layout.fragment_appmanager_applist_section,  null);
					sectionHolder.sectionTitle = ( TextView) convertView.findViewById(R.id.list_section);
					convertView.setTag(sectionHolder);
					break;
				case 0:
				default:
					itemHolder = new ItemViewHolder();
					convertView = getLayoutInflater((Bundle) null).inflate( R.layout.fragment_manager_apklist_item, null);
					itemHolder.title = ( TextView) convertView.findViewById( R.id.app_title);
					itemHolder.version = ( TextView) convertView.findViewById( R.id.app_version);
					itemHolder.size = ( TextView) convertView.findViewById( R.id.app_size);
					itemHolder.newVersion = ( TextView) convertView.findViewById( R.id.app_new_version);
					itemHolder.icon = ( ImageView) convertView.findViewById( R.id.app_icon);
					itemHolder.checkBox = ( ImageView) convertView.findViewById(R.id.app_cbcheck);
					// The listener is attached once when the row view is created. Which apk a
					// click refers to comes from the tag, which is refreshed on every bind.
					itemHolder.checkBox.setOnClickListener(ApkFileFragment.this);
					convertView.setTag(itemHolder);
					break;
				}
			} else {
				switch (type) {
				case 1:
					sectionHolder = (SectionViewHolder) convertView.getTag();
					break;
				case 0:
				default:
					itemHolder = (ItemViewHolder) convertView.getTag();
					break;
				}
			}
			ApkInfo apkInfo = items.get( position );
			String title = apkInfo.label;
			String versionName = apkInfo.versionName;
			String size = FormatUtils.formatFileSize( context, apkInfo.fileSize );

	        switch (type) {
	        case 1:
	        	if (sectionHolder != null ) {
	        		sectionHolder.sectionTitle.setText(title);
				}
				break;
	        case 0:
	        default:
				if (itemHolder != null) {
					// status 2 means a newer version is available
					if (apkInfo.updateStatus == 2) {
						itemHolder.newVersion.setVisibility(View.VISIBLE);
					} else {
						itemHolder.newVersion.setVisibility(View.GONE);
					}
					// The tag must be reset on each bind, because a recycled row view otherwise
					// still points at the apk it showed before.
					itemHolder.checkBox.setTag(apkInfo);
					itemHolder.checkBox.setSelected( apkInfo.selected );
					itemHolder.title.setText(title);
					// Fills the version_colon format string with the apk's versionName.
					itemHolder.version.setText( getString( R.string.version_colon, versionName));
					itemHolder.size.setText(size);
					// The icon is requested through a URI built from the file path, and the
					// request is skipped if the fragment is detached.
					loadIcon( "apk://" + apkInfo.filePath , itemHolder.icon);
				}
				break;
	                
	        }
	        return convertView;
        }
    }

    static class SectionViewHolder {
        TextView sectionTitle;
    }
    static class ItemViewHolder {
        TextView title;
        TextView version;
        TextView size;
        TextView newVersion;
        ImageView icon;
        ImageView checkBox;
    }
    
    /**
     * The dialog is modal over the current selection, and the confirm button does the actual
     * deletion.
     */
    public void showDeleteDialog(Context context){
		new DeleteDialog( context ).show();
	}
	  
	public class DeleteDialog extends BaseDialog {
		private Context context;

		public DeleteDialog(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected View createView() {
			// The dialog reads and changes the fragment's selectedItems and totalApkList directly,
			// because it is an inner class.
			ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_simple_app, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView deleteButton = (TextView) view.findViewById(R.id.dialog_delete);
			TextView cancelButton = (TextView) view.findViewById(R.id.dialog_cancel);
			TextView content = (TextView) view.findViewById(R.id.confirm_content);
			// The count in the message is the selection size at the moment the dialog is built.
			content.setText(getString(R.string.tip_delete,selectedItems.size()));
			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each selected file is deleted, and only those deleted successfully are
					// removed from totalApkList. loadApks then rescans regardless of the results,
					// clearing the selection and rebuilding every list before the dialog closes.
					if(selectedItems != null && selectedItems.size() > 0 ){
						synchronized (selectedItems) {
							for (ApkInfo app : selectedItems) {
								if (app != null) {
									if (FileUtils.deleteFile( app.filePath )) {
										totalApkList.remove(app);
									}
								}
							}
							loadApks();
							dismiss();
						}
					}
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancelling closes the dialog and leaves the selection and files as they
					// were.
					dismiss();
				}
			});
			return view;
		}
	}
}
