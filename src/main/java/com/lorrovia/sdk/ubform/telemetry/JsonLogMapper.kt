/*
 * Converts between a batch JSON object, holding a shared "i" block and a "logs" array, and
 * per-entry objects: flattenLogs copies the block into each entry, while packLogs strips it from
 * each entry and rebuilds the batch.
 */
package com.lorrovia.sdk.ubform.telemetry

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class JsonLogMapper : LogMapper {

    override fun flattenLogs(logs: String): JSONArray {
        val array = JSONArray()
        try {
            val entity = JSONObject(logs)
            // get throws when "i" is absent, so input without it also flattens to an empty array.
            val info = entity.get("i")
            val jsonLogs = entity.remove("logs") as JSONArray?
            jsonLogs?.let {
                for (index in 0 until jsonLogs.length()) {
                    val item = jsonLogs.getJSONObject(index)
                    item.put("i", info)
                    array.put(item)
                }
            }
        } catch (e: JSONException) {
            // Malformed input yields an empty array
        }
        return array
    }

    override fun packLogs(logs: List<String>): String {
        val array = JSONArray("[]")
        var info: JSONObject? = null
        logs.forEachIndexed { index, s ->
            try {
                val entity = JSONObject(s)
                val detectedInfo = entity.remove("i") as JSONObject?
                if (index == 0) {
                    // Only the first entry's block is kept; if that entry is malformed or lacks
                    // "i", info stays null and the result is an empty string.
                    info = detectedInfo
                }
                array.put(entity)
            } catch (e: JSONException) {
                // Malformed entries are skipped
            }
        }
        return info?.let {
            JSONObject().put("i", info).put("logs", array).toString()
        }.orEmpty()
    }
}
