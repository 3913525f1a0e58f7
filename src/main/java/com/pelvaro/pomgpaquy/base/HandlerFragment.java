/*
 * Gives fragments a Handler that keeps only a weak reference back to the fragment and passes each
 * message to the subclass's onMessage. The handler is created in onCreate on the thread running
 * the lifecycle, and its queued work is dropped in onDestroyView.
 */
package com.pelvaro.pomgpaquy.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class HandlerFragment extends Fragment {
    /**
     * Null until onCreate runs, so subclasses must not post through it before then.
     */
    protected WeakHandler handler;

    public class WeakHandler extends Handler {
        private WeakReference<HandlerFragment> host;

        public WeakHandler(HandlerFragment fragment) {
            host = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (host != null && host.get() != null) {
                // The fragment is reached through the weak reference, so while it is reachable,
                // every message is delivered to its onMessage.
                host.get().onMessage(msg);
            }

        }
    }

    /**
     * The default ignores every message; subclasses override it and branch on msg.what.
     */
    protected void onMessage(Message message) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler(this);
    }

    @Override
    public void onDestroyView() {
        // A null token makes removeCallbacksAndMessages drop every pending callback and message,
        // so none is handled after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
