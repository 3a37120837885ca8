package com.lorrovia.sdk.ubform.di

/**
 * The SDK's components by class, registered when the SDK is initialised.
 */
class ComponentHolder {

    private val components = HashMap<Class<*>, Any>()

    @Synchronized
    fun <T : Any> put(clazz: Class<T>, component: T) {
        components[clazz] = component
    }

    @Synchronized
    fun <T> find(clazz: Class<T>): T? = clazz.cast(components[clazz])

    object ComponentHolderSingleton {
        private val holder = ComponentHolder()

        fun get(): ComponentHolder = holder
    }
}
