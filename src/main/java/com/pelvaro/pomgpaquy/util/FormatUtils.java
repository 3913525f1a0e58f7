package com.pelvaro.pomgpaquy.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    /**
     * Human-readable size in base 1024: bytes below 1024 as "N B", larger sizes with two decimals
     * in KB, MB or GB, e.g. 1536 gives "1.50 KB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.2f %s", value, units[unit]);
    }

    /**
     * Same format as formatSize(long); the context is not needed.
     */
    public static String formatSize(Context context, long size) {
        return formatSize(size);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    public static String formatFileSize(Context context, long size) {
        return formatSize(size);
    }

    /**
     * Date of a time in milliseconds as "yyyy-MM-dd" in the default time zone.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Date and time of a time in milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * MD5 of the UTF-8 bytes of text as 32 lowercase hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Key of a path in the image fingerprint table; the same as md5(path).
     */
    public static String formatPath(String path) {
        return md5(path);
    }

    /**
     * Key of a path in the image fingerprint table; the same as md5(path).
     */
    public static String toKey(String path) {
        return md5(path);
    }
}
