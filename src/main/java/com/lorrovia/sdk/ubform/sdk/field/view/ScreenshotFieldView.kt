/*
 * Shows the screenshot held by the field and lets it be cleared.
 */
package com.lorrovia.sdk.ubform.sdk.field.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lorrovia.sdk.ubform.sdk.field.model.ScreenshotFieldModel
import com.lorrovia.sdk.ubform.sdk.field.view.common.FieldView

/**
 * Shows the attached screenshot, if any.
 */
class ScreenshotFieldView(context: Context, private val model: ScreenshotFieldModel) : FieldView(context, model) {

    private var imageView: ImageView? = null

    override fun createContent(): View = ImageView(context).apply {
        adjustViewBounds = true
        // With no screenshot attached the image view stays empty.
        model.getFieldValue()?.let { setImageURI(it.uri) }
        imageView = this
    }

    /**
     * Clears the model and the picture, then reports the change so the page reapplies its rules.
     */
    override fun clearInput() {
        model.setFieldValue(null)
        imageView?.setImageDrawable(null)
        valueChanged()
    }
}
