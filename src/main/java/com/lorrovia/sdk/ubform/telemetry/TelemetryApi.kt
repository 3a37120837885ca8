/*
 * Declares the telemetry entry point: the app info, log store, settings reader and debuggable flag
 * it holds as mutable properties, and the operations for sending, observing and recording logs.
 */
package com.lorrovia.sdk.ubform.telemetry

import com.lorrovia.sdk.ubform.AppInfo
import com.lorrovia.sdk.ubform.database.telemetry.dao.LogDao
import com.lorrovia.sdk.ubform.sdk.manager.ACDeviceManager
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

internal interface TelemetryApi {
    var appInfo: AppInfo?
    var dao: LogDao?
    var manager: ACDeviceManager?
    var isDebuggable: Boolean

    fun sendLogs(logsAsString: String)

    fun observeLogs(): Flow<String>?

    fun createRecorder(log: JSONObject): LogRecorder
}
