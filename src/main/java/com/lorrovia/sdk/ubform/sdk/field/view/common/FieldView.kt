/*
 * Lays out one field as a vertical stack of title, the subclass's input and an error line,
 * coloured and sized from the field's internal theme. The presenter drives it through the
 * PresenterView calls and sets onValueChanged; subclasses call valueChanged after each input
 * change. The input is built lazily in the first setupView call.
 */
package com.lorrovia.sdk.ubform.sdk.field.view.common

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel
import com.lorrovia.sdk.ubform.sdk.mvp.contract.PresenterView

/**
 * The view of one field: its title, its input (createContent) and an error line shown while a
 * required field is empty. onValueChanged is called after each change of the input.
 */
abstract class FieldView(context: Context, protected val field: FieldModel<*>) : LinearLayout(context), PresenterView {

    /**
     * Set by the field presenter; while null, changes are not reported.
     */
    var onValueChanged: (() -> Unit)? = null

    private val titleView = TextView(context)
    private val errorView = TextView(context)
    private var content: View? = null

    init {
        orientation = VERTICAL
        // 8dp in pixels, e.g. density 2.0 gives 16 px.
        val padding = (resources.displayMetrics.density * 8).toInt()
        setPadding(padding, padding, padding, padding)
        val colors = field.internalTheme.colors
        titleView.setTextColor(colors.title)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, field.internalTheme.titleSize)
        errorView.setTextColor(colors.error)
        errorView.setText(R.string.ub_field_error)
        errorView.visibility = GONE
        // Only the title is added here; setupView adds the input and then the error line, so the
        // error sits below the input.
        addView(titleView)
    }

    protected abstract fun createContent(): View

    protected fun valueChanged() {
        onValueChanged?.invoke()
    }

    override fun setupView() {
        // The guard keeps repeated setupView calls from creating or adding the input and error
        // line twice.
        if (content == null) {
            content = createContent().also { addView(it) }
            addView(errorView)
        }
        // Enabled state is reapplied on every call, to the layout and its input.
        isEnabled = field.isEnabled
        content?.isEnabled = field.isEnabled
    }

    override fun resetView() {
        setErrorVisible(false)
    }

    override fun setTitle(title: String?, theme: String?) {
        // Title and theme string are joined with nothing between them; a null part counts as
        // empty.
        titleView.text = (title ?: "") + (theme ?: "")
    }

    override fun setDescription(title: String?) {
        // The description is kept as the view's tag.
        tag = title
    }

    override fun setFieldVisible(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }

    override fun setErrorVisible(visible: Boolean) {
        errorView.visibility = if (visible) VISIBLE else GONE
    }

    override fun setTitleRequired(themeTitle: String?, required: Boolean) {
        // For a required field the spoken title becomes the title, a comma and the required
        // string; otherwise it is the title alone.
        titleView.contentDescription = if (required) "$themeTitle, " + context.getString(R.string.ub_field_required) else themeTitle
    }
}
