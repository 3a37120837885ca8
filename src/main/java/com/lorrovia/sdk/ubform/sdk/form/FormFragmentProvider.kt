package com.lorrovia.sdk.ubform.sdk.form

import androidx.fragment.app.Fragment

/**
 * A loaded form as handed to the host app: getFragment gives the fragment to place on screen.
 */
interface FormFragmentProvider {
    fun getFragment(): Fragment
}
