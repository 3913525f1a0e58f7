package com.pelvaro.filemanager.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * File helpers of the file browser: type icons, MD5, permissions and counts.
 */
public class FileUtils {

    /**
     * Shows the icon of the file's type. With thumbnail true the image loader shows it too, an
     * image file as its own picture; going through the loader for every row keeps a late picture
     * from landing on a reused row.
     */
    public static void setFileIcon(ImageView imageView, File file, boolean thumbnail) {
        int icon;
        boolean image = false;
        String ext = getExtension(file.getName());
        if (file.isDirectory()) {
            icon = R.drawable.file_icon_folder;
        } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
                || ext.equals("bmp") || ext.equals("webp") || ext.equals("tiff")) {
            icon = R.drawable.file_icon_image;
            image = true;
        } else if (ext.equals("mp3") || ext.equals("m4a") || ext.equals("wav") || ext.equals("ogg")
                || ext.equals("wma") || ext.equals("flac") || ext.equals("amr")) {
            icon = R.drawable.file_icon_audio;
        } else if (ext.equals("mp4") || ext.equals("m4v") || ext.equals("3gp") || ext.equals("wmv")
                || ext.equals("avi") || ext.equals("mkv")) {
            icon = R.drawable.file_icon_video;
        } else if (ext.equals("apk")) {
            icon = R.drawable.file_icon_apk;
        } else if (ext.equals("zip") || ext.equals("rar") || ext.equals("gz") || ext.equals("tar")
                || ext.equals("7z")) {
            icon = R.drawable.file_icon_zip;
        } else if (ext.equals("txt") || ext.equals("pdf") || ext.equals("doc") || ext.equals("docx")
                || ext.equals("xml") || ext.equals("html") || ext.equals("xls")
                || ext.equals("xlsx") || ext.equals("ppt") || ext.equals("pptx")) {
            icon = R.drawable.file_icon_text;
        } else {
            icon = R.drawable.file_icon_other;
        }
        imageView.setImageResource(icon);
        if (thumbnail) {
            ImageLoader.getInstance().displayImage(image ? "file://" + file.getAbsolutePath() : "drawable://" + icon, imageView);
        }
    }

    /**
     * Lower-case hex MD5 of the file's content, or "" when it can't be read (e.g. a folder).
     */
    public static String getMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Permissions of this app on the file, as ls shows them: e.g. "drwx" for a folder, "-rw-" for
     * a file that can be read and written.
     */
    public static String getPermissions(File file) {
        return (file.isDirectory() ? "d" : "-")
                + (file.canRead() ? "r" : "-")
                + (file.canWrite() ? "w" : "-")
                + (file.canExecute() ? "x" : "-");
    }

    /**
     * For the given paths returns {files, folders, bytes} as strings: how many of them are files,
     * how many folders, and their total size with everything inside the folders.
     */
    public static String[] countFiles(ArrayList<String> paths) {
        int files = 0;
        int folders = 0;
        long bytes = 0;
        for (String path : paths) {
            File file = new File(path);
            if (file.isDirectory()) {
                folders++;
            } else {
                files++;
            }
            bytes += sizeOf(file);
        }
        return new String[]{String.valueOf(files), String.valueOf(folders), String.valueOf(bytes)};
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ENGLISH) : "";
    }
}
