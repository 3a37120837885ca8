/*
 * Events the selector emits, carrying either a new paint color or a new stroke width.
 */
package com.lorrovia.sdk.ubform.screenshot.annotation.paint

internal sealed class PaintEvent {

    class Color(val color: Int) : PaintEvent()
    class StrokeWidth(val width: Float) : PaintEvent()
}
