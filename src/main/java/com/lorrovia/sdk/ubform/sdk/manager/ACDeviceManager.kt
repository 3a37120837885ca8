package com.lorrovia.sdk.ubform.sdk.manager

import com.lorrovia.sdk.ubform.ext.executeRequest
import com.lorrovia.sdk.ubform.net.http.Request
import com.lorrovia.sdk.ubform.net.http.UbServiceClient
import com.lorrovia.sdk.ubform.sdk.form.model.FormType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Reads the app's settings from the feedback backend (GET settings/{appId}).
 */
internal class ACDeviceManager(private val client: UbServiceClient, private val appId: String) {

    /**
     * The tracking level the settings give for formType, or default when they cannot be read or
     * do not name it.
     */
    suspend fun setTracking(formType: FormType, default: Int): Int = withContext(Dispatchers.IO) {
        try {
            val response = client.executeRequest(Request(Request.GET, "settings/$appId")).first()
            val body = response.body ?: return@withContext default
            JSONObject(body).optInt(formType.type, default)
        } catch (e: Exception) {
            default
        }
    }
}
