package com.lorrovia.sdk.ubform.telemetry

/**
 * Tracking level of telemetry: NO_TRACKING records nothing, ALL records every log.
 */
internal enum class LogFilter(val value: Int) {
    NO_TRACKING(0),
    ALL(1)
}
