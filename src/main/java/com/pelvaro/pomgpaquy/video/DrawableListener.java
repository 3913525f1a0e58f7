/*
 * Callback that receives a Drawable once it has been loaded.
 */
package com.pelvaro.pomgpaquy.video;

import android.graphics.drawable.Drawable;

public interface DrawableListener {
    void onDrawableLoaded(Drawable drawable);
}
