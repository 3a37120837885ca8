package com.lorrovia.sdk.ubform.utils.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * The drawable tinted with color; mutate keeps the tint off other users of the same resource.
 */
fun Context.tintDrawable(@DrawableRes drawableId: Int, color: Int, mutate: Boolean): Drawable? {
    val drawable = ContextCompat.getDrawable(this, drawableId) ?: return null
    val wrapped = DrawableCompat.wrap(if (mutate) drawable.mutate() else drawable)
    DrawableCompat.setTint(wrapped, color)
    return wrapped
}

/**
 * Marks selected as the only selected child of parent.
 */
fun select(parent: ViewGroup, selected: View) {
    for (index in 0 until parent.childCount) {
        val child = parent.getChildAt(index)
        child.isSelected = child == selected
    }
}
