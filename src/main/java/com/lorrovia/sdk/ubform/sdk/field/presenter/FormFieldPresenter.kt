package com.lorrovia.sdk.ubform.sdk.field.presenter

import com.lorrovia.sdk.ubform.sdk.field.model.common.FieldModel
import com.lorrovia.sdk.ubform.sdk.field.view.common.FieldView
import com.lorrovia.sdk.ubform.sdk.mvp.presenter.BaseFieldPresenter
import com.lorrovia.sdk.ubform.sdk.page.mvp.PagePresenter

/**
 * Presenter of one field; changes of its value go to the page so the rules are applied again.
 */
class FormFieldPresenter(model: FieldModel<*>, ruleManager: PagePresenter) :
    BaseFieldPresenter<FieldModel<*>, FieldView>(model, ruleManager) {

    override fun attachView(fieldView: FieldView) {
        setView(fieldView)
        fieldView.onValueChanged = { onValueChanged() }
    }

    private fun onValueChanged() {
        val values = model.getValues()
        // Only a changed value goes to the page, so clearing a hidden field cannot start the
        // rules over and over.
        model.description?.let { if (ruleManager.getValues()[it] != values) ruleManager.putValues(it, values) }
        if (model.hasValue()) updateErrorVisibility(false)
    }
}
