/*
 * Hosts the passive feedback form as a fragment built from the shared base bundle, with no styling
 * that depends on position. The presenter pairs the form data with the injected passive submission
 * manager. onCreateView restores the model or its id from saved state before it creates the
 * FormView. The soft input mode is set on the host activity's window, not on a dialog window.
 */
package com.lorrovia.sdk.ubform.sdk.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.lorrovia.sdk.ubform.di.ComponentHolder
import com.lorrovia.sdk.ubform.di.Injector
import com.lorrovia.sdk.ubform.net.FeedbackResubmissionService
import com.lorrovia.sdk.ubform.sdk.form.model.FormModel
import com.lorrovia.sdk.ubform.sdk.form.presenter.FormPresenter
import com.lorrovia.sdk.ubform.sdk.form.presenter.PassiveFormPresenter
import com.lorrovia.sdk.ubform.sdk.form.view.FormView
import com.lorrovia.sdk.ubform.sdk.passiveform.PassiveSubmissionManager

class FeedbackFormFragment : BaseFormFragment() {

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Fetched lazily from the component holder when createPresenter first reads it.
     */
    private val presenter: PassiveSubmissionManager by lazy {
        Injector.get(
            ComponentHolder.ComponentHolderSingleton.get(),
            PassiveSubmissionManager::class.java
        )
    }

    override fun createPresenter(): FormPresenter {
        return PassiveFormPresenter(
            requireFormModel().formData,
            presenter
        )
    }

    override val self = this

    companion object {
        fun newInstance(model: FormModel, showCloseButton: Boolean) =
            FeedbackFormFragment().apply { arguments = createBundle(model, showCloseButton) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate on the activity window, so it changes the host activity's window, not
        // only this fragment's view.
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        savedInstanceState?.let {
            if (it.containsKey("savedModel")) {
                // Throws if the key exists but its value is null; the id fallback below runs only
                // when there is no model.
                formModel = it.getParcelable("savedModel")!!
            }

            if (formModel == null) {
                formId = it.getString("savedFormId")
            }
        }
        FeedbackResubmissionService().initialize(requireContext())
        return FormView(requireContext(), viewConfig)
    }

    /**
     * This form type has no animated dismissal, so calls leave the fragment in place.
     */
    override fun dismissWithExitAnimation() {
        // Do nothing
    }

    override fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
