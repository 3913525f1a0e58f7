package com.b.a.b.f;

import android.view.View;

/**
 * Stands in for Universal-Image-Loader's ImageLoadingProgressListener (1.9.5) under its
 * shortened name.
 */
public interface b {

    /** onProgressUpdate */
    void a(String imageUri, View view, int current, int total);
}
