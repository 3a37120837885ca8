package com.lorrovia.sdk.ubform.screenshot.annotation

import android.content.Context
import android.view.View

/**
 * An annotation tool: its icon, its picker, the view it draws in and its draft. undoListener is
 * told whether there is something to undo.
 */
internal interface ToolItem<T> {
    val stateKey: String
    val isInitialized: Boolean
    val toolPicker: AnnotationTool<T>?
    val icon: Int
    val actionType: ActionType
    var undoListener: (Boolean) -> Unit
    val view: View?
    val draft: UbDraft?

    fun createView(context: Context): View

    fun clearDrawing()
}
