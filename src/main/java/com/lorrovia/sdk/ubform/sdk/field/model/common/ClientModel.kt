package com.lorrovia.sdk.ubform.sdk.field.model.common

import org.json.JSONObject

/**
 * What the host app tells about the client when feedback is given: its custom variables.
 */
class ClientModel(val customVariables: Map<String, Any?>) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        customVariables.forEach { (key, value) -> json.put(key, value?.toString() ?: JSONObject.NULL) }
        return json
    }
}
