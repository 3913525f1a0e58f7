/*
 * Logs a named analytics event through FlurryAgent, printing and swallowing any exception it
 * throws.
 */
package com.pelvaro.pomgpaquy.util;

import com.flurry.android.FlurryAgent;

public class FlurryHelper {
    public static void logEvent(String event) {
        try {
            FlurryAgent.logEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
