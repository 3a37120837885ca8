/*
 * Declares what a presenter bound to a PageView offers: its page index, refresh, error clearing,
 * values and rule fields keyed by string, and going back.
 */
package com.lorrovia.sdk.ubform.sdk.page.mvp

import com.lorrovia.sdk.ubform.sdk.Presenter
import com.lorrovia.sdk.ubform.sdk.rule.RuleFieldModel

interface PagePresenter : Presenter<PageView> {

    fun getPageIndex(): Int

    fun refreshPage()

    fun clearErrors()

    fun getValues(): Map<String, List<String>>

    fun getRuleFields(): Map<String, RuleFieldModel>

    fun putValues(ruleTag: String, values: List<String>)

    fun onPageShown()

    fun goBack()
}
