/*
 * Returns the name of the current process by reading /proc/self/cmdline, or null when nothing can
 * be read.
 */
package com.pelvaro.pomgpaquy.util;

import android.util.Log;

import java.io.FileInputStream;

public class SysUtils {

    /**
     * @return 返回当前app进程的名称
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static String getProcessName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[32];
            int count = 0;
            while (true) {
                int value = in.read();
                // Stops at the first NUL byte, at end of file, or after 32 bytes, so a longer name
                // is cut to its first 32 bytes.
                if (value <= 0 || count >= buffer.length) {
                    break;
                }
                buffer[count++] = (byte) value;
            }
            if (count <= 0) {
                return null;
            }
            return new String(buffer, 0, count, "UTF-8");
        } catch (Exception e) {
            Log.e("SysUtils", "", e);
            return null;
        } finally {
            // Closes the stream on every path and ignores errors from close.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
