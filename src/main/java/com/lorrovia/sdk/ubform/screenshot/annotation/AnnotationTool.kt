package com.lorrovia.sdk.ubform.screenshot.annotation

import android.content.Context
import android.view.View

/**
 * The picker of a tool's settings; each choice goes to toolSelectedListener as an event T.
 */
internal interface AnnotationTool<T> {
    var toolSelectedListener: (T) -> Unit

    fun createView(context: Context): View

    /** Where the picker sits on the annotation screen. */
    enum class Position {
        BOTTOM
    }
}
