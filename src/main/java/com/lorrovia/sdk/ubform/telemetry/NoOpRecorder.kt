/*
 * Implements LogRecorder without keeping anything: every call is accepted and dropped, so callers
 * can use it in place of a real recorder.
 */
package com.lorrovia.sdk.ubform.telemetry

import com.lorrovia.sdk.ubform.AppInfo
import org.json.JSONObject

/**
 * Records nothing (used while the app is debuggable).
 */
internal class NoOpRecorder : LogRecorder {
    override fun setAppInfo(appInfo: AppInfo) = Unit

    override fun setFilter(filter: Int) = Unit

    /**
     * Returns itself so chained trackParameter calls still work.
     */
    override fun trackParameter(key: String, value: Any?): LogRecorder = this

    override fun stop() = Unit

    override fun getLog(): JSONObject = JSONObject()
}
