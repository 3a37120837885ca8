package com.lorrovia.sdk.ubform.sdk.form.model

/**
 * The look of a form as the SDK applies it: its colours and text sizes in sp.
 */
class UbInternalTheme(
    val colors: UbColors,
    val titleSize: Float = 18f,
    val textSize: Float = 15f
)
