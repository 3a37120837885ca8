package com.lorrovia.sdk.ubform.database.telemetry.dao

/**
 * One stored telemetry log: its id and its JSON text.
 */
data class LogEntity(val id: String, val log: String)
