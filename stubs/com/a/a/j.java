package com.a.a;

import android.animation.ObjectAnimator;

/**
 * Stands in for the animator backport's ObjectAnimator under its shortened name, and hands on to
 * the framework's android.animation.ObjectAnimator.
 */
public class j {

    final ObjectAnimator animator;

    private j(ObjectAnimator animator) {
        this.animator = animator;
    }

    /** ofFloat(target, propertyName, values) */
    public static j a(Object target, String propertyName, float... values) {
        return new j(ObjectAnimator.ofFloat(target, propertyName, values));
    }
}
