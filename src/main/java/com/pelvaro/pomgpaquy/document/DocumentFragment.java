/*
 * Lists documents on external storage found through the MediaStore files table and lets the user
 * select some of them to share or delete. Loading runs on a FileQueryThread, which queries and
 * then posts the list to the fragment's handler as message 1; onMessage applies it on the
 * handler's thread, replaces the list and resets the selection. Selection is kept both in each
 * DocumentInfo.selected flag and in selectedFiles, and the operation bar is meant to be visible
 * only while that set is non-empty. A confirmed delete dialog posts message 2, which drops the
 * selected entries from the list. The chosen sort order is stored in shared preferences under
 * sort_type_file_document.
 */
package com.pelvaro.pomgpaquy.document;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.base.HandlerFragment;
import com.pelvaro.pomgpaquy.document.info.DocumentInfo;
import com.pelvaro.pomgpaquy.model.DeleteItem;
import com.pelvaro.pomgpaquy.util.FileUtils;
import com.pelvaro.pomgpaquy.util.FormatUtils;
import com.pelvaro.pomgpaquy.util.ShareUtil;
import com.pelvaro.pomgpaquy.widget.dialog.DeleteDialog;
import com.pelvaro.pomgpaquy.widget.dialog.SortDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class DocumentFragment extends HandlerFragment implements OnClickListener {
    private ListView fileList;
    private FileListAdapter adapter;
    private SharedPreferences preferences;
    /**
     * Selected entries; membership follows DocumentInfo.equals. The set is cleared whenever a new
     * list arrives, after a delete, and when the bar is hidden with back.
     */
    private final CopyOnWriteArraySet<DocumentInfo> selectedFiles = new CopyOnWriteArraySet<DocumentInfo>();
    /**
     * Latest query result, null until the first message 1 arrives. The same list object is handed
     * to the adapter, so removing entries here changes what the list shows after
     * notifyDataSetChanged.
     */
    private List<DocumentInfo> allFiles = null;
    private FileQueryThread loadThread;
    /**
     * Set in bindViews so the first onResume after view creation skips a load, because setupList
     * has already started one; onResume then clears it, so each later resume reloads.
     */
    private boolean viewReady = false;
    private TextView shareButton;
    private TextView deleteButton;
    private LinearLayout operationLayout;
    private LinearLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music_layout, container, false);
        setHasOptionsMenu(true);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: on first creation, onActivityCreated loads the list, onResume finds viewReady
        // true and only resets it; after returning from another screen, viewReady is false and the
        // list is queried again with the saved sort.
        if (!viewReady && preferences != null) {
            startLoading(preferences.getInt("sort_type_file_document", 0));
        }
        viewReady = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_sort:
                if (preferences != null) {
                    showSortDialog(preferences.getInt("sort_type_file_document", 0));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSortDialog(int sortType) {
        final SortDialog dialog = new SortDialog(getActivity(), sortType, new SortDialog.SortListener() {

            @Override
            public void onSort(int type) {
                Log.d("DocumentFragment", "setSortDialog  type:" + type);
                // commit writes synchronously, so the new sort is stored before the reload starts
                // and before any later onResume reads it.
                preferences.edit().putInt("sort_type_file_document", type).commit();
                startLoading(type);
            }
        });
        dialog.show();
    }

    private void bindViews(View rootView) {
        fileList = (ListView) rootView.findViewById(R.id.music_list);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        operationLayout = (LinearLayout) rootView.findViewById(R.id.operation_layout);
        shareButton = (TextView) rootView.findViewById(R.id.operation_share);
        deleteButton = (TextView) rootView.findViewById(R.id.operation_delete);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        viewReady = true;
    }

    private void setupList() {
        if (!isAdded())
            return;
        adapter = new FileListAdapter(getActivity());
        fileList.setAdapter(adapter);
        // Preferences are created only here, which is why onResume and the sort menu check them
        // for null before use.
        preferences = getActivity().getSharedPreferences("easyclean", Context.MODE_PRIVATE);
        startLoading(preferences.getInt("sort_type_file_document", 0));

        fileList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isAdded()) return;
                if (position > 0 && !isAdded()) {
                    return;
                }

                if (adapter == null || adapter.getCount() < position) {
                    return;
                }

                // getItem returns null for a position past the end of the list, which the null
                // check below stops.
                final DocumentInfo file = (DocumentInfo) adapter.getItem(position);
                if (file == null || operationLayout == null) {
                    return;
                }

                // While the operation bar is visible, a tap toggles the row's selection instead of
                // opening the file, and deselecting the last row hides the bar again.
                if (operationLayout.getVisibility() == View.VISIBLE) {
                    toggleSelection(file);
                    adapter.notifyDataSetChanged();
                    if (selectedFiles.isEmpty()) {
                        operationLayout.setVisibility(View.GONE);
                    }
                } else {
                    File f = new File(file.path);
                    openFile(f);
                }
            }
        });

        fileList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("DocumentFragment", "setOnItemLongClickListener");
                // Returning true consumes the long press, so no click event follows it.
                return true;
            }
        });
    }

    /**
     * Each call starts a new thread. A thread that is still running is not stopped, so whichever
     * query posts its message last decides the list shown.
     */
    private void startLoading(int type) {
        loadThread = new FileQueryThread(type);
        loadThread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkbox:
                // The tag is the row's DocumentInfo, set on the checkbox in getView each time the
                // row is bound.
                DocumentInfo file = (DocumentInfo) v.getTag();
                toggleSelection(file);
                adapter.notifyDataSetChanged();
                // Bar visibility follows the set: shown when at least one entry is selected,
                // hidden when none are.
                if (selectedFiles != null && selectedFiles.size() > 0 && operationLayout != null) {
                    operationLayout.setVisibility(View.VISIBLE);
                } else if (operationLayout != null) {
                    operationLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.operation_share:
                if (selectedFiles != null) {
                    ArrayList<String> shareFiles = new ArrayList<String>();
                    for (DocumentInfo info : selectedFiles) {
                        // Entries with a null or empty path are left out of the share list.
                        if (!TextUtils.isEmpty(info.path)) {
                            shareFiles.add(info.path);
                        }
                    }
                    ShareUtil.shareFiles(getActivity(), shareFiles);
                }
                break;
            case R.id.operation_delete:
                ArrayList<DeleteItem> items = new ArrayList<DeleteItem>();
                if (selectedFiles != null) {
                    for (DocumentInfo info : selectedFiles) {
                        DeleteItem item = new DeleteItem();
                        item.path = info.path;
                        item.type = 2;
                        items.add(item);
                    }
                }
                // The delete dialog opens only when at least one entry is selected.
                if (items.size() > 0) {
                    showDeleteDialog(getActivity(), items);
                }
                break;
        }
    }

    public void showDeleteDialog(Context context, ArrayList<DeleteItem> files) {
        DeleteDialog dialog = new DeleteDialog(context, files, dialogListener);
        dialog.setMoveToRecycleBin(false);
        dialog.show();
    }

    //Delete Dialog listener
    DeleteDialog.DeleteConfirmListener dialogListener = new DeleteDialog.DeleteConfirmListener() {
        @Override
        public void onCancel() {}

        @Override
        public void onConfirm() {
            Log.d("DocumentFragment", "onDialogPositiveClick");
            // Message 2 is handled in onMessage, which removes the selected entries from the list
            // and clears the selection; no file is touched in this fragment.
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * toggle a file selected/unselected
     */
    private void toggleSelection(DocumentInfo file) {
        // Every entry in allFiles that equals the given one has its flag flipped and is added to
        // or removed from selectedFiles, keeping the flag and the set in step. Nothing happens
        // before the first list has arrived.
        if (allFiles == null || file == null)
            return;
        for (DocumentInfo info : allFiles) {
            if (info.equals(file)) {
                info.selected = !info.selected;
                if (info.selected) {
                    selectedFiles.add(info);
                } else {
                    selectedFiles.remove(info);
                }
            }
        }
    }

    /**
     * Sets every entry's flag to the given value and mirrors it in selectedFiles; hideOperationBar
     * calls it with false to clear the selection.
     */
    private void selectAll(boolean selected) {
        if (allFiles != null && allFiles.size() > 0) {
            for (DocumentInfo file : allFiles) {
                file.selected = selected;
                if (selected) {
                    selectedFiles.add(file);
                } else {
                    selectedFiles.remove(file);
                }
            }
        }
    }

    /**
     * Query the content provider for document files
     *
     * @param sortType
     * @return the documents found, or null if the fragment is not added
     */
    public List<DocumentInfo> queryFiles(int sortType) {
        // A null return means the fragment is detached, and FileQueryThread then posts nothing;
        // otherwise the list may be empty when nothing matches or the query fails.
        if (!isAdded())
            return null;
        List<DocumentInfo> documents = new ArrayList<DocumentInfo>();
        try {
            Cursor c = null;
            // Sort mapping: 0 is mime type ascending, 1 title ascending, 3 modification date
            // newest first, and any other value, 2 included, falls back to size largest first.
            // Example: the stored default 0 gives "mime_type ASC".
            String sort = "_size DESC";
            if (sortType == 1) {
                sort = MediaStore.Files.FileColumns.TITLE + " ASC";
            } else if (sortType == 0) {
                sort = "mime_type ASC";
            } else if (sortType == 3) {
                sort = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            }
            Uri baseUri = MediaStore.Files.getContentUri("external");
            // The selection limits rows to five mime types (pdf, plain text, Word, xml, html),
            // with each test in its own parentheses and joined by OR.
            String selection = "(mime_type=='application/pdf')"
                    + "OR(mime_type=='text/plain')"
                    + "OR(mime_type=='application/msword')"
                    + "OR(mime_type=='text/xml')"
                    + "OR(mime_type=='text/html')";
            c = getActivity().getContentResolver().query(baseUri, null, selection, null, sort);
            if (c != null && c.moveToFirst()) {
                do {
                    String name = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
                    String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                    // Each row becomes a DocumentInfo carrying title, path, size and modified time
                    // straight from the MediaStore columns.
                    long time = c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                    DocumentInfo info = new DocumentInfo();
                    info.title = name;
                    info.path = path;
                    info.size = size;
                    info.modifiedTime = time;
                    documents.add(info);
                } while (c.moveToNext());
            }
            if (c != null)
                c.close();
        } catch (Exception e) {
        }
        return documents;
    }

    /**
     * Shows the rows of the list given to setFiles; each row's checkbox click is routed to the
     * fragment's onClick.
     */
    class FileListAdapter extends BaseAdapter {
        private Context context;
        private List<DocumentInfo> files = null;

        public FileListAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * Stores the reference without copying, so later removals from the fragment's allFiles
         * show after the next notifyDataSetChanged.
         */
        public void setFiles(List<DocumentInfo> files) {
            this.files = files;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (files) != null ? files.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return this.files != null && position < this.files.size() ? files.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position through getItem.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder kept in its tag, so the views are looked up
            // only when a row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.fragment_document_list_item, parent, false);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.sizeView = (TextView) view.findViewById(R.id.size);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.checkBox = (ImageView) view.findViewById(R.id.checkbox);
                holder.checkBox.setOnClickListener(DocumentFragment.this);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            DocumentInfo info = files.get(position);
            if (info != null) {
                // The checkbox tag is refreshed on every bind, because a recycled row can now
                // stand for a different document.
                holder.checkBox.setTag(info);
                holder.checkBox.setSelected(info.selected);
                holder.sizeView.setText(FormatUtils.formatSize(getActivity(), info.size));
                if (!TextUtils.isEmpty(info.path)) {
                    String path = info.path;
                    // The shown name is the title plus the path's text from its last dot. Example:
                    // path /sdcard/report.pdf with title report displays report.pdf; a path with
                    // no dot shows the title alone.
                    String fileEnds = "";
                    int dotIndex = path.lastIndexOf(".");
                    if (dotIndex >= 0) {
                        fileEnds = path.substring(dotIndex);
                    }
                    holder.nameView.setText(info.title + fileEnds);
                    File file = new File(info.path);
                    // The time comes from the file on disk at bind time, not from the modifiedTime
                    // read in the query.
                    holder.timeView.setText(FormatUtils.formatDate(file.lastModified()));
                    FileUtils.loadFileIcon(holder.iconView, file, true);
                }
            }
            return view;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        if (!isAdded())
            return;
        switch (msg.what) {
            case 1:
                allFiles = (List<DocumentInfo>) msg.obj;
                // An empty or null result shows the empty layout; the adapter still gets the list,
                // and any earlier selection is reset with the bar hidden.
                if (allFiles == null || allFiles.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.setFiles(allFiles);
                }
                if (selectedFiles != null && operationLayout != null) {
                    selectedFiles.clear();
                    operationLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (allFiles != null) {
                    // removeAll matches by equals, so every entry equal to a selected one leaves
                    // the list; the empty layout then appears if nothing remains.
                    allFiles.removeAll(selectedFiles);
                }
                adapter.notifyDataSetChanged();
                if (allFiles != null && allFiles.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (selectedFiles != null && operationLayout != null) {
                    selectedFiles.clear();
                    operationLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    private class FileQueryThread extends Thread {
        private int sortType = 0;

        public FileQueryThread(int type) {
            sortType = type;
        }

        @Override
        public void run() {
            // Checked again inside queryFiles, since the fragment can detach between these two
            // calls.
            if (!isAdded())
                return;
            List<DocumentInfo> list = queryFiles(sortType);
            if (list != null) {
                Message msg = handler.obtainMessage();
                msg.obj = list;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent loader is referenced, so only it can be interrupted here.
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            loadThread = null;
        }
    }

    static class ViewHolder {
        TextView nameView;
        TextView sizeView;
        TextView timeView;//modified time
        ImageView iconView;
        ImageView checkBox;
    }

    private void openFile(File f) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Uri.fromFile gives a file: URI for the path; the extension is taken from that URI's
        // text.
        Uri uri = Uri.fromFile(f);
        // The type follows the file's extension, so a pdf or doc goes to a viewer of its kind.
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString())));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Sorry, couldn\'t find anything to open " + f.getName(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理back按键，隐藏多选条
     *
     * @return true if bar was shown
     */
    public boolean hideOperationBar() {
        // Returns true only when the bar was visible: it hides the bar, clears every selection and
        // redraws the list. DocumentActivity uses this result to decide whether the back key was
        // consumed.
        if (!isAdded()) {
            return false;
        }
        if (operationLayout != null && operationLayout.getVisibility() == View.VISIBLE) {
            operationLayout.setVisibility(View.GONE);
            selectAll(false);
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
