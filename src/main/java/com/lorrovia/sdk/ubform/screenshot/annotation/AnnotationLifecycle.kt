package com.lorrovia.sdk.ubform.screenshot.annotation

/**
 * Called when the annotation screen leaves a tool (onDetach) and when the annotation is done
 * (onFinished).
 */
internal interface AnnotationLifecycle {
    fun onDetach()

    fun onFinished()
}
