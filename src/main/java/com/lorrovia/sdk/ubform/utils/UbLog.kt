package com.lorrovia.sdk.ubform.utils

import android.util.Log

/**
 * The SDK's log; info lines only while debug logging is on, errors always.
 */
object UbLog {
    private const val TAG = "UbForm"

    @JvmStatic
    var isDebugEnabled = false

    fun info(message: String) {
        if (isDebugEnabled) Log.i(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
