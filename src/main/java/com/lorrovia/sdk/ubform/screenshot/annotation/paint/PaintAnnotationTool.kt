/*
 * Runs the paint annotation tool by linking a drawing view to the paint tool selector. createView
 * marks the tool initialized, creates and keeps the drawing view, and routes selector events to
 * it: a stroke-width event sets its stroke width and a color event sets its color. The undo
 * listener is stored here and passed to whichever drawing view exists. onFinished unhooks and
 * drops that view, after which view and draft both read null.
 */
package com.lorrovia.sdk.ubform.screenshot.annotation.paint

import android.content.Context
import android.view.View

import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.screenshot.annotation.ActionType
import com.lorrovia.sdk.ubform.screenshot.annotation.AnnotationLifecycle
import com.lorrovia.sdk.ubform.screenshot.annotation.ToolItem
import com.lorrovia.sdk.ubform.screenshot.annotation.UbDraft
import com.lorrovia.sdk.ubform.sdk.form.model.UbColors

internal class PaintAnnotationTool(colors: UbColors) :
    ToolItem<PaintEvent>,
    AnnotationLifecycle {
    override val stateKey = "number_of_drawings"

    private var initialized = false
    override val isInitialized: Boolean get() = initialized

    override val toolPicker = PaintToolSelector(colors)

    override val icon: Int
        get() = R.drawable.ub_ic_pencil

    override val actionType: ActionType = ActionType.DONE_AND_UNDO

    /**
     * The setter passes the listener on right away if a view exists; before createView it is only
     * stored, and createView applies it.
     */
    override var undoListener: (Boolean) -> Unit = {}
        set(value) {
            field = value
            drawingView?.setUndoListener(value)
        }

    private var drawingView: UbDrawingView? = null

    override val view: View?
        get() = drawingView

    override val draft: UbDraft?
        get() = drawingView?.paintItem

    override fun createView(context: Context): View {
        initialized = true
        return UbDrawingView(context).also { drawing ->
            drawingView = drawing
            drawingView?.setUndoListener(undoListener)
            // Reports undo as unavailable for the new view, before anything is drawn on it.
            undoListener.invoke(false)
            toolPicker.toolSelectedListener = {
                when (it) {
                    is PaintEvent.StrokeWidth -> drawing.setStrokeWidth(it.width)
                    is PaintEvent.Color -> drawing.setColor(it.color)
                }
            }
        }
    }

    override fun clearDrawing() {
        drawingView?.clear()
    }

    override fun onDetach() = Unit

    override fun onFinished() {
        drawingView?.setUndoListener(null)
        drawingView = null
    }
}
