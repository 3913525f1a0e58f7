package com.pelvaro.filemanager.file;

/**
 * Hands the back key from the hosting activity to the file browser that registered itself.
 */
public class BackPressHelper {

    /**
     * Returns true when it has handled the back press.
     */
    public interface Listener {
        boolean handleBackPressed();
    }

    private static BackPressHelper instance;

    private Listener listener;

    public static synchronized BackPressHelper getInstance() {
        if (instance == null) {
            instance = new BackPressHelper();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Drops the registered listener.
     */
    public void release() {
        listener = null;
    }
}
