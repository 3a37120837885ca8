package com.lorrovia.sdk.ubform.sdk.rule

import org.json.JSONObject

/**
 * Shows a field only while the field fieldId holds one of values (or none of them when negated).
 */
class RuleFieldModel(val fieldId: String, val values: List<String>, val isNegated: Boolean) {

    companion object {
        fun fromJson(json: JSONObject): RuleFieldModel {
            val array = json.optJSONArray("values")
            val values = ArrayList<String>()
            if (array != null) {
                for (index in 0 until array.length()) values.add(array.getString(index))
            }
            return RuleFieldModel(json.getString("fieldId"), values, json.optBoolean("negated", false))
        }
    }
}
