package com.lorrovia.sdk.ubform.screenshot.annotation

/**
 * The actions the annotation screen offers while a tool is active.
 */
internal enum class ActionType {
    DONE_AND_UNDO
}
