package com.lorrovia.sdk.ubform.sdk

/**
 * A presenter of view type V: bind fills the attached view, unbind lets it go.
 */
interface Presenter<V> {
    fun bind()

    fun unbind()
}
