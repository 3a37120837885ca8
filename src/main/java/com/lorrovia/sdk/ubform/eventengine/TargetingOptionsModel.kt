package com.lorrovia.sdk.ubform.eventengine

/**
 * The rule of a campaign: the screen event that shows it and the custom variables that must hold
 * the given values.
 */
data class TargetingOptionsModel(
    val event: String,
    val customVariables: Map<String, String> = emptyMap()
) {
    fun matches(eventName: String, variables: Map<String, Any?>): Boolean =
        event == eventName && customVariables.all { (key, value) -> variables[key]?.toString() == value }
}
