package com.lorrovia.sdk.ubform.screenshot.annotation

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File
import java.io.FileOutputStream

import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.screenshot.annotation.paint.PaintAnnotationTool
import com.lorrovia.sdk.ubform.sdk.UbScreenshot
import com.lorrovia.sdk.ubform.sdk.form.model.UbColors

/**
 * The annotation screen: the screenshot with the paint tool's view over it, the tool's picker at the
 * bottom and its actions (undo, done) on top. Done draws the tool's draft onto the screenshot and
 * hands the result, a new image in the cache directory, to onAnnotated; leaving without done keeps
 * the screenshot as it was.
 */
internal class UbAnnotationDialog(
    context: Context,
    private val screenshot: UbScreenshot,
    private val colors: UbColors,
    private val onAnnotated: (UbScreenshot) -> Unit
) : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    private val tool = PaintAnnotationTool(colors)
    private var finished = false

    private val bitmap: Bitmap by lazy {
        context.contentResolver.openInputStream(screenshot.uri)!!.use { BitmapFactory.decodeStream(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(colors.background)
        }
        when (tool.actionType) {
            ActionType.DONE_AND_UNDO -> root.addView(LinearLayout(context).apply {
                val undo = createAction(R.id.ub_annotation_undo, R.string.ub_annotation_undo) { tool.clearDrawing() }
                // Set before createView, which reports that a fresh drawing has nothing to undo.
                tool.undoListener = { undo.isEnabled = it }
                addView(undo)
                addView(createAction(R.id.ub_annotation_done, R.string.ub_annotation_done) { done() })
            })
        }
        root.addView(FrameLayout(context).apply {
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_XY
                setImageBitmap(bitmap)
            })
            addView(tool.createView(context))
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        // The picker sits at AnnotationTool.Position.BOTTOM.
        root.addView(tool.toolPicker.createView(context))
        setContentView(root)
        setOnDismissListener {
            if (!finished) tool.onDetach()
        }
    }

    private fun createAction(id: Int, text: Int, action: () -> Unit) =
        Button(context).apply {
            this.id = id
            setText(text)
            setTextColor(colors.accent)
            setOnClickListener { action() }
        }

    private fun done() {
        tool.draft?.let { draft ->
            val annotated = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(annotated)
            // The tool drew in view pixels over the stretched screenshot.
            tool.view?.takeIf { it.width > 0 && it.height > 0 }?.let {
                canvas.scale(annotated.width / it.width.toFloat(), annotated.height / it.height.toFloat())
            }
            draft.draw(canvas)
            val file = File(context.cacheDir, "ub_screenshot_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { annotated.compress(Bitmap.CompressFormat.PNG, 100, it) }
            onAnnotated(UbScreenshot(Uri.fromFile(file)))
        }
        finished = true
        tool.onFinished()
        dismiss()
    }
}
