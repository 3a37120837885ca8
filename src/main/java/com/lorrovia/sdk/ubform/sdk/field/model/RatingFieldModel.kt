package com.lorrovia.sdk.ubform.sdk.field.model

import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import org.json.JSONObject

/**
 * A star rating ("rating") from 1 to "scale" (5 when not given).
 */
class RatingFieldModel(json: JSONObject, theme: UbInternalTheme) : FieldModel<Int>(json, theme) {
    val scale: Int = json.optInt("scale", 5)

    override fun hasValue(): Boolean = (value ?: 0) > 0
}
