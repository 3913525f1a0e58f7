package com.a.a;

import android.animation.AnimatorSet;

/**
 * Stands in for the animator backport's AnimatorSet under its shortened name, and hands on to the
 * framework's android.animation.AnimatorSet.
 */
public class c {

    private final AnimatorSet set = new AnimatorSet();

    /** setDuration(long) */
    public c b(long duration) {
        set.setDuration(duration);
        return this;
    }

    /** play(Animator) */
    public void a(j animator) {
        set.play(animator.animator);
    }

    /** start() */
    public void a() {
        set.start();
    }
}
