/*
 * Exposes the form as a DialogFragment; the form classes here return themselves.
 */
package com.lorrovia.sdk.ubform.sdk.form

import androidx.fragment.app.DialogFragment

interface FormHost {
    val self: DialogFragment
}
