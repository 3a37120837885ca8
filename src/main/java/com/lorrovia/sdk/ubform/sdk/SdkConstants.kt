package com.lorrovia.sdk.ubform.sdk

object SdkConstants {
    /** Connection states given by ConnectivityChecker.getConnectionStatus. */
    const val NO_CONNECTION = 0
    const val CONNECTION_WIFI = 1
    const val CONNECTION_MOBILE = 2
}
