package com.lorrovia.sdk.ubform

/**
 * Result of loading a passive form: onFormLoaded with the loaded form, onFormLoadFailed when it could
 * not be loaded, mainButtonTextUpdated with the text of its main button.
 */
interface FormLoadCallback {
    fun onFormLoaded(formHost: com.lorrovia.sdk.ubform.sdk.form.FormFragmentProvider)

    fun onFormLoadFailed()

    fun mainButtonTextUpdated(text: String)
}
