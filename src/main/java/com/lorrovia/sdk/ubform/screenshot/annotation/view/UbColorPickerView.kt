/*
 * Builds one round dot for each entry of COLORS in a horizontal row on the given background, and
 * wires each dot to selectColor with its index. selectColor can also be called directly to
 * preselect a colour. It restyles every dot and then reports the colour value to the listener set
 * by setOnColorSelected.
 */
package com.lorrovia.sdk.ubform.screenshot.annotation.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout

/**
 * A row of colour dots; the selected one gets an accent ring. The listener receives the colour.
 */
internal class UbColorPickerView(
    context: Context,
    private val accentColor: Int,
    private val backgroundColor: Int
) : LinearLayout(context) {

    private var listener: ((Int) -> Unit)? = null
    private val dots = ArrayList<View>()

    init {
        orientation = HORIZONTAL
        setBackgroundColor(backgroundColor)
        // Each dot is 24dp with a 4dp margin on every side, so it takes 32dp of row width, and the
        // six colours need 192dp.
        val size = (resources.displayMetrics.density * 24).toInt()
        val margin = (resources.displayMetrics.density * 4).toInt()
        COLORS.forEachIndexed { index, color ->
            val dot = View(context)
            dot.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
            }
            dot.layoutParams = LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) }
            dot.setOnClickListener { selectColor(index) }
            dots.add(dot)
            addView(dot)
        }
    }

    fun setOnColorSelected(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun selectColor(index: Int) {
        dots.forEachIndexed { dotIndex, dot ->
            (dot.background as GradientDrawable).setStroke(
                if (dotIndex == index) (resources.displayMetrics.density * 2).toInt() else 0,
                accentColor
            )
            dot.isSelected = dotIndex == index
        }
        // index must be in 0 to 5. Outside that range no dot is ringed and the COLORS lookup
        // throws.
        listener?.invoke(COLORS[index])
    }

    companion object {
        private val COLORS = intArrayOf(
            Color.parseColor("#E53935"),
            Color.parseColor("#FDD835"),
            Color.parseColor("#43A047"),
            Color.parseColor("#1E88E5"),
            Color.BLACK,
            Color.WHITE
        )
    }
}
