/*
 * Builds the paint tool's selection bar as one centered horizontal row: a marker button, a pencil
 * button, a spacer, then a color picker. A button click sends its stroke-width event through
 * toolSelectedListener and marks that button selected. A color choice sends a color event and
 * retints the active art of both tool icons. The listener is read each time an event fires, so
 * events go to whatever listener is set at that moment. The marker click at the end of createView
 * therefore reaches the listener that is current then, or the do-nothing default.
 */
package com.lorrovia.sdk.ubform.screenshot.annotation.paint

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space

import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.utils.ext.select
import com.lorrovia.sdk.ubform.utils.ext.tintDrawable
import com.lorrovia.sdk.ubform.screenshot.annotation.AnnotationTool
import com.lorrovia.sdk.ubform.screenshot.annotation.view.UbColorPickerView
import com.lorrovia.sdk.ubform.sdk.form.model.UbColors

internal class PaintToolSelector(private val colors: UbColors) :
    AnnotationTool<PaintEvent> {

    override var toolSelectedListener: (PaintEvent) -> Unit = {}

    private val position = AnnotationTool.Position.BOTTOM

    /**
     * Puts the untinted vector at layer index 0, under the outline tinted with the accent color,
     * so the color picker can later retint layer 0 by itself.
     */
    private fun createLayerDrawable(context: Context, @DrawableRes normal: Int, @DrawableRes outline: Int): LayerDrawable {
        val background = VectorDrawableCompat.create(context.resources, normal, context.theme)
        val foreground = context.tintDrawable(outline, colors.accent, true)
        return LayerDrawable(arrayOf(background, foreground))
    }

    /**
     * On click, the button reports its event first, then marks itself selected so its state
     * drawable shows the active art, and finally passes the parent row and itself to select.
     */
    private fun ViewGroup.createToolButton(drawable: Drawable, padding: Int, event: PaintEvent) =
        ImageView(context).apply {
            setImageDrawable(drawable)
            setOnClickListener {
                toolSelectedListener.invoke(event)
                isSelected = true
                select(this@createToolButton, this)
            }
            // Only left and right padding is set; top and bottom stay at 0.
            setPadding(padding, 0, padding, 0)
        }

    /**
     * The not-selected state shows the inactive art tinted with the accent color, and the selected
     * state shows the layered active drawable. Each state set matches exactly one of the two
     * cases.
     */
    private fun createStateDrawable(context: Context, active: Drawable, @DrawableRes inactive: Int): Drawable {
        val inactiveDrawable = context.tintDrawable(inactive, colors.accent, true)
        return StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_selected), inactiveDrawable)
            addState(intArrayOf(android.R.attr.state_selected), active)
        }
    }

    /**
     * A fixed-width gap between the tool buttons and the color picker. Its height of 1 pixel does
     * not matter in a horizontal row.
     */
    private fun createSpacer(context: Context) =
        Space(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                context.resources.getDimensionPixelSize(R.dimen.ub_paint_space_width),
                1
            )
        }

    override fun createView(context: Context): View {
        return LinearLayout(context).apply {
            gravity = Gravity.CENTER
            val markerToolDrawable = createLayerDrawable(context, R.drawable.ub_marker_color, R.drawable.ub_marker_outline)
            val pencilToolDrawable = createLayerDrawable(context, R.drawable.ub_pencil_color, R.drawable.ub_pencil_outline)
            val markerDrawable = createStateDrawable(context, markerToolDrawable, R.drawable.ub_marker_inactive)
            val pencilDrawable = createStateDrawable(context, pencilToolDrawable, R.drawable.ub_pencil_inactive)

            val markerSidePadding = context.resources.getDimensionPixelSize(R.dimen.ub_marker_padding_sides)
            val pencilSidePadding = context.resources.getDimensionPixelSize(R.dimen.ub_pencil_padding_sides)
            // Stroke widths are read from dimension resources as whole pixels and converted to
            // Float for the event.
            val markerStrokeWidth = context.resources.getDimensionPixelSize(R.dimen.ub_marker_stroke_width)
            val pencilStrokeWidth = context.resources.getDimensionPixelSize(R.dimen.ub_pencil_stroke_width)
            val markerButton = createToolButton(markerDrawable, markerSidePadding, PaintEvent.StrokeWidth(markerStrokeWidth.toFloat()))
            val pencilButton = createToolButton(pencilDrawable, pencilSidePadding, PaintEvent.StrokeWidth(pencilStrokeWidth.toFloat()))

            addView(markerButton)
            addView(pencilButton)
            addView(createSpacer(context))

            val colorPicker = UbColorPickerView(context, accentColor = colors.accent, backgroundColor = colors.background)
            // The picker fills the row's height and takes only the width it needs.
            colorPicker.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Each color choice is sent to the listener first. Then both active icons are retinted
            // and both buttons are invalidated so the new color is drawn.
            colorPicker.setOnColorSelected { color ->
                toolSelectedListener.invoke(PaintEvent.Color(color))
                // Layer 0 is the colored part of each tool icon
                DrawableCompat.setTint(markerToolDrawable.getDrawable(0), color)
                DrawableCompat.setTint(pencilToolDrawable.getDrawable(0), color)
                markerButton.invalidate()
                pencilButton.invalidate()
            }
            addView(colorPicker)
            // Sets the starting state: the picker is asked to select index 0, then a real click on
            // the marker runs its click listener, which reports the marker stroke width and marks
            // the marker selected.
            colorPicker.selectColor(0)
            markerButton.performClick()
        }
    }
}
