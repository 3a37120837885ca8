package com.lorrovia.sdk.ubform

/**
 * Told when the SDK has been initialised (a).
 */
interface g_2 {
    fun a()
}
