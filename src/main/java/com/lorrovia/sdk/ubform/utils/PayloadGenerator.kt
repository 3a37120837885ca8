/*
 * Turns an answered form into a FeedbackPayload, and both public builders share createPayload; the
 * campaign one passes no screenshot. Each payload gets a fresh random id. It carries the submit
 * values of the visible, described fields, keyed by description, along with the form, app and
 * client data. campaignId and screenshot are added only when present.
 */
package com.lorrovia.sdk.ubform.utils

import com.lorrovia.sdk.ubform.AppInfo
import com.lorrovia.sdk.ubform.net.FeedbackPayload
import com.lorrovia.sdk.ubform.sdk.field.model.common.ClientModel
import com.lorrovia.sdk.ubform.sdk.form.model.FormModel
import org.json.JSONObject
import java.util.UUID

/**
 * Builds the payloads sent to the backend from the answered form.
 */
internal class PayloadGenerator {

    fun createPassiveFormPayload(
        appInfo: AppInfo,
        formModel: FormModel,
        clientModel: ClientModel,
        screenshot: String?
    ): FeedbackPayload = createPayload(appInfo, formModel, clientModel, screenshot)

    fun createCampaignPayload(appInfo: AppInfo, formModel: FormModel, clientModel: ClientModel): FeedbackPayload =
        createPayload(appInfo, formModel, clientModel, null)

    private fun createPayload(
        appInfo: AppInfo,
        formModel: FormModel,
        clientModel: ClientModel,
        screenshot: String?
    ): FeedbackPayload {
        // The same id goes into the JSON and is passed to FeedbackPayload beside it.
        val id = UUID.randomUUID().toString()
        val values = JSONObject()
        // Fields that are hidden, have no description or give a null submit value are left out, so
        // data may be an empty object. If two fields share a description, the later one's value
        // wins.
        formModel.formData.fields.filter { it.isVisible && it.description != null }.forEach { field ->
            field.getSubmitValue()?.let { values.put(field.description!!, it) }
        }
        val json = JSONObject()
            .put("id", id)
            .put("appId", appInfo.appId)
            .put("formId", formModel.formData.formId)
            .put("type", formModel.formData.formType.type)
            .put("data", values)
            .put("appInfo", appInfo.toJson())
            .put("customVariables", clientModel.toJson())
        formModel.formData.campaignId?.let { json.put("campaignId", it) }
        screenshot?.let { json.put("screenshot", it) }
        return FeedbackPayload(id, json.toString())
    }
}
