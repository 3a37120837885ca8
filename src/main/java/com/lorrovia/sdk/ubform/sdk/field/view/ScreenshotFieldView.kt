package com.lorrovia.sdk.ubform.sdk.field.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.lorrovia.sdk.ubform.screenshot.annotation.UbAnnotationDialog
import com.lorrovia.sdk.ubform.sdk.field.model.ScreenshotFieldModel
import com.lorrovia.sdk.ubform.sdk.field.view.common.FieldView

/**
 * Shows the attached screenshot, if any; a tap on it opens the annotation screen.
 */
class ScreenshotFieldView(context: Context, private val model: ScreenshotFieldModel) : FieldView(context, model) {

    private var imageView: ImageView? = null

    override fun createContent(): View = ImageView(context).apply {
        adjustViewBounds = true
        model.getFieldValue()?.let { setImageURI(it.uri) }
        setOnClickListener { annotate() }
        imageView = this
    }

    /**
     * Opens the annotation screen on the screenshot; what is drawn there and done becomes the value.
     */
    private fun annotate() {
        val screenshot = model.getFieldValue() ?: return
        UbAnnotationDialog(context, screenshot, model.internalTheme.colors) { annotated ->
            model.setFieldValue(annotated)
            imageView?.setImageDrawable(Drawable.createFromPath(annotated.uri.path))
            valueChanged()
        }.show()
    }

    override fun clearInput() {
        model.setFieldValue(null)
        imageView?.setImageDrawable(null)
        valueChanged()
    }
}
