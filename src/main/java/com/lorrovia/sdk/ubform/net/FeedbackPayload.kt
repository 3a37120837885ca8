package com.lorrovia.sdk.ubform.net

import org.json.JSONException
import org.json.JSONObject

/**
 * One feedback to send: data is its JSON text ({"id", "appId", "formId", "data", ..., and
 * "screenshot" when one is attached}); id is the local id the retry queue keys it by.
 */
class FeedbackPayload(var id: String, val data: String) {

    private val json: JSONObject get() = JSONObject(data)

    fun getDescription(): String = "feedback $id for form " + json.optString("formId")

    /**
     * The JSON sent as the feedback itself: data without the screenshot.
     */
    fun getFeedbackBody(): String = json.apply { remove("screenshot") }.toString()

    fun getScreenshot(): String? = json.let { if (it.has("screenshot")) it.getString("screenshot") else null }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(data: String): FeedbackPayload = FeedbackPayload(JSONObject(data).getString("id"), data)
    }
}
