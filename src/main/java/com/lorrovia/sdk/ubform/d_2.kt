package com.lorrovia.sdk.ubform

/**
 * Result of loading a passive form: b with the loaded form, a when it could not be loaded, c with
 * the text of its main button.
 */
interface d_2 {
    fun b(formHost: com.lorrovia.sdk.ubform.sdk.form.d_2)

    fun a()

    fun c(text: String)
}
