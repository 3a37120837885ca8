/*
 * Reads a form's five colours, falling back to a fixed default for each one.
 */
package com.lorrovia.sdk.ubform.sdk.form.model

import android.graphics.Color
import org.json.JSONObject

/**
 * Colours of a form, read from its "colors" object ("#RRGGBB" strings).
 */
class UbColors(
    val accent: Int,
    val background: Int,
    val title: Int,
    val text: Int,
    val error: Int
) {
    companion object {
        fun fromJson(json: JSONObject?): UbColors {
            // A missing key or a null object yields the default; a string Color.parseColor rejects
            // throws IllegalArgumentException and also yields the default.
            fun color(key: String, default: String): Int = try {
                Color.parseColor(json?.optString(key, default) ?: default)
            } catch (e: IllegalArgumentException) {
                Color.parseColor(default)
            }
            return UbColors(
                color("accent", "#00A5C9"),
                color("background", "#FFFFFF"),
                color("title", "#000000"),
                color("text", "#5D5D5D"),
                color("error", "#F5A623")
            )
        }
    }
}
