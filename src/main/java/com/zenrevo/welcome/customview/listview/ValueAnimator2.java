/*
 * Wraps a platform ValueAnimator made by ofFloat and relays its frame and lifecycle callbacks to
 * listeners registered on this wrapper, handing them the wrapper instead of the platform animator.
 * Timing calls such as start, cancel, setDuration, setStartDelay and setInterpolator go straight
 * to the wrapped animator. Update listeners live in this class's own list, while lifecycle
 * listeners come from the inherited listeners collection. Both platform listeners are attached
 * once in the constructor, so registration order on the wrapper never matters for wiring.
 */
package com.zenrevo.welcome.customview.listview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * A value animator built on the platform's ValueAnimator, reporting to Animator2 listeners.
 */
class ValueAnimator2 extends Animator2 {

    /**
     * The one platform animator every call forwards to; it is fixed at construction and never
     * replaced.
     */
    private final ValueAnimator animator;
    /**
     * Filled only through addUpdateListener; nothing here removes entries.
     */
    private final ArrayList<UpdateListener> updateListeners = new ArrayList<>();

    private ValueAnimator2(ValueAnimator animator) {
        this.animator = animator;
        // Each frame notifies every update listener. The loop runs over a copy so a listener that
        // registers another one during the callback does not break the iteration.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (UpdateListener listener : new ArrayList<>(updateListeners)) {
                    listener.onAnimationUpdate(ValueAnimator2.this);
                }
            }
        });
        // Lifecycle events are relayed the same way, each over a copy of the inherited listeners,
        // so a listener may add or remove listeners, for example in onAnimationEnd, without
        // disturbing the loop.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (AnimatorListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationStart(ValueAnimator2.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (AnimatorListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationEnd(ValueAnimator2.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (AnimatorListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationCancel(ValueAnimator2.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                for (AnimatorListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationRepeat(ValueAnimator2.this);
                }
            }
        });
    }

    /**
     * Values go straight to ValueAnimator.ofFloat, for example ofFloat(0f, 1f). This class exposes
     * only the fraction, not the animated value itself.
     */
    public static ValueAnimator2 ofFloat(float... values) {
        return new ValueAnimator2(ValueAnimator.ofFloat(values));
    }

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.add(listener);
    }

    /**
     * The fraction after the interpolator is applied, as reported by the wrapped animator.
     */
    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    /**
     * Returns this so calls chain, for example ofFloat(0f, 1f).setDuration(300).start().
     */
    @Override
    public ValueAnimator2 setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    @Override
    public void setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public interface UpdateListener {
        void onAnimationUpdate(ValueAnimator2 animation);
    }
}
