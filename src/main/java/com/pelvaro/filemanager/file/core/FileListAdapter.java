/*
 * Runs the browser's list, its selection and a pending copy or move around one listing of names,
 * not paths, in the folder FileManager has open. The inner ItemAdapter draws each row from that
 * listing, and each row's toggle adds or removes a full path in selectedFiles. startTransfer moves
 * the selection into pendingFiles, and pasteTo later copies or moves them, clears them and
 * relists. refresh and setFileList redraw only after setItemAdapter has been called; without it
 * those steps are skipped. showBar casts the context to Activity, so the context must be one.
 */
package com.pelvaro.filemanager.file.core;

import android.app.Activity;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvaro.filemanager.R;
import com.pelvaro.filemanager.util.FileUtils;
import com.pelvaro.pomgpaquy.util.FormatUtils;
import com.pelvaro.pomgpaquy.util.ShareUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Runs the file browser's list: the rows shown, the selection with its bar (share, delete, copy,
 * move), and the copy or move waiting for a paste with its bar (operation_copy_layout). As a
 * click listener it handles the selection bar's delete and share buttons.
 */
public class FileListAdapter implements View.OnClickListener {

    private final Context context;

    private final FileManager fileManager;

    /**
     * Starts as the same list object FileManager fills, and enterDir returns that object too. So
     * setFileList usually hands back the very list already held.
     */
    private ArrayList<String> fileList;

    private ItemAdapter itemAdapter;

    private boolean selectable = false;

    /**
     * Full paths of the selected rows.
     */
    private final ArrayList<String> selectedFiles = new ArrayList<>();

    /**
     * Full paths copied or moved by startTransfer, waiting for pasteTo.
     */
    private final ArrayList<String> pendingFiles = new ArrayList<>();

    /**
     * True when the pending files are moved rather than copied; cancelTransfer sets it back to
     * false.
     */
    private boolean pendingMove = false;

    public FileListAdapter(Context context, FileManager fileManager) {
        this.context = context;
        this.fileManager = fileManager;
        this.fileList = fileManager.getFileList();
    }

    /**
     * When true each row shows its select toggle.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setItemAdapter(ItemAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
    }

    public void setFileList(ArrayList<String> fileList) {
        this.fileList = fileList;
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    public String getFileName(int position) {
        return fileList.get(position);
    }

    public ArrayList<String> getSelectedFiles() {
        return selectedFiles;
    }

    public boolean isSelecting() {
        // Selecting means at least one path is held; selectable only decides whether the toggles
        // are visible.
        return !selectedFiles.isEmpty();
    }

    public boolean hasPendingOperation() {
        return !pendingFiles.isEmpty();
    }

    public void clearSelection() {
        selectedFiles.clear();
        showBar(R.id.hidden_layout, false);
    }

    /**
     * Lists the current folder again and leaves selection, since a selected path may be gone.
     */
    public void refresh() {
        if (itemAdapter != null) {
            // false skips the redraw here, because setFileList below already notifies the list.
            itemAdapter.exitSelection(false);
        }
        // Entering the current folder by its full path reads it again with the present hidden and
        // sort settings.
        setFileList(fileManager.enterDir(fileManager.getCurrentDir(), true));
    }

    /**
     * Keeps the selection for a paste into another folder (moved when isMove, else copied),
     * leaves selection and shows the paste bar.
     */
    public void startTransfer(boolean isMove) {
        pendingFiles.clear();
        // The paths are copied before exitSelection clears selectedFiles, so the paste still has
        // them afterwards.
        pendingFiles.addAll(selectedFiles);
        pendingMove = isMove;
        if (itemAdapter != null) {
            itemAdapter.exitSelection(true);
        }
        showBar(R.id.operation_copy_layout, true);
    }

    /**
     * Copies or moves the waiting files into dir, folders with all they hold, then hides the paste
     * bar and lists the folder again. A folder is never put inside itself.
     */
    public void pasteTo(String dir) {
        File target = new File(dir);
        for (String path : pendingFiles) {
            File source = new File(path);
            File dest = new File(target, source.getName());
            // Skips pasting an entry onto itself or into its own subtree. Pasting /a/x into /a
            // gives dest /a/x, equal to the source. Pasting folder /a/b into /a/b gives /a/b/b,
            // which starts with "/a/b/". The trailing "/" keeps /a/bc from counting as inside
            // /a/b.
            if (dest.getAbsolutePath().equals(source.getAbsolutePath())
                    || dest.getAbsolutePath().startsWith(source.getAbsolutePath() + "/")) {
                continue;
            }
            try {
                // A move tries a rename first; when the rename fails it falls back to copy then
                // delete. If copy throws, the delete is never reached and the source stays.
                if (!pendingMove || !source.renameTo(dest)) {
                    copy(source, dest);
                    if (pendingMove) {
                        delete(source);
                    }
                }
            } catch (IOException e) {
                // A failure on one entry is only logged, and the loop goes on with the next one.
                e.printStackTrace();
            }
        }
        // This hides the paste bar and empties the pending list before the folder is listed again.
        cancelTransfer(true);
        refresh();
    }

    /**
     * Drops the waiting copy or move; hides the paste bar too when hideBar is true.
     */
    public void cancelTransfer(boolean hideBar) {
        pendingFiles.clear();
        pendingMove = false;
        if (hideBar) {
            showBar(R.id.operation_copy_layout, false);
        }
    }

    /**
     * Extracts the zip file name of the current folder into targetDir, then lists the folder
     * again.
     */
    public void extractZip(String name, String targetDir) {
        File target = new File(targetDir);
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(
                    new File(fileManager.getCurrentDir(), name)));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are resolved against targetDir, so a name with folders lands in
                // those subfolders.
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Creates the parent for file entries whose folder entry comes later or is
                    // absent.
                    out.getParentFile().mkdirs();
                    // Reading stops at -1, which is the end of the current entry. Only the output
                    // file is closed here, so the zip stream stays open for the next entry.
                    writeStream(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        // This runs even after a failed extraction, so whatever was written is shown.
        refresh();
    }

    /**
     * The selection bar's delete and share buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.hidden_delete:
            for (String path : selectedFiles) {
                delete(new File(path));
            }
            // refresh also leaves selection, since the deleted paths are gone.
            refresh();
            break;
        case R.id.hidden_share:
            // One path and several paths use different share calls; an empty selection shares
            // nothing.
            if (selectedFiles.size() == 1) {
                ShareUtil.shareFile(context, selectedFiles.get(0));
            } else if (selectedFiles.size() > 1) {
                ShareUtil.shareFiles(context, new ArrayList<>(selectedFiles));
            }
            break;
        default:
            break;
        }
    }

    private void showBar(int id, boolean show) {
        // A bar missing from the layout is simply ignored.
        View bar = ((Activity) context).findViewById(id);
        if (bar != null) {
            bar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private static void copy(File source, File dest) throws IOException {
        if (source.isDirectory()) {
            dest.mkdirs();
            String[] children = source.list();
            // list returns null when the folder can't be read; the folder is then made without any
            // of its content.
            if (children != null) {
                for (String child : children) {
                    copy(new File(source, child), new File(dest, child));
                }
            }
        } else {
            InputStream in = new FileInputStream(source);
            try {
                writeStream(in, dest);
            } finally {
                // The input is closed even if writing fails, and the IOException still propagates.
                close(in);
            }
        }
    }

    private static void writeStream(InputStream in, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            close(out);
        }
    }

    private static void delete(File file) {
        // listFiles is null for a plain file, which ends the recursion. Children go first because
        // File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Swallows close failures, so cleanup in a finally block never replaces the exception being
     * thrown.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The list adapter over the listing: icon, name, info and select toggle of each entry.
     */
    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileList != null ? fileList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across listings.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new row is inflated and gets a holder; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.file_list_item_layout,
                        parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.file_item_icon);
                holder.name = (TextView) convertView.findViewById(R.id.file_item_name);
                holder.info = (TextView) convertView.findViewById(R.id.file_item_info);
                holder.select = (ImageView) convertView.findViewById(R.id.file_item_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows store names, so each one is resolved against the folder FileManager has open
            // now.
            final File file = new File(fileManager.getCurrentDir(), fileList.get(position));
            FileUtils.setFileIcon(holder.icon, file, true);
            holder.name.setText(file.getName());
            // Folders show only their time; files show size and time, e.g. "1.2 MB  " followed by
            // the time.
            if (file.isDirectory()) {
                holder.info.setText(FormatUtils.formatTime(file.lastModified()));
            } else {
                holder.info.setText(Formatter.formatFileSize(context, file.length()) + "  "
                        + FormatUtils.formatTime(file.lastModified()));
            }

            // Visibility and state are set on every bind, because a recycled row may still carry
            // another row's state.
            holder.select.setVisibility(selectable ? View.VISIBLE : View.GONE);
            holder.select.setSelected(selectedFiles.contains(file.getAbsolutePath()));
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = file.getAbsolutePath();
                    // remove returns false when the path was absent, so one tap either unselects
                    // or selects.
                    if (!selectedFiles.remove(path)) {
                        selectedFiles.add(path);
                    }
                    v.setSelected(selectedFiles.contains(path));
                    // The selection bar stays visible while any path is selected.
                    showBar(R.id.hidden_layout, isSelecting());
                }
            });
            return convertView;
        }

        /**
         * Clears the selection and hides the selection bar; redraws the rows when refresh is
         * true.
         */
        public void exitSelection(boolean refresh) {
            clearSelection();
            if (refresh) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Row views are looked up once and kept in the row's tag.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView info;
        ImageView select;
    }
}
