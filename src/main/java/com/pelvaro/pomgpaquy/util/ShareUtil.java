package com.pelvaro.pomgpaquy.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelvaro.pomgpaquy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 */
public class ShareUtil {

	private static final String TAG = "ShareUtil";

    /**
     * 分享一个文件
     * 
     * @param filePath
     *            文件路径，本地文件才可以
     */
    public static void shareFile(final Context ctx, final String filePath) {
        File file = new File(filePath);
        // Does nothing at all when the path does not exist or names a directory.
        if (file != null && file.isFile()) {
            String title = file.getName();
            String shareTitle = ctx.getString(R.string.operation_share);

            Intent intent = new Intent(Intent.ACTION_SEND);
            String value = file.getAbsolutePath();
            Log.d(TAG, "file :" + file.getAbsolutePath() + " size: "
                    + file.length());

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The text extra carries the file's absolute path, and the stream extra carries a file
            // URI for it.
            intent.putExtra(Intent.EXTRA_TEXT, value);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            if (file != null && file.isFile()) {
                String fileName = file.toString();
                String extension = fileName.substring(fileName.lastIndexOf(".") + 1,
                        fileName.length());

                if (extension.equalsIgnoreCase("pdf")) {
                    intent.setType("application/pdf");
                } else if (extension.equalsIgnoreCase("mp3")
                        || extension.equalsIgnoreCase("wma")
                        || extension.equalsIgnoreCase("m4a")
                        || extension.equalsIgnoreCase("m4p")) {
                    intent.setType("audio/*");
                } else if (extension.equalsIgnoreCase("png")
                        || extension.equalsIgnoreCase("jpg")
                        || extension.equalsIgnoreCase("jpeg")
                        || extension.equalsIgnoreCase("gif")
                        || extension.equalsIgnoreCase("tiff")) {
                    intent.setType("image/*");
                } else if (extension.equalsIgnoreCase("zip")
                        || extension.equalsIgnoreCase("gzip")
                        || extension.equalsIgnoreCase("gz")) {
                    intent.setType("text/plain");
                } else if (extension.equalsIgnoreCase("m4v")
                        || extension.equalsIgnoreCase("wmv")
                        || extension.equalsIgnoreCase("3gp")
                        || extension.equalsIgnoreCase("mp4")) {
                    intent.setType("video/*");
                } else if (extension.equalsIgnoreCase("doc")
                        || extension.equalsIgnoreCase("docx")) {
                    intent.setType("text/plain");
                } else if (extension.equalsIgnoreCase("xls")
                        || extension.equalsIgnoreCase("xlsx")) {
                    intent.setType("text/plain");
                } else if (extension.equalsIgnoreCase("ppt")
                        || extension.equalsIgnoreCase("pptx")) {
                    intent.setType("text/plain");
                } else if (extension.equalsIgnoreCase("html")) {
                    intent.setType("text/plain");
                } else if (extension.equalsIgnoreCase("xml")) {
                    intent.setType("text/plain");
                } else if (extension.equalsIgnoreCase("conf")) {
                    intent.setType("text/plain");
                } else if (extension.equalsIgnoreCase("apk")) {
                    intent.setType("*/*");
                } else if (extension.equalsIgnoreCase("jar")) {
                    intent.setType("text/plain");
                } else {
                    intent.setType("*/*");
                }
            }

            try {
                // Wrapping the intent in a chooser makes the user pick the receiving app each
                // time; a failure to start it, such as no matching activity, is only printed.
                ctx.startActivity(Intent.createChooser(intent, shareTitle));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享文件列表
     */
    public static void shareFiles(final Context ctx, final List<String> pathList) {

        // pathList must be non-null, and its full size, including entries skipped below, is
        // formatted into the title.
        String shareTitle = ctx.getString(R.string.share_type, pathList.size());
        String value = ctx.getString(R.string.share_files_contents);

        Log.d(TAG, "shareFiles:" + pathList.size());

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);

        ArrayList<Uri> files = new ArrayList<Uri>();
        for (String path : pathList) {
            File file = new File(path);
            // Entries that are not regular files are left out of the stream list and only logged.
            if (file != null && file.isFile()) {
                files.add(Uri.fromFile(file));
                // Appends each shared file's name to the body; for example, two files give the
                // base text plus " name: a.jpg name: b.png".
                value += (" name: " + file.getName());
            } else {
                Log.d(TAG, "tempFile");
            }
        }

        intent.putExtra(Intent.EXTRA_TEXT, value);
        // An empty or fully skipped list still opens the chooser, with an empty stream list.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        intent.setType("*/*");

        try {
            ctx.startActivity(Intent.createChooser(intent, shareTitle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
