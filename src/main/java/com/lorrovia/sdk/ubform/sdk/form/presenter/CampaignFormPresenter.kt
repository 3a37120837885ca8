/*
 * Presents a campaign form, handing its answers to the SdkComponent, which sends them or queues
 * them when offline.
 */
package com.lorrovia.sdk.ubform.sdk.form.presenter

import com.lorrovia.sdk.ubform.sdk.campaign.SdkComponent
import com.lorrovia.sdk.ubform.sdk.field.model.common.ClientModel
import com.lorrovia.sdk.ubform.sdk.form.FormType
import com.lorrovia.sdk.ubform.sdk.form.model.FormData
import com.lorrovia.sdk.ubform.sdk.form.model.FormModel

internal class CampaignFormPresenter(
    formData: FormData,
    private val component: SdkComponent
) : FormPresenter(formData) {

    override val formType = FormType.CAMPAIGN

    override fun submit(clientModel: ClientModel) {
        // A new FormModel wraps the same FormData, so the answers held in its fields go into the
        // payload.
        component.submitCampaign(FormModel(formData), clientModel)
    }
}
