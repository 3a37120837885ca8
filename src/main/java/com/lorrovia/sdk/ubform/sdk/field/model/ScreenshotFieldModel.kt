package com.lorrovia.sdk.ubform.sdk.field.model

import com.lorrovia.sdk.ubform.sdk.UbScreenshot
import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import org.json.JSONObject

/**
 * An optional screenshot ("screenshot"); it is sent apart from the other values.
 */
class ScreenshotFieldModel(json: JSONObject, theme: UbInternalTheme) : FieldModel<UbScreenshot>(json, theme) {
    override fun getValues(): List<String> = emptyList()

    override fun getSubmitValue(): Any? = null
}
