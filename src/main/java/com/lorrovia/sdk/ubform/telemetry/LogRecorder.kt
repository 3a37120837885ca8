package com.lorrovia.sdk.ubform.telemetry

import com.lorrovia.sdk.ubform.AppInfo
import org.json.JSONObject

/**
 * Collects one telemetry log; stop hands it over for storing.
 */
internal interface LogRecorder {

    fun setAppInfo(appInfo: AppInfo)

    fun setFilter(filter: Int)

    fun trackParameter(key: String, value: Any?): LogRecorder

    fun stop()

    /**
     * The log, or an empty object when the filter records nothing.
     */
    fun getLog(): JSONObject
}
