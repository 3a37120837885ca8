package com.zenrevo.welcome.customview.listview;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Minimal animator base of the list's slide animations: start/cancel, timing options and
 * listeners told of start, repeat, cancel and end.
 */
abstract class Animator2 {

    ArrayList<AnimatorListener> listeners = new ArrayList<>();

    public abstract void start();

    public abstract void cancel();

    public abstract Animator2 setDuration(long duration);

    public abstract void setStartDelay(long startDelay);

    public abstract void setInterpolator(Interpolator interpolator);

    public void addListener(AnimatorListener listener) {
        listeners.add(listener);
    }

    public interface AnimatorListener {
        void onAnimationStart(Animator2 animation);

        void onAnimationEnd(Animator2 animation);

        void onAnimationCancel(Animator2 animation);

        void onAnimationRepeat(Animator2 animation);
    }
}
