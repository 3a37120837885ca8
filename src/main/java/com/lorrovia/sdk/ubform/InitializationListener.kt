package com.lorrovia.sdk.ubform

/**
 * Told when the SDK has been initialised.
 */
interface InitializationListener {
    fun onLorroviaInitialized()
}
