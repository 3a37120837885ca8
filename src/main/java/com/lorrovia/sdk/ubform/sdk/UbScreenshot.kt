package com.lorrovia.sdk.ubform.sdk

import android.content.Context
import android.net.Uri
import android.util.Base64

/**
 * A screenshot attached to a form, kept as the Uri of the image.
 */
class UbScreenshot(val uri: Uri) {

    /**
     * The image bytes as Base64 (no line breaks), or null when they cannot be read.
     */
    fun toBase64String(context: Context): String? = try {
        context.contentResolver.openInputStream(uri)?.use {
            Base64.encodeToString(it.readBytes(), Base64.NO_WRAP)
        }
    } catch (e: Exception) {
        null
    }
}
