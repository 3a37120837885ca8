/*
 * Declares the view side of a form page. It loads and shows fields, builds buttons and themed
 * title, text and error views from a UbInternalTheme, and sets the progress and the shown page. As
 * a View.OnClickListener, it also receives clicks.
 */
package com.lorrovia.sdk.ubform.sdk.page.mvp

import android.view.View
import android.widget.Button
import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import com.lorrovia.sdk.ubform.sdk.mvp.presenter.BaseFieldPresenter
import org.json.JSONException

interface PageView : View.OnClickListener {

    /**
     * Implementations may throw JSONException while reading the field models.
     */
    @Throws(JSONException::class)
    fun loadFields(fieldsModel: List<FieldModel<*>>)

    /**
     * The returned Button may be null, so callers must check it before use.
     */
    fun createButton(text: String, theme: UbInternalTheme): Button?

    fun applyTitleTheme(title: String, theme: UbInternalTheme)

    fun applyTextTheme(text: String, theme: UbInternalTheme)

    fun createNavButton(text: String, theme: UbInternalTheme): Button?

    fun applyTheme(theme: UbInternalTheme, isCursorColorMain: Boolean)

    fun showPage(currentPage: Int)

    fun setProgress(progress: Int)

    fun applyErrorTheme(text: String, theme: UbInternalTheme)

    fun addFieldView(view: View)

    fun showPageTitle(title: Int, titleText: String, theme: UbInternalTheme)

    fun hideLoading()

    fun showFields(fields: List<BaseFieldPresenter<*, *>>)

}
