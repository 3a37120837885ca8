/*
 * Edits a text field with an EditText whose every change is copied into the model and reported to
 * the page.
 */
package com.lorrovia.sdk.ubform.sdk.field.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.lorrovia.sdk.ubform.sdk.field.model.TextFieldModel
import com.lorrovia.sdk.ubform.sdk.field.view.common.FieldView

class TextFieldView(context: Context, private val model: TextFieldModel) : FieldView(context, model) {

    private var editText: EditText? = null

    override fun createContent(): View = EditText(context).apply {
        hint = model.placeholder
        // The initial text is set before the watcher is added, so filling the box does not report
        // a change.
        setText(model.getFieldValue())
        setTextColor(model.internalTheme.colors.text)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // The whole current text is stored on every edit, including blank text, which
                // hasValue treats as no answer.
                model.setFieldValue(s?.toString())
                valueChanged()
            }
        })
        editText = this
    }

    /**
     * When the box holds text, setText("") fires the watcher, which stores "" and reports the
     * change; when it is already empty, nothing is reported.
     */
    override fun clearInput() {
        model.setFieldValue(null)
        if (!editText?.text.isNullOrEmpty()) editText?.setText("")
    }
}
