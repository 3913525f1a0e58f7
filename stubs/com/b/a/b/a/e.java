package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Stands in for Universal-Image-Loader's ImageSize (1.9.5) under its shortened name: the served
 * class itself.
 */
public class e extends ImageSize {

    public e(int width, int height) {
        super(width, height);
    }
}
