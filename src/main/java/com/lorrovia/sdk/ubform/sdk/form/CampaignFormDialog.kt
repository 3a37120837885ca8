/*
 * Shows a campaign feedback form as a dialog banner at the top or bottom of the screen.
 * newInstance stores the form model, the close-button flag, a dialog theme and an exit animation
 * in the arguments, and the lazy fields read them back later. onCreate applies the theme only when
 * a connection is reported. onCreateView restores a saved model or form id before building the
 * form view. Dismissal plays the stored exit animation through a fragment transaction.
 */
package com.lorrovia.sdk.ubform.sdk.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.di.ComponentHolder
import com.lorrovia.sdk.ubform.di.Injector
import com.lorrovia.sdk.ubform.net.FeedbackResubmissionService
import com.lorrovia.sdk.ubform.sdk.SdkConstants
import com.lorrovia.sdk.ubform.sdk.campaign.SdkComponent
import com.lorrovia.sdk.ubform.sdk.form.model.FormModel
import com.lorrovia.sdk.ubform.sdk.form.presenter.CampaignFormPresenter
import com.lorrovia.sdk.ubform.sdk.form.presenter.FormPresenter
import com.lorrovia.sdk.ubform.sdk.form.view.FormView
import com.lorrovia.sdk.ubform.sdk.position.Position
import com.lorrovia.sdk.ubform.ext.ConnectivityChecker

class CampaignFormDialog : BaseFormFragment() {
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Resolved from the shared component holder on first access, then handed to
     * CampaignFormPresenter.
     */
    private val presenter: SdkComponent by lazy {
        Injector.get(
            ComponentHolder.ComponentHolderSingleton.get(),
            SdkComponent::class.java
        )
    }

    private val exitAnimation: Int? by lazy {
        // Null only when there are no arguments; a bundle without the key yields 0 from getInt.
        arguments?.getInt("exit animation")
    }

    private val dialogStyle: Int by lazy {
        // The bottom theme is the fallback only when arguments are null; a bundle without the key
        // gives 0.
        arguments?.getInt("style") ?: R.style.CampaignDialogTheme_Bottom
    }

    override val self = this

    companion object {
        fun newInstance(
            formCampaignModel: FormModel,
            showCloseButton: Boolean,
            bannerPosition: Position
        ) = CampaignFormDialog().apply {
            val bundle = createBundle(formCampaignModel, showCloseButton).apply {
                // Dialog theme and exit animation depend on where the banner is shown
                val campaignAnimation =
                    when (bannerPosition) {
                        // For example, TOP stores CampaignDialogTheme_Top under "style" and
                        // ub_top_dialog_exit under "exit animation", the keys that dialogStyle and
                        // exitAnimation read.
                        Position.TOP -> Pair(
                            R.style.CampaignDialogTheme_Top,
                            R.anim.ub_top_dialog_exit
                        )
                        Position.BOTTOM -> Pair(
                            R.style.CampaignDialogTheme_Bottom,
                            R.anim.ub_bottom_dialog_exit
                        )
                    }
                putInt("style", campaignAnimation.first)
                putInt("exit animation", campaignAnimation.second)
            }
            arguments = bundle
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called here. The
        // banner theme is applied only when a connection is reported.
        val connectionStatus = ConnectivityChecker.getConnectionStatus(requireContext())
        if (connectionStatus != SdkConstants.NO_CONNECTION) {
            setStyle(STYLE_NORMAL, dialogStyle)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        savedInstanceState?.let {
            if (it.containsKey("savedModel")) {
                formModel = it.getParcelable("savedModel")!!
            }

            // The form id is read from state only when no model was restored.
            if (formModel == null) {
                formId = it.getString("savedFormId")
            }
        }
        FeedbackResubmissionService().initialize(requireContext())
        // Resize lets the keyboard shrink the banner instead of covering it, and the keyboard
        // stays hidden when the dialog opens.
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        return FormView(requireContext(), viewConfig)
    }

    override fun dismissWithExitAnimation() {
        // Falls back to a plain dismiss when no exit animation was provided
        exitAnimation?.let {
            requireActivity().supportFragmentManager.beginTransaction().apply {
                // No enter animation; the stored animation plays as the fragment is removed.
                setCustomAnimations(0, it)
                remove(this@CampaignFormDialog)
                commit()
            }
        } ?: dismiss()
    }

    override fun createPresenter(): FormPresenter {
        // Pairs the current model's form data with the injected component.
        return CampaignFormPresenter(
            requireFormModel().formData,
            presenter
        )
    }

    override fun clearCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base class has torn down the view; a null cache is skipped.
        clearCache()
    }
}
