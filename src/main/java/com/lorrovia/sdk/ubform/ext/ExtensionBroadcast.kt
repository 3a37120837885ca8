/*
 * Sends the close intent from FormCloseIntents for a form type and a nullable result through
 * LocalBroadcastManager, which delivers it only inside this app process.
 */
package com.lorrovia.sdk.ubform.ext

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lorrovia.sdk.ubform.sdk.entity.FeedbackResult
import com.lorrovia.sdk.ubform.sdk.form.FormCloseIntents
import com.lorrovia.sdk.ubform.sdk.form.FormType

fun Context.sendCloseFormBroadcast(formType: FormType, result: FeedbackResult?) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(FormCloseIntents.createIntent(formType, result))
}
