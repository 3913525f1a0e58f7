package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for the Flurry analytics agent: nothing is sent anywhere; once built with logging
 * enabled, each event is written to the log under the tag "FlurryAgent".
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static volatile boolean logEnabled;

    private FlurryAgent() {
    }

    public static void logEvent(String event) {
        if (logEnabled) {
            Log.i(TAG, "event: " + event);
        }
    }

    public static class Builder {

        private boolean logEnabled;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
        }
    }
}
