package com.lorrovia.sdk.ubform.sdk.position

/**
 * Where a campaign banner is shown; position is the stored and transmitted form.
 */
enum class Position(val position: String) {
    TOP("top"),
    BOTTOM("bottom");

    companion object {
        /**
         * Unknown or missing values give BOTTOM.
         */
        fun fromString(value: String?): Position = values().firstOrNull { it.position == value } ?: BOTTOM
    }
}
