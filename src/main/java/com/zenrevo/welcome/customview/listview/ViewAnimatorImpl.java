/*
 * Animates properties of one view by grouping every property change requested in one message-loop
 * turn into a single ValueAnimator2. Each setter reads the property's current value and queues a
 * start value and a delta. A runnable posted to the view moves everything queued so far into one
 * batch, and that batch's animated fraction drives all of its properties. A map from each running
 * animator to its batch lets a new request for a property take that property out of running
 * batches, canceling an animator once it animates nothing. ListenerProxy forwards lifecycle events
 * to the client listener and writes interpolated values on every update.
 */
package com.zenrevo.welcome.customview.listview;

import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

class ViewAnimatorImpl extends ViewAnimator {

    /**
     * The view is held weakly; once it has been collected, posting and invalidation are skipped.
     */
    private final WeakReference<View> viewRef;
    private final ViewProxy viewProxy;

    private long duration;
    /**
     * Each has* flag records whether the client set that option; an unset option leaves the
     * animator's own default in place.
     */
    private boolean hasDuration = false;

    private long startDelay = 0;
    private boolean hasStartDelay = false;

    private boolean hasInterpolator = false;
    private Interpolator interpolator;

    private Animator2.AnimatorListener listener = null;
    private ListenerProxy listenerProxy = new ListenerProxy();


    /**
     * Values queued since the last batch started; startPendingAnimations moves them into a batch
     * and empties this list.
     */
    ArrayList<PendingValue> pendingValues = new ArrayList<>();
    /**
     * Running batches keyed by their animator; onAnimationEnd removes each entry.
     */
    private HashMap<Animator2, PendingAnimation> pendingAnimations = new HashMap<>();

    /**
     * Posted to the view so that all setter calls made before the next loop turn start together in
     * one animator.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            startPendingAnimations();
        }
    };

    ViewAnimatorImpl(View view) {
        this.viewRef = new WeakReference<>(view);
        this.viewProxy = ViewProxy.wrap(view);
    }

    /**
     * The start value is read at call time, not when the batch starts. Example: translationX is 10
     * and the target is 50, so the queued delta is 40.
     */
    private void addAnimation(int property, float value) {
        float fromValue = getPropertyValue(property);
        float deltaValue = value - fromValue;
        enqueueAnimation(property, fromValue, deltaValue);
    }

    private void enqueueAnimation(int propertyId, float startValue, float delta) {
        if (pendingAnimations.size() > 0) {
            Animator2 prevAnimatorToCancel = null;

            // Removes the property from each running batch in turn; the loop stops at the first
            // batch this leaves with no properties, so later batches are not visited.
            for (Animator2 pendingAnimator : pendingAnimations.keySet()) {
                PendingAnimation pendingAnimation = pendingAnimations.get(pendingAnimator);

                // cancel a running animator only when this was its last animated property
                if (pendingAnimation.removeProperty(propertyId) && pendingAnimation.propertyMask == 0) {
                    prevAnimatorToCancel = pendingAnimator;
                    break;
                }
            }


            if (prevAnimatorToCancel != null) {
                prevAnimatorToCancel.cancel();
            }
        }

        PendingValue pendingValue = new PendingValue(propertyId, startValue, delta);
        pendingValues.add(pendingValue);

        View view = viewRef.get();
        if (view != null) {
            // Removing before posting keeps only one runnable pending, so several calls in the
            // same turn share one batch.
            view.removeCallbacks(updateRunnable);
            view.post(updateRunnable);
        }
    }

    /**
     * Property ids are single bits so they can be OR-ed into a mask; an unknown id reads as 0.
     */
    private float getPropertyValue(int property) {
        switch (property) {

            case 1:
                return viewProxy.getTranslationX();
            case 2:
                return viewProxy.getTranslationY();
            case 4:
                return viewProxy.getScaleX();
            case 8:
                return viewProxy.getScaleY();
            case 32:
                return viewProxy.getRotationX();
            case 64:
                return viewProxy.getRotationY();
            case 16:
                return viewProxy.getRotation();
            case 128:
                return viewProxy.getX();
            case 256:
                return viewProxy.getY();
            case 512:
                return viewProxy.getAlpha();
        }

        return 0;
    }

    /**
     * Writes through the proxy; an unknown id is ignored.
     */
    private void setPropertyValue(int property, float value) {
        switch (property) {

            case 1:
                viewProxy.setTranslationX(value);
                break;
            case 2:
                viewProxy.setTranslationY(value);
                break;
            case 4:
                viewProxy.setScaleX(value);
                break;
            case 8:
                viewProxy.setScaleY(value);
                break;
            case 32:
                viewProxy.setRotationX(value);
                break;
            case 64:
                viewProxy.setRotationY(value);
                break;
            case 16:
                viewProxy.setRotation(value);
                break;
            case 128:
                viewProxy.setX(value);
                break;
            case 256:
                viewProxy.setY(value);
                break;
            case 512:
                viewProxy.setAlpha(value);
                break;
        }
    }



    private void startPendingAnimations() {
        // The animator runs toward 1 and only its animated fraction is used, to scale each queued
        // delta.
        ValueAnimator2 valueAnimator = ValueAnimator2.ofFloat(1.0f);

        // The batch gets its own copy, so requests made while it runs go into the emptied shared
        // list and a later batch.
        ArrayList<PendingValue> pendingValuesTemp = (ArrayList<PendingValue>) this.pendingValues.clone();
        this.pendingValues.clear();

        int propertyMask = 0;
        int size = pendingValuesTemp.size();
        for (int i = 0; i < size; ++i) {
            // Example: a translationX request (1) and an alpha request (512) give a mask of 513.
            propertyMask |= pendingValuesTemp.get(i).propertyId;
        }

        pendingAnimations.put(valueAnimator, new PendingAnimation(propertyMask, pendingValuesTemp));


        // One proxy serves as update and lifecycle listener for every batch and finds the batch
        // through the map.
        valueAnimator.addUpdateListener(listenerProxy);
        valueAnimator.addListener(listenerProxy);

        if (hasStartDelay)
            valueAnimator.setStartDelay(startDelay);

        if (hasDuration)
            valueAnimator.setDuration(duration);

        if (hasInterpolator) {
            valueAnimator.setInterpolator(interpolator);
        }

        valueAnimator.start();
    }


    /**
     * One queued property change; the value at fraction f is startValue plus delta times f.
     */
    private static class PendingValue {

        int propertyId;
        float startValue;
        float delta;

        PendingValue(int propertyId, float startValue, float delta) {
            this.propertyId = propertyId;
            this.startValue = startValue;
            this.delta = delta;
        }

    }

    private static class PendingAnimation {

        ArrayList<PendingValue> values;
        int propertyMask;

        PendingAnimation(int propertyMask, ArrayList<PendingValue> values) {
            this.propertyMask = propertyMask;
            this.values = values;
        }

        /**
         * Removes the first entry with the id and clears its bit, returning true; when the bit is
         * not set it returns false without scanning.
         */
        boolean removeProperty(int propertyId) {
            if ((propertyMask & propertyId) != 0 && values != null) {
                int count = values.size();
                for (int i = 0; i < count; ++i) {
                    PendingValue value = values.get(i);
                    if (value.propertyId == propertyId) {
                        values.remove(i);
                        propertyMask &= ~propertyId;
                        return true;
                    }
                }

            }

            return false;
        }

    }



    @Override
    public ViewAnimator setDuration(long duration) {
        // Zero is accepted; only a negative duration throws.
        if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " + duration);
        }
        this.hasDuration = true;
        this.duration = duration;
        return this;
    }

    @Override
    public ViewAnimator setListener(Animator2.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ViewAnimator setTranslationX(float translationX) {
        // Id 1 is translationX in getPropertyValue and setPropertyValue.
        addAnimation(1, translationX);
        return this;
    }


    private class ListenerProxy implements Animator2.AnimatorListener, ValueAnimator2.UpdateListener {

        @Override
        public void onAnimationStart(Animator2 animation) {
            if (listener != null) {
                listener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator2 animation) {
            if (listener != null) {
                listener.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationCancel(Animator2 animation) {
            if (listener != null) {
                listener.onAnimationCancel(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator2 animation) {
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
            // Dropping the batch from the map means later requests no longer take properties from
            // it.
            pendingAnimations.remove(animation);

            if (pendingAnimations.isEmpty()) {
                // Cleared only after the last running batch ends.
                ViewAnimatorImpl.this.listener = null;
            }
        }


        @Override
        public void onAnimationUpdate(ValueAnimator2 animation) {
            float fraction = animation.getAnimatedFraction();
            PendingAnimation pendingAnimation = pendingAnimations.get(animation);

            // 0x1ff covers ids 1 through 256, every property except alpha (512).
            if ((pendingAnimation.propertyMask & 0x1ff) != 0) {
                View view = viewRef.get();
                if (view != null) {
                    view.invalidate();
                }
            }


            ArrayList<PendingValue> pendingValues = pendingAnimation.values;
            if (pendingValues != null) {
                int count = pendingValues.size();

                for (int i = 0; i < count; ++i) {

                    PendingValue pendingValue = pendingValues.get(i);

                    // Example: start 0, delta 100 and fraction 0.25 give 25.
                    float value = pendingValue.startValue + pendingValue.delta * fraction;
                    setPropertyValue(pendingValue.propertyId, value);
                }

            }

            View view = viewRef.get();
            if (view != null) {

                view.invalidate();
            }

        }

    }

}
