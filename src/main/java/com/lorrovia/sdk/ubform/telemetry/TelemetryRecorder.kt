/*
 * Builds one telemetry log. The constructor stamps an id and start time on a copy of the template,
 * trackParameter gathers parameters, and stop adds them with the elapsed milliseconds before
 * calling onStop. The filter is applied only when getLog reads the result.
 */
package com.lorrovia.sdk.ubform.telemetry

import com.lorrovia.sdk.ubform.AppInfo
import org.json.JSONObject
import java.util.UUID

/**
 * Records one log: {"id", "t" (start time), "i" (app info), "p" (parameters), "d" (duration)}.
 * onStop receives the recorder once stop is called.
 */
internal class TelemetryRecorder(
    private var filter: Int,
    log: JSONObject,
    private val onStop: (LogRecorder) -> Unit
) : LogRecorder {

    /**
     * Round-tripping through a string gives a separate object, so the puts below never change the
     * caller's template.
     */
    private val log = JSONObject(log.toString())
    private val parameters = JSONObject()
    private val start = System.currentTimeMillis()

    init {
        this.log.put("id", UUID.randomUUID().toString())
        this.log.put("t", start)
    }

    override fun setAppInfo(appInfo: AppInfo) {
        log.put("i", appInfo.toJson())
    }

    override fun setFilter(filter: Int) {
        this.filter = filter
    }

    override fun trackParameter(key: String, value: Any?): LogRecorder {
        // JSONObject.put with null would drop the key, so null is stored as JSONObject.NULL to
        // keep the parameter in the log.
        parameters.put(key, value ?: JSONObject.NULL)
        return this
    }

    override fun stop() {
        log.put("p", parameters)
        log.put("d", System.currentTimeMillis() - start)
        onStop(this)
    }

    override fun getLog(): JSONObject = if (filter == LogFilter.NO_TRACKING.value) JSONObject() else log
}
