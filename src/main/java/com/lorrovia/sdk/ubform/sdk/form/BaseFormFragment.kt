package com.lorrovia.sdk.ubform.sdk.form

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.lorrovia.sdk.ubform.ext.sendCloseFormBroadcast
import com.lorrovia.sdk.ubform.sdk.form.model.FormModel
import com.lorrovia.sdk.ubform.sdk.form.presenter.FormPresenter
import com.lorrovia.sdk.ubform.sdk.form.view.FormView

/**
 * Shared part of the passive form fragment and the campaign dialog: the model from the arguments,
 * the presenter bound to the FormView, the close broadcast when the form is sent or closed.
 */
abstract class BaseFormFragment : DialogFragment(), FormHost, FormFragmentProvider {

    var formModel: FormModel? = null
    var formId: String? = null
    private var formPresenter: FormPresenter? = null

    protected val viewConfig: FormView.ViewConfig
        get() = FormView.ViewConfig(arguments?.getBoolean(ARG_SHOW_CLOSE) ?: false)

    abstract fun createPresenter(): FormPresenter

    abstract fun dismissWithExitAnimation()

    abstract fun clearCache()

    override fun getFragment(): Fragment = self

    fun createBundle(model: FormModel, showCloseButton: Boolean): Bundle = Bundle().apply {
        putParcelable(ARG_MODEL, model)
        putBoolean(ARG_SHOW_CLOSE, showCloseButton)
    }

    fun requireFormModel(): FormModel =
        formModel ?: arguments?.getParcelable<FormModel>(ARG_MODEL)?.also { formModel = it }
        ?: throw IllegalStateException("No form model for form $formId")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = createPresenter()
        presenter.onClose = { result ->
            context?.sendCloseFormBroadcast(presenter.formType, result)
            dismissWithExitAnimation()
        }
        formPresenter = presenter
        (view as FormView).bindPresenter(presenter)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        formModel?.let { outState.putParcelable("savedModel", it) }
        outState.putString("savedFormId", formModel?.formData?.formId ?: formId)
    }

    override fun onDestroyView() {
        formPresenter?.unbind()
        formPresenter = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_MODEL = "form model"
        private const val ARG_SHOW_CLOSE = "show close button"
    }
}
