/*
 * Presents a passive feedback form, handing its answers to the PassiveSubmissionManager.
 */
package com.lorrovia.sdk.ubform.sdk.form.presenter

import com.lorrovia.sdk.ubform.sdk.field.model.common.ClientModel
import com.lorrovia.sdk.ubform.sdk.form.FormType
import com.lorrovia.sdk.ubform.sdk.form.model.FormData
import com.lorrovia.sdk.ubform.sdk.form.model.FormModel
import com.lorrovia.sdk.ubform.sdk.passiveform.PassiveSubmissionManager

internal class PassiveFormPresenter(
    formData: FormData,
    private val submissionManager: PassiveSubmissionManager
) : FormPresenter(formData) {

    override val formType = FormType.PASSIVE_FEEDBACK

    override fun submit(clientModel: ClientModel) {
        // A new FormModel wraps the same FormData, so the answers held in its fields are what gets
        // submitted.
        submissionManager.submitPassiveForm(FormModel(formData), clientModel)
    }
}
