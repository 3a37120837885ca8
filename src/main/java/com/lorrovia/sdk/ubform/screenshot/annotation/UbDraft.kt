package com.lorrovia.sdk.ubform.screenshot.annotation

import android.graphics.Canvas

/**
 * What a tool has drawn so far; draw puts it onto the screenshot's canvas.
 */
internal interface UbDraft {
    fun draw(canvas: Canvas)
}
