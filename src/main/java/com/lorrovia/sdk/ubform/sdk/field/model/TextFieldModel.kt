/*
 * Holds a free-text answer and its hint.
 */
package com.lorrovia.sdk.ubform.sdk.field.model

import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import org.json.JSONObject

/**
 * A free-text field ("text"); "placeholder" is the hint.
 */
class TextFieldModel(json: JSONObject, theme: UbInternalTheme) : FieldModel<String>(json, theme) {
    val placeholder: String = json.optString("placeholder")

    /**
     * Whitespace-only text such as "  " counts as no answer, so a required field stays unmet.
     */
    override fun hasValue(): Boolean = !value.isNullOrBlank()

    /**
     * The text goes to the rules as typed, untrimmed.
     */
    override fun getValues(): List<String> = if (hasValue()) listOf(value!!) else emptyList()
}
