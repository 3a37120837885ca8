/*
 * Builds the form screen: the title on top, the field views stacked in a scroll view, and a row
 * with the close and main buttons. bindPresenter fills it from the presenter's FormData, creates
 * one field view per field presenter and attaches each, then attaches and binds the presenter and
 * routes the buttons to it. setTheme colours the frame from the form's theme, while each field
 * view themes itself.
 */
package com.lorrovia.sdk.ubform.sdk.form.view

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.sdk.field.model.RatingFieldModel
import com.lorrovia.sdk.ubform.sdk.field.model.ScreenshotFieldModel
import com.lorrovia.sdk.ubform.sdk.field.model.TextFieldModel
import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel
import com.lorrovia.sdk.ubform.sdk.field.view.RatingFieldView
import com.lorrovia.sdk.ubform.sdk.field.view.ScreenshotFieldView
import com.lorrovia.sdk.ubform.sdk.field.view.TextFieldView
import com.lorrovia.sdk.ubform.sdk.field.view.common.FieldView
import com.lorrovia.sdk.ubform.sdk.form.ThemedFormView
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import com.lorrovia.sdk.ubform.sdk.form.presenter.FormPresenter

/**
 * The form on screen: title, the fields in a scroll view, and the main (send) button, with a close
 * button when the config asks for one.
 */
class FormView(context: Context, private val config: ViewConfig) : LinearLayout(context), ThemedFormView {

    /**
     * Built by BaseFormFragment from its arguments.
     */
    class ViewConfig(val showCloseButton: Boolean)

    private val titleView = TextView(context)
    private val fieldsLayout = LinearLayout(context)
    private val mainButton = Button(context)
    private val closeButton = Button(context)

    init {
        orientation = VERTICAL
        id = R.id.ub_form_view
        /**
         * 16dp in pixels, e.g. density 3.0 gives 48 px.
         */
        val padding = (resources.displayMetrics.density * 16).toInt()
        setPadding(padding, padding, padding, padding)
        addView(titleView)
        fieldsLayout.orientation = VERTICAL
        addView(ScrollView(context).apply {
            addView(fieldsLayout)
        }, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        val buttons = LinearLayout(context)
        closeButton.id = R.id.ub_form_close
        closeButton.setText(R.string.ub_button_close)
        /**
         * GONE also removes the close button's space from the row.
         */
        closeButton.visibility = if (config.showCloseButton) VISIBLE else GONE
        mainButton.id = R.id.ub_form_submit
        buttons.addView(closeButton)
        buttons.addView(mainButton)
        addView(buttons)
    }

    fun bindPresenter(presenter: FormPresenter) {
        val formData = presenter.formData
        titleView.text = formData.title
        mainButton.text = formData.submitText
        setTheme(formData.theme)
        // Old field views are removed so binding again does not stack a second set.
        fieldsLayout.removeAllViews()
        // Views are added in field presenter order, which follows FormData's page and field order.
        presenter.fieldPresenters.forEach { fieldPresenter ->
            val fieldView = createFieldView(fieldPresenter.model)
            fieldPresenter.attachView(fieldView)
            fieldsLayout.addView(fieldView)
        }
        // attachView comes before bind, since refreshPage and clearErrors do nothing while the
        // presenter has no view.
        presenter.attachView(this)
        presenter.bind()
        // The returned flag is not used; the presenter shows errors or closes the form itself.
        mainButton.setOnClickListener { presenter.onMainButtonClicked() }
        // Closing reports an unsent result through goBack.
        closeButton.setOnClickListener { presenter.goBack() }
    }

    override fun setTheme(theme: UbInternalTheme) {
        setBackgroundColor(theme.colors.background)
        titleView.setTextColor(theme.colors.title)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, theme.titleSize)
        mainButton.setTextColor(theme.colors.accent)
        closeButton.setTextColor(theme.colors.text)
    }

    /**
     * Has a case for each of the three types FormData creates; a field type added there needs a
     * view here, or binding throws IllegalArgumentException.
     */
    private fun createFieldView(model: FieldModel<*>): FieldView = when (model) {
        is TextFieldModel -> TextFieldView(context, model)
        is RatingFieldModel -> RatingFieldView(context, model)
        is ScreenshotFieldModel -> ScreenshotFieldView(context, model)
        else -> throw IllegalArgumentException("No view for field type ${model.type}")
    }
}
