/*
 * Maps the active network reported by ConnectivityManager to one of the SdkConstants connection
 * states. isNetworkAvailable is true for any state except NO_CONNECTION.
 */
package com.lorrovia.sdk.ubform.ext

import android.content.Context
import android.net.ConnectivityManager
import com.lorrovia.sdk.ubform.sdk.SdkConstants

object ConnectivityChecker {

    fun isNetworkAvailable(context: Context): Boolean =
        getConnectionStatus(context) != SdkConstants.NO_CONNECTION

    /**
     * One of SdkConstants.NO_CONNECTION, CONNECTION_WIFI, CONNECTION_MOBILE.
     */
    @Suppress("DEPRECATION")
    fun getConnectionStatus(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        // A missing manager, no active network and a network that is not connected all count as
        // offline.
        if (info == null || !info.isConnected) return SdkConstants.NO_CONNECTION
        // Any connected type other than Wi-Fi is reported as CONNECTION_MOBILE.
        return if (info.type == ConnectivityManager.TYPE_WIFI) SdkConstants.CONNECTION_WIFI else SdkConstants.CONNECTION_MOBILE
    }
}
