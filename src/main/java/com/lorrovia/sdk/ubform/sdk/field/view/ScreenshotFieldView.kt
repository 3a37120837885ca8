package com.lorrovia.sdk.ubform.sdk.field.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.screenshot.annotation.UbAnnotationDialog
import com.lorrovia.sdk.ubform.sdk.UbScreenshot
import com.lorrovia.sdk.ubform.sdk.field.model.ScreenshotFieldModel
import com.lorrovia.sdk.ubform.sdk.field.view.common.FieldView

/**
 * Shows the attached screenshot, if any; a tap on it opens the annotation screen. Without one it
 * shows "Add screenshot", whose tap lets the user pick an image through the hosting activity.
 */
class ScreenshotFieldView(context: Context, private val model: ScreenshotFieldModel) : FieldView(context, model) {

    private var addButton: Button? = null
    private var imageView: ImageView? = null

    override fun createContent(): View = LinearLayout(context).apply {
        orientation = VERTICAL
        addButton = Button(context).apply {
            setText(R.string.ub_screenshot_add)
            setOnClickListener { pick() }
        }.also { addView(it) }
        imageView = ImageView(context).apply {
            adjustViewBounds = true
            setOnClickListener { annotate() }
        }.also { addView(it) }
        show(model.getFieldValue())
    }

    /**
     * Asks the system for an image; the one picked becomes the value, a cancelled pick changes nothing.
     */
    private fun pick() {
        val registry = (context as? ComponentActivity)?.activityResultRegistry ?: return
        var launcher: ActivityResultLauncher<String>? = null
        launcher = registry.register("ub_screenshot_" + model.description, ActivityResultContracts.GetContent()) { uri ->
            launcher?.unregister()
            uri?.let { setScreenshot(UbScreenshot(it)) }
        }
        launcher.launch("image/*")
    }

    /**
     * Opens the annotation screen on the screenshot; what is drawn there and done becomes the value.
     */
    private fun annotate() {
        val screenshot = model.getFieldValue() ?: return
        UbAnnotationDialog(context, screenshot, model.internalTheme.colors) { setScreenshot(it) }.show()
    }

    private fun setScreenshot(screenshot: UbScreenshot?) {
        model.setFieldValue(screenshot)
        show(screenshot)
        valueChanged()
    }

    /**
     * The image in place of the words while there is a screenshot, the words otherwise.
     */
    private fun show(screenshot: UbScreenshot?) {
        imageView?.setImageDrawable(screenshot?.let { shot ->
            runCatching { context.contentResolver.openInputStream(shot.uri)?.use { Drawable.createFromStream(it, null) } }.getOrNull()
        })
        imageView?.visibility = if (screenshot == null) GONE else VISIBLE
        addButton?.visibility = if (screenshot == null) VISIBLE else GONE
    }

    override fun clearInput() {
        setScreenshot(null)
    }
}
