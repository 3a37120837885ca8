/*
 * Runs the campaign cycle against the backend and the local campaigns table. refreshCampaigns
 * downloads the list and stores each entry built by parseCampaigns; onEvent later picks a stored
 * campaign, fetches its form, marks it shown and opens a CampaignFormDialog on the fragmentManager
 * the host has set. Answers come back through submitCampaign, which either sends the payload now
 * or saves it in the queue database for a scheduled resubmission.
 */
package com.lorrovia.sdk.ubform.sdk.campaign

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lorrovia.sdk.ubform.AppInfo
import com.lorrovia.sdk.ubform.database.QueueDatabaseHelper
import com.lorrovia.sdk.ubform.db.dao.campaign.CampaignDao
import com.lorrovia.sdk.ubform.db.dao.campaign.CampaignStatus
import com.lorrovia.sdk.ubform.eventengine.CampaignModel
import com.lorrovia.sdk.ubform.ext.ConnectivityChecker
import com.lorrovia.sdk.ubform.ext.executeRequest
import com.lorrovia.sdk.ubform.ext.serviceFlow
import com.lorrovia.sdk.ubform.net.FeedbackResubmissionService
import com.lorrovia.sdk.ubform.net.http.Request
import com.lorrovia.sdk.ubform.net.http.UbServiceClient
import com.lorrovia.sdk.ubform.net.parser.TargetingOptionsParser
import com.lorrovia.sdk.ubform.sdk.field.model.common.ClientModel
import com.lorrovia.sdk.ubform.sdk.form.CampaignFormDialog
import com.lorrovia.sdk.ubform.sdk.form.FormType
import com.lorrovia.sdk.ubform.sdk.form.model.FormData
import com.lorrovia.sdk.ubform.sdk.form.model.FormModel
import com.lorrovia.sdk.ubform.sdk.passiveform.SubmissionService
import com.lorrovia.sdk.ubform.sdk.position.Position
import com.lorrovia.sdk.ubform.utils.PayloadGenerator
import com.lorrovia.sdk.ubform.utils.UbLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Campaigns: fetched from the backend (GET campaigns/{appId}) into the campaigns table, shown
 * once when a screen event matches their rule (the form from GET forms/{formId}), answered
 * through submitCampaign.
 */
internal class SdkComponent(
    private val context: Context,
    private val appInfo: AppInfo,
    private val client: UbServiceClient,
    private val campaignDao: CampaignDao,
    private val submissionService: SubmissionService,
    private val dbQueue: QueueDatabaseHelper,
    private val payloadGenerator: PayloadGenerator,
    private val scope: CoroutineScope
) {

    /** Where campaign dialogs are shown; set by the host screen in front. */
    var fragmentManager: FragmentManager? = null

    /**
     * Stores the campaigns the backend lists for the app; those already stored keep their state.
     */
    suspend fun refreshCampaigns() {
        // Parsing runs only in the success branch, and an error response only logs. first() waits
        // for the insert's first emission before the function returns.
        client.executeRequest(Request(Request.GET, "campaigns/${appInfo.appId}"))
            .serviceFlow({ response -> parseCampaigns(JSONArray(response.body!!)) }, { response ->
                UbLog.error("Campaigns not loaded: ${response.error}")
            })
            .catch { e -> UbLog.error("Campaigns not loaded: ${e.localizedMessage}") }
            .collect { campaigns -> campaignDao.insertCampaigns(campaigns).first() }
    }

    /**
     * Shows the first active campaign not shown before whose rule matches the event.
     */
    fun onEvent(event: String, customVariables: Map<String, Any?>) {
        scope.launch {
            val campaign = campaignDao.getCampaigns().first().firstOrNull {
                // timesShown == 0 is what limits a campaign to one showing: once it is shown
                // below, its count becomes 1 and later events skip it. A campaign without
                // targeting options never matches.
                it.status == CampaignStatus.ACTIVE.status && it.timesShown == 0 &&
                    it.targetingOptionsModel?.matches(event, customVariables) == true
            } ?: return@launch
            // A failure while loading the form ends the launch after logging, with the campaign
            // still unmarked.
            val formJson = client.executeRequest(Request(Request.GET, "forms/${campaign.formId}"))
                .serviceFlow({ response -> response.body!! }, { response ->
                    UbLog.error("Campaign form not loaded: ${response.error}")
                })
                .catch { e -> UbLog.error("Campaign form not loaded: ${e.localizedMessage}") }
                .firstOrNull() ?: return@launch
            // The form is parsed before the campaign is marked, so a definition FormData cannot
            // read does not use up the campaign's one showing.
            val formData = try {
                FormData(FormType.CAMPAIGN, formJson, campaign.id)
            } catch (e: Exception) {
                UbLog.error("Campaign form unreadable: ${e.localizedMessage}")
                return@launch
            }
            val manager = fragmentManager
            // Showing a DialogFragment after the host's state is saved would throw, so the launch
            // stops here and the campaign stays unmarked for a later event.
            if (manager == null || manager.isStateSaved) return@launch
            // The form JSON is stored and timesShown raised (0 becomes 1) only once the dialog is
            // certain to be shown.
            campaignDao.updateCampaignForm(campaign.id, formJson).first()
            campaignDao.updateTimesShown(campaign.id, campaign.timesShown + 1).first()
            CampaignFormDialog.newInstance(FormModel(formData), true, campaign.bannerPosition)
                .show(manager, CampaignFormDialog::class.java.simpleName)
        }
    }

    /**
     * Sends the answers of a campaign, or queues them when offline.
     */
    fun submitCampaign(formModel: FormModel, clientModel: ClientModel) {
        // The payload is built once, so the same object is either queued or sent.
        val payload = payloadGenerator.createCampaignPayload(appInfo, formModel, clientModel)
        // Offline, the payload goes to the queue and a resubmission is scheduled; no coroutine
        // starts.
        if (!ConnectivityChecker.isNetworkAvailable(context)) {
            dbQueue.saveRequest(payload)
            FeedbackResubmissionService().scheduleResubmission(context)
            return
        }
        scope.launch {
            // An error while sending is logged by catch, and the payload is not put in the queue.
            submissionService.submitPassiveForm(payload)
                .catch { e -> UbLog.error("Submit campaign encountered an error. ${e.localizedMessage}") }
                .collect { UbLog.info("Submit campaign succeeded") }
        }
    }

    /**
     * Maps each entry in array order. A missing id, formId or targeting object makes getString or
     * getJSONObject throw JSONException, so no list is returned; status defaults to active and
     * timesShown starts at 0.
     */
    private fun parseCampaigns(array: JSONArray): List<CampaignModel> {
        val campaigns = ArrayList<CampaignModel>()
        for (index in 0 until array.length()) {
            val json = array.getJSONObject(index)
            campaigns.add(
                CampaignModel(
                    json.getString("id"),
                    json.optString("status", CampaignStatus.ACTIVE.status),
                    0,
                    json.optString("targetingId"),
                    json.getString("formId"),
                    json.optString("createdAt"),
                    Position.fromString(json.optString("position")),
                    TargetingOptionsParser.parse(json.getJSONObject("targeting"))
                )
            )
        }
        return campaigns
    }
}
