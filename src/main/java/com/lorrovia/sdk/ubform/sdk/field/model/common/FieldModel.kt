package com.lorrovia.sdk.ubform.sdk.field.model.common

import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import com.lorrovia.sdk.ubform.sdk.rule.RuleFieldModel
import org.json.JSONObject

/**
 * One field of a form, read from its JSON: "type", "id", "title", "required", "rule". The id is the
 * field's description, the name other fields' rules and the submitted data use.
 */
abstract class FieldModel<T>(json: JSONObject, val internalTheme: UbInternalTheme) {

    val type: String = json.optString("type")
    val description: String? = if (json.has("id")) json.getString("id") else null
    val title: String = json.optString("title")
    val isRequired: Boolean = json.optBoolean("required", false)
    val rule: RuleFieldModel? = json.optJSONObject("rule")?.let { RuleFieldModel.fromJson(it) }
    var isVisible: Boolean = true
    val isEnabled: Boolean = json.optBoolean("enabled", true)

    protected var value: T? = null

    fun getFieldValue(): T? = value

    open fun setFieldValue(value: T?) {
        this.value = value
    }

    /**
     * The value as strings, as rules compare it; empty when there is none.
     */
    open fun getValues(): List<String> = value?.let { listOf(it.toString()) } ?: emptyList()

    open fun hasValue(): Boolean = value != null

    /**
     * The value as it is submitted.
     */
    open fun getSubmitValue(): Any? = value
}
