/*
 * Maps a form type to its close intent. Passive feedback uses the action com.lorrovia.closeForm
 * with the extra feedbackResult, and campaigns use com.lorrovia.closeCampaign with
 * feedbackResultCampaign. The when has no else branch, so a new FormType needs a branch here.
 */
package com.lorrovia.sdk.ubform.sdk.form

import android.content.Intent
import com.lorrovia.sdk.ubform.sdk.entity.FeedbackResult

class FormCloseIntents {

    companion object {
        fun createIntent(formType: FormType, result: FeedbackResult?): Intent =
            when (formType) {
                FormType.PASSIVE_FEEDBACK -> Intent(
                    "com.lorrovia.closeForm"
                ).apply { putExtra("feedbackResult", result) }

                FormType.CAMPAIGN -> Intent(
                    "com.lorrovia.closeCampaign"
                ).apply { putExtra("feedbackResultCampaign", result) }
            }
    }
}
