package com.lorrovia.sdk.ubform.sdk.form

import androidx.fragment.app.Fragment

/**
 * A loaded form as handed to the host app: G is the fragment to place on screen.
 */
interface d_2 {
    fun G(): Fragment
}
