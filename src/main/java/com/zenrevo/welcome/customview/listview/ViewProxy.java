/*
 * Lets animation code read and write a view's transform, position and alpha without keeping the
 * view alive. Only a weak reference is held. Each getter returns the live property, or 0 once the
 * view has been collected. Each setter writes through only while the view still exists and
 * otherwise does nothing, so no call here throws because the view is gone.
 */
package com.zenrevo.welcome.customview.listview;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Reads and writes the animatable properties of a view that may already be gone; a collected
 * view reads as 0 and ignores writes.
 */
final class ViewProxy {

    /**
     * Weak so an animation that outlives its view does not keep the view in memory.
     */
    private final WeakReference<View> viewRef;

    private ViewProxy(View view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * Each call builds a new proxy, so wrapping the same view twice gives two distinct objects
     * that both point at that view.
     */
    static ViewProxy wrap(View view) {
        return new ViewProxy(view);
    }

    public float getTranslationX() {
        View v = viewRef.get();
        // The view is fetched once into a local so the null check and the read see the same object
        // even if collection happens in between.
        return v == null ? 0 : v.getTranslationX();
    }

    public void setTranslationX(float value) {
        View v = viewRef.get();
        // A write to a collected view is dropped silently, with no exception and no record of it.
        if (v != null) v.setTranslationX(value);
    }

    public float getTranslationY() {
        View v = viewRef.get();
        return v == null ? 0 : v.getTranslationY();
    }

    public void setTranslationY(float value) {
        View v = viewRef.get();
        if (v != null) v.setTranslationY(value);
    }

    public float getScaleX() {
        View v = viewRef.get();
        // A collected view reads 0 here too, although a live view starts at scale 1, so 0 can mean
        // either a real zero scale or a missing view.
        return v == null ? 0 : v.getScaleX();
    }

    public void setScaleX(float value) {
        View v = viewRef.get();
        if (v != null) v.setScaleX(value);
    }

    public float getScaleY() {
        View v = viewRef.get();
        return v == null ? 0 : v.getScaleY();
    }

    public void setScaleY(float value) {
        View v = viewRef.get();
        if (v != null) v.setScaleY(value);
    }

    public float getRotationX() {
        View v = viewRef.get();
        return v == null ? 0 : v.getRotationX();
    }

    public void setRotationX(float value) {
        View v = viewRef.get();
        if (v != null) v.setRotationX(value);
    }

    public float getRotationY() {
        View v = viewRef.get();
        return v == null ? 0 : v.getRotationY();
    }

    public void setRotationY(float value) {
        View v = viewRef.get();
        if (v != null) v.setRotationY(value);
    }

    public float getRotation() {
        View v = viewRef.get();
        return v == null ? 0 : v.getRotation();
    }

    public void setRotation(float value) {
        View v = viewRef.get();
        if (v != null) v.setRotation(value);
    }

    public float getX() {
        View v = viewRef.get();
        return v == null ? 0 : v.getX();
    }

    public void setX(float value) {
        View v = viewRef.get();
        if (v != null) v.setX(value);
    }

    public float getY() {
        View v = viewRef.get();
        return v == null ? 0 : v.getY();
    }

    public void setY(float value) {
        View v = viewRef.get();
        if (v != null) v.setY(value);
    }

    public float getAlpha() {
        View v = viewRef.get();
        // As with scale, 0 stands both for a fully transparent view and for a collected one.
        return v == null ? 0 : v.getAlpha();
    }

    public void setAlpha(float value) {
        View v = viewRef.get();
        if (v != null) v.setAlpha(value);
    }
}
