package com.lorrovia.sdk.ubform.di

object Injector {

    /**
     * The component of type clazz; throws IllegalStateException when the SDK has not registered
     * one (it is not initialised).
     */
    fun <T> get(holder: ComponentHolder, clazz: Class<T>): T =
        holder.find(clazz) ?: throw IllegalStateException("${clazz.simpleName} not available, initialize the SDK first")
}
