package com.pelvaro.pomgpaquy.widget.dialog;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.databases.media.store.MediaFileStore;
import com.pelvaro.pomgpaquy.databases.recycle.RecycleDao;
import com.pelvaro.pomgpaquy.model.DeleteItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks before deleting the items. On OK the items are deleted here, then the listener's onConfirm
 * runs: by default each file is moved to the recycle bin and recorded there with its type; with
 * setMoveToRecycleBin(false) they are deleted outright. The media-store row of each deleted file is
 * removed.
 */
public class DeleteDialog extends BaseDialog {

    /**
     * The user's answer. onConfirm runs after the items are deleted.
     */
    public interface DeleteConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private Context context;
    private ArrayList<DeleteItem> items;
    private DeleteConfirmListener listener;
    // true moves the files to the recycle bin, false deletes them outright
    private boolean moveToRecycleBin = true;

    public DeleteDialog(Context context, ArrayList<DeleteItem> items, DeleteConfirmListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setMoveToRecycleBin(boolean moveToRecycleBin) {
        this.moveToRecycleBin = moveToRecycleBin;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_layout, null);
        TextView content = (TextView) view.findViewById(R.id.confirm_content);
        TextView okText = (TextView) view.findViewById(R.id.dialog_ok);
        TextView cancelText = (TextView) view.findViewById(R.id.dialog_cancel);

        content.setText(context.getString(R.string.tip_delete, items.size()));

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItems();
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return view;
    }

    private void deleteItems() {
        for (DeleteItem item : items) {
            File file = new File(item.path);
            boolean deleted;
            if (moveToRecycleBin) {
                deleted = MediaFileStore.put(context, item.path);
                if (deleted) {
                    RecycleDao.add(context, file.getParent(), file.getName(), item.type, item.uri,
                            System.currentTimeMillis());
                }
            } else {
                deleted = file.delete();
            }
            if (deleted) {
                context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                        "_data=?", new String[]{item.path});
            }
        }
    }
}
