/*
 * Form SDK contract extended with a way to apply an internal theme.
 */
package com.lorrovia.sdk.ubform.sdk.form

import com.lorrovia.sdk.ubform.sdk.FormSdkContract
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme

open interface ThemedFormView : FormSdkContract {
    fun setTheme(theme: UbInternalTheme)
}
