/*
 * Shows a rating field as a RatingBar with one star per scale step, writing whole-star picks into
 * the model and reporting each change so the page reapplies its rules.
 */
package com.lorrovia.sdk.ubform.sdk.field.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import com.lorrovia.sdk.ubform.sdk.field.model.RatingFieldModel
import com.lorrovia.sdk.ubform.sdk.field.view.common.FieldView

class RatingFieldView(context: Context, private val model: RatingFieldModel) : FieldView(context, model) {

    private var ratingBar: RatingBar? = null

    override fun createContent(): View = RatingBar(context).apply {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        numStars = model.scale
        stepSize = 1f
        rating = (model.getFieldValue() ?: 0).toFloat()
        // fromUser is false for ratings set in code, such as the reset in clearInput, so those do
        // not write the model or report here.
        setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) {
                // stepSize 1 makes every user rating a whole number, e.g. 3.0f becomes 3.
                model.setFieldValue(rating.toInt())
                valueChanged()
            }
        }
        ratingBar = this
    }

    override fun clearInput() {
        model.setFieldValue(null)
        ratingBar?.rating = 0f
        // Reported even though the model is now null, so the page sees the rating removed.
        valueChanged()
    }
}
