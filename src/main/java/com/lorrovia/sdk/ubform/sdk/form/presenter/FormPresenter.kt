package com.lorrovia.sdk.ubform.sdk.form.presenter

import com.lorrovia.sdk.ubform.UbFormManager
import com.lorrovia.sdk.ubform.sdk.entity.FeedbackResult
import com.lorrovia.sdk.ubform.sdk.field.model.RatingFieldModel
import com.lorrovia.sdk.ubform.sdk.field.model.common.ClientModel
import com.lorrovia.sdk.ubform.sdk.field.presenter.FormFieldPresenter
import com.lorrovia.sdk.ubform.sdk.form.FormType
import com.lorrovia.sdk.ubform.sdk.form.model.FormData
import com.lorrovia.sdk.ubform.sdk.form.view.FormView
import com.lorrovia.sdk.ubform.sdk.page.mvp.PagePresenter
import com.lorrovia.sdk.ubform.sdk.rule.RuleFieldModel

/**
 * Presents a form as one page: it keeps the values the rules read, checks the required fields on
 * the main button and hands the answers to submit. onClose receives the result when the form is
 * sent or closed.
 */
abstract class FormPresenter(val formData: FormData) : PagePresenter {

    abstract val formType: FormType

    var onClose: ((FeedbackResult) -> Unit)? = null

    val fieldPresenters: List<FormFieldPresenter> = formData.fields.map { FormFieldPresenter(it, this) }

    private val values = HashMap<String, List<String>>()
    private var view: FormView? = null

    init {
        formData.fields.forEach { field -> field.description?.let { values[it] = field.getValues() } }
    }

    protected abstract fun submit(clientModel: ClientModel)

    fun attachView(view: FormView) {
        this.view = view
    }

    override fun bind() {
        fieldPresenters.forEach { it.bind() }
    }

    override fun unbind() {
        fieldPresenters.forEach { it.unbind() }
        view = null
    }

    override fun getPageIndex(): Int = 0

    override fun refreshPage() {
        if (view == null) return
        val ruleFields = getRuleFields()
        fieldPresenters.forEach { it.applyRules(values, ruleFields) }
    }

    override fun clearErrors() {
        if (view == null) return
        fieldPresenters.forEach { it.updateErrorVisibility(false) }
    }

    override fun getValues(): Map<String, List<String>> = values

    override fun getRuleFields(): Map<String, RuleFieldModel> {
        val rules = HashMap<String, RuleFieldModel>()
        formData.fields.forEach { field ->
            val id = field.description
            val rule = field.rule
            if (id != null && rule != null) rules[id] = rule
        }
        return rules
    }

    override fun putValues(ruleTag: String, values: List<String>) {
        this.values[ruleTag] = values
        refreshPage()
    }

    override fun onPageShown() {
        clearErrors()
    }

    /**
     * Closes the form without sending it.
     */
    override fun goBack() {
        onClose?.invoke(FeedbackResult(getRating(), getPageIndex(), false))
    }

    /**
     * Sends the form when every visible required field holds a value; otherwise shows their
     * errors. Returns whether it was sent.
     */
    fun onMainButtonClicked(): Boolean {
        val missing = fieldPresenters.filter {
            it.model.isRequired && it.model.isVisible && !it.model.hasValue()
        }
        if (view != null) fieldPresenters.forEach { it.updateErrorVisibility(it in missing) }
        if (missing.isNotEmpty()) return false
        submit(ClientModel(UbFormManager.instance.getCustomVariables()))
        onClose?.invoke(FeedbackResult(getRating(), getPageIndex(), true))
        return true
    }

    private fun getRating(): Int =
        formData.fields.filterIsInstance<RatingFieldModel>().firstOrNull()?.getFieldValue() ?: -1
}
