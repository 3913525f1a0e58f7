package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stands in for Universal-Image-Loader's SimpleImageLoadingListener (1.9.5) under its shortened
 * name: a listener that does nothing, for subclasses to override what they need.
 */
public class c implements a {

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, com.b.a.b.a.b failReason) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void b(String imageUri, View view) {
    }
}
