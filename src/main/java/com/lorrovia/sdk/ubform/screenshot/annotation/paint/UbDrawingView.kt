/*
 * Records free-hand strokes from touch events and repaints them. ACTION_DOWN starts a new Path
 * with a Paint fixed to the current colour and width, ACTION_MOVE extends the last path, and
 * onDraw replays all strokes in order. undo and clear shorten the stroke list and tell the undo
 * listener whether anything remains. paintItem takes a snapshot of the list as a UbDraft that can
 * be drawn onto another canvas.
 */
package com.lorrovia.sdk.ubform.screenshot.annotation.paint

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View
import com.lorrovia.sdk.ubform.screenshot.annotation.UbDraft

/**
 * Free-hand drawing with the chosen colour and stroke width; each stroke can be undone.
 */
internal class UbDrawingView(context: Context) : View(context) {

    private class Stroke(val path: Path, val paint: Paint)

    private val strokes = ArrayList<Stroke>()
    private var color = Color.RED
    private var strokeWidth = 8f
    private var undoListener: ((Boolean) -> Unit)? = null

    /** The strokes drawn so far, or null when there are none. */
    val paintItem: UbDraft?
        get() {
            if (strokes.isEmpty()) return null
            // Copying the list means a later undo or clear does not remove strokes from a draft
            // already taken; the Path objects themselves are still shared.
            val copy = ArrayList(strokes)
            return object : UbDraft {
                override fun draw(canvas: Canvas) {
                    copy.forEach { canvas.drawPath(it.path, it.paint) }
                }
            }
        }

    fun setUndoListener(listener: ((Boolean) -> Unit)?) {
        undoListener = listener
    }

    fun setStrokeWidth(width: Float) {
        strokeWidth = width
    }

    fun setColor(color: Int) {
        this.color = color
    }

    fun clear() {
        strokes.clear()
        undoListener?.invoke(false)
        invalidate()
    }

    fun undo() {
        // Undo on an empty list still notifies the listener with false and redraws.
        if (strokes.isNotEmpty()) strokes.removeAt(strokes.size - 1)
        undoListener?.invoke(strokes.isNotEmpty())
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        strokes.forEach { canvas.drawPath(it.path, it.paint) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each stroke gets its own Paint, so changing colour or width affects only strokes
                // started afterwards.
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeCap = Paint.Cap.ROUND
                    strokeJoin = Paint.Join.ROUND
                    color = this@UbDrawingView.color
                    strokeWidth = this@UbDrawingView.strokeWidth
                }
                strokes.add(Stroke(Path().apply { moveTo(event.x, event.y) }, paint))
                undoListener?.invoke(true)
            }
            // A move that arrives before any down is ignored, because there is no last stroke to
            // extend.
            MotionEvent.ACTION_MOVE -> strokes.lastOrNull()?.path?.lineTo(event.x, event.y)
            else -> return super.onTouchEvent(event)
        }
        invalidate()
        return true
    }
}
