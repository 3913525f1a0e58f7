/*
 * Round indeterminate spinner that uses the platform's standard progress bar style, declared in
 * layouts through the attribute constructor.
 */
package com.pelvaro.pomgpaquy.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate round spinner.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
