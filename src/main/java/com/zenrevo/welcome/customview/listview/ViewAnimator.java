/*
 * Hands out at most one animator per view: the first request creates it and later requests return
 * the same instance. The map has weak keys, so its entry can disappear once the view itself is
 * collected.
 */
package com.zenrevo.welcome.customview.listview;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Animates properties of one view; obtained with animate(view), one instance per view.
 */
abstract class ViewAnimator {

    private static final WeakHashMap<View, ViewAnimator> ANIMATORS = new WeakHashMap<>();

    static ViewAnimator animate(View view) {
        ViewAnimator animator = ANIMATORS.get(view);
        if (animator == null) {
            animator = new ViewAnimatorImpl(view);
            ANIMATORS.put(view, animator);
        }
        return animator;
    }

    public abstract ViewAnimator setDuration(long duration);

    public abstract ViewAnimator setListener(Animator2.AnimatorListener listener);

    public abstract ViewAnimator setTranslationX(float translationX);
}
