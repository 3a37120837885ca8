/*
 * Converts campaign rules between TargetingOptionsModel and JSON, so the output of toJson parses
 * back into an equal model.
 */
package com.lorrovia.sdk.ubform.net.parser

import com.lorrovia.sdk.ubform.eventengine.TargetingOptionsModel
import org.json.JSONObject

/**
 * Reads and writes a campaign rule as {"event": name, "customVariables": {key: value}}.
 */
object TargetingOptionsParser {

    fun parse(json: JSONObject): TargetingOptionsModel {
        val variables = HashMap<String, String>()
        // A missing customVariables object gives an empty map, while a missing event makes
        // getString throw JSONException.
        json.optJSONObject("customVariables")?.let { vars ->
            vars.keys().forEach { key -> variables[key] = vars.getString(key) }
        }
        return TargetingOptionsModel(json.getString("event"), variables)
    }

    fun toJson(model: TargetingOptionsModel): JSONObject =
        JSONObject().put("event", model.event).put("customVariables", JSONObject(model.customVariables))
}
