/*
 * Sends a passive form's feedback. It reads the screenshot field value from the form pages,
 * encodes it as Base64 and builds a payload with the payload generator. When a network is
 * available, the payload goes to the submission service inside the supplied coroutine scope.
 * Otherwise the payload is saved to the queue database and a resubmission is scheduled. Errors
 * along either path are logged or printed, not rethrown.
 */
package com.lorrovia.sdk.ubform.sdk.passiveform

import android.content.Context
import com.lorrovia.sdk.ubform.AppInfo
import com.lorrovia.sdk.ubform.database.QueueDatabaseHelper
import com.lorrovia.sdk.ubform.net.FeedbackPayload
import com.lorrovia.sdk.ubform.net.FeedbackResubmissionService
import com.lorrovia.sdk.ubform.sdk.UbScreenshot
import com.lorrovia.sdk.ubform.sdk.field.model.common.ClientModel
import com.lorrovia.sdk.ubform.sdk.form.model.FormModel
import com.lorrovia.sdk.ubform.utils.PayloadGenerator
import com.lorrovia.sdk.ubform.utils.UbLog
import com.lorrovia.sdk.ubform.ext.ConnectivityChecker
import com.lorrovia.sdk.ubform.ext.FormFieldFinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.json.JSONException

internal class PassiveSubmissionManager(
    private val context: Context,
    private val appInfo: AppInfo,
    private val submissionService: SubmissionService,
    private val resubmissionService: FeedbackResubmissionService,
    private val dbQueue: QueueDatabaseHelper,
    private val payloadGenerator: PayloadGenerator,
    private val scope: CoroutineScope
) {

    /**
     * If saving throws JSONException, the stack trace is printed and the resubmission is still
     * scheduled.
     */
    private fun addToRetryQueue(feedback: FeedbackPayload) {
        UbLog.info("Add to retry queue: " + feedback.getDescription())
        try {
            dbQueue.saveRequest(feedback)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        resubmissionService.scheduleResubmission(context)
    }

    fun submitPassiveForm(formModel: FormModel, clientModel: ClientModel) {
        // The nullable cast lets a form with no screenshot field, or with a null value, pass a
        // null screenshot to the generator.
        val ubScreenshot = FormFieldFinder.findScreenshotField(formModel.getPages())?.getFieldValue() as UbScreenshot?
        val screenshot = ubScreenshot?.toBase64String(context)
        val payload = payloadGenerator.createPassiveFormPayload(appInfo, formModel, clientModel, screenshot)
        if (ConnectivityChecker.isNetworkAvailable(context)) {
            // The send runs asynchronously, so this method returns before any network call
            // completes.
            scope.launch {
                submissionService.submitPassiveForm(payload)
                    .catch { e -> UbLog.error("Submit feedback encountered an error. ${e.localizedMessage}") }
                    .collect {
                        // Each emitted value holds several flows, collected one after another. An
                        // exception from any of them stops the rest, is logged, and skips the
                        // success message.
                        flowOf(it)
                            .onEach { calls -> calls.forEach { call -> call.collect { } } }
                            .catch { e ->
                                UbLog.error("Submit screenshot encountered an error.. ${e.localizedMessage}")
                            }
                            .collect { UbLog.info("Submit feedback succeeded") }
                    }
            }
        } else {
            // No connection: store the payload so it can be sent later
            addToRetryQueue(payload)
        }
    }
}
