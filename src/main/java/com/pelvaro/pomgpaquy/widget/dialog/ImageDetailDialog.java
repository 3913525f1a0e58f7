/*
 * Dialog that reads facts about the first path when it is first shown: name, absolute path, byte
 * length and last-modified time come from the File, and the pixel width and height come from a
 * bounds-only bitmap decode. Only OK, which dismisses it, is wired up.
 */
package com.pelvaro.pomgpaquy.widget.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvaro.pomgpaquy.R;
import com.pelvaro.pomgpaquy.util.FormatUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows name, path, size, date and pixel size of the first image in paths.
 */
public class ImageDetailDialog extends BaseDialog {

    private Context context;
    private ArrayList<String> paths;

    public ImageDetailDialog(Context context, ArrayList<String> paths) {
        super(context);
        this.context = context;
        this.paths = paths;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_detail_layout, null);
        TextView name = (TextView) view.findViewById(R.id.dialog_name);
        TextView path = (TextView) view.findViewById(R.id.dialog_path);
        TextView size = (TextView) view.findViewById(R.id.dialog_size);
        TextView date = (TextView) view.findViewById(R.id.dialog_modi_time);
        TextView resolution = (TextView) view.findViewById(R.id.dialog_resolution);
        TextView okText = (TextView) view.findViewById(R.id.dialog_ok);

        // With a null or empty list the labels keep whatever text the layout gives them; any paths
        // after the first are ignored.
        if (paths != null && paths.size() > 0) {
            File file = new File(paths.get(0));
            // Only the bounds are decoded, not the pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds the call returns no bitmap; it only fills outWidth and
            // outHeight in options, read for the resolution line below.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            name.setText(context.getString(R.string.name_colon, file.getName()));
            path.setText(context.getString(R.string.path_colon, file.getAbsolutePath()));
            // file.length gives the size in bytes, and 0 for a path that doesn't exist;
            // FormatUtils turns it into the displayed text.
            size.setText(context.getString(R.string.size_colon, FormatUtils.formatSize(file.length())));
            date.setText(context.getString(R.string.date_colon,
                    FormatUtils.formatDate(file.lastModified())));
            // The format string takes the width first, then the height.
            resolution.setText(context.getString(R.string.resolution_colon, options.outWidth,
                    options.outHeight));
        }

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
