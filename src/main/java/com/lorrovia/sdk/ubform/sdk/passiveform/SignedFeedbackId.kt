/*
 * Holds a feedback id and its signature, read from the JSON keys "id" and "sig".
 */
package com.lorrovia.sdk.ubform.sdk.passiveform

import org.json.JSONException
import org.json.JSONObject

internal class SignedFeedbackId(json: JSONObject) {

    val id: String = json.getString("id")
    val signature: String = json.getString("sig")

    @Throws(JSONException::class)
    constructor(data: String) : this(JSONObject(data))
}
