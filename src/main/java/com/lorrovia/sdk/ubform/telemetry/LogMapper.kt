package com.lorrovia.sdk.ubform.telemetry

import org.json.JSONArray

internal interface LogMapper {

    /**
     * Splits a packed payload {"i": info, "logs": [...]} into single logs that each carry "i".
     */
    fun flattenLogs(logs: String): JSONArray

    /**
     * Packs single logs into one payload with the info of the first log.
     */
    fun packLogs(logs: List<String>): String
}
