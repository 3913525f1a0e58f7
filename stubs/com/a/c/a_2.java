package com.a.c;

import android.view.View;

/**
 * Stands in for the animator backport's ViewHelper under its shortened name, and hands on to the
 * framework's View properties.
 */
public final class a_2 {

    private a_2() {
    }

    /** setTranslationY(view, translationY) */
    public static void a(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
