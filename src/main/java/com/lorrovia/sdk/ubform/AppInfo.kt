/*
 * Holds the host app and device as an immutable value. create builds it from the context's package
 * data and the Build constants, and toJson writes each field under its own name into one flat JSON
 * object.
 */
package com.lorrovia.sdk.ubform

import android.content.Context
import android.os.Build
import org.json.JSONObject

/**
 * The host app and device the SDK runs in, sent with feedback and telemetry.
 */
data class AppInfo(
    val appId: String,
    val appName: String,
    val appVersion: String,
    val osVersion: String,
    val device: String,
    val sdkVersion: String
) {
    fun toJson(): JSONObject = JSONObject()
        .put("appId", appId)
        .put("appName", appName)
        .put("appVersion", appVersion)
        .put("osVersion", osVersion)
        .put("device", device)
        .put("sdkVersion", sdkVersion)

    companion object {
        const val SDK_VERSION = "1.0"

        fun create(context: Context, appId: String): AppInfo {
            // A missing package entry or a null versionName leaves the version as an empty string
            // instead of failing creation.
            val version = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                ""
            }
            val name = context.applicationInfo.loadLabel(context.packageManager).toString()
            // A null OS release or model also becomes an empty string, so every field of the
            // result is non-null.
            return AppInfo(appId, name, version, Build.VERSION.RELEASE ?: "", Build.MODEL ?: "", SDK_VERSION)
        }
    }
}
