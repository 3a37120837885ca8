package com.lorrovia.sdk.ubform

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.lorrovia.sdk.ubform.database.QueueDatabaseHelper
import com.lorrovia.sdk.ubform.database.telemetry.dao.LogDao
import com.lorrovia.sdk.ubform.db.LorroviaDatabase
import com.lorrovia.sdk.ubform.db.dao.campaign.CampaignDaoImpl
import com.lorrovia.sdk.ubform.db.dao.campaign.CampaignDataSource
import com.lorrovia.sdk.ubform.di.ComponentHolder
import com.lorrovia.sdk.ubform.ext.executeRequest
import com.lorrovia.sdk.ubform.ext.serviceFlow
import com.lorrovia.sdk.ubform.net.FeedbackResubmissionService
import com.lorrovia.sdk.ubform.net.http.Request
import com.lorrovia.sdk.ubform.net.http.UbServiceClient
import com.lorrovia.sdk.ubform.net.parser.TargetingOptionsParser
import com.lorrovia.sdk.ubform.sdk.campaign.SdkComponent
import com.lorrovia.sdk.ubform.sdk.form.FeedbackFormFragment
import com.lorrovia.sdk.ubform.sdk.form.FormType
import com.lorrovia.sdk.ubform.sdk.form.model.FormData
import com.lorrovia.sdk.ubform.sdk.form.model.FormModel
import com.lorrovia.sdk.ubform.sdk.manager.ACDeviceManager
import com.lorrovia.sdk.ubform.sdk.passiveform.PassiveSubmissionManager
import com.lorrovia.sdk.ubform.sdk.passiveform.SubmissionService
import com.lorrovia.sdk.ubform.telemetry.JsonLogMapper
import com.lorrovia.sdk.ubform.telemetry.UbTelemetryClient
import com.lorrovia.sdk.ubform.utils.MainThreadDispatcher
import com.lorrovia.sdk.ubform.utils.PayloadGenerator
import com.lorrovia.sdk.ubform.utils.UbLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The SDK's entry point, used through the single instance: initialize sets it up for an app id,
 * setCustomVariables/getCustomVariables set and read the custom variables, sendEvent reports a screen
 * event (which may show a campaign in the fragment manager last given to setFragmentManager),
 * loadFeedbackForm loads a passive form. The backend is the client given to initialize, or the URL of the ub_backend_url setting.
 */
class UbFormManager private constructor() {

    private val scope = CoroutineScope(SupervisorJob() + MainThreadDispatcher)
    private val telemetry = UbTelemetryClient(scope, JsonLogMapper())
    private val customVariables = HashMap<String, Any>()
    private var client: UbServiceClient? = null
    private var sdkComponent: SdkComponent? = null
    private var fragmentManager: FragmentManager? = null

    /**
     * A copy of the custom variables.
     */
    fun getCustomVariables(): HashMap<String, Any> = HashMap(customVariables)

    /**
     * Initialises the SDK for appId: fetches the app's campaigns, sends stored telemetry and queued
     * feedback, then tells listener. A null client means the default one for ub_backend_url.
     */
    fun initialize(context: Context, appId: String, client: UbServiceClient?, listener: InitializationListener?) {
        val appContext = context.applicationContext
        val serviceClient = client ?: UbServiceClient(appContext.getString(R.string.ub_backend_url))
        this.client = serviceClient
        val appInfo = AppInfo.create(appContext, appId)
        val database = LorroviaDatabase.initialize(appContext).writableDatabase
        val queue = QueueDatabaseHelper.getInstance(appContext)
        val submissionService = SubmissionService(serviceClient)
        val payloadGenerator = PayloadGenerator()
        val resubmissionService = FeedbackResubmissionService()
        val component = SdkComponent(
            appContext, appInfo, serviceClient,
            CampaignDaoImpl(database, CampaignDataSource, TargetingOptionsParser),
            submissionService, queue, payloadGenerator, scope
        )
        component.fragmentManager = fragmentManager
        sdkComponent = component
        ComponentHolder.ComponentHolderSingleton.get().apply {
            put(SubmissionService::class.java, submissionService)
            put(SdkComponent::class.java, component)
            put(
                PassiveSubmissionManager::class.java,
                PassiveSubmissionManager(appContext, appInfo, submissionService, resubmissionService, queue, payloadGenerator, scope)
            )
        }
        val logDao = LogDao(database)
        telemetry.appInfo = appInfo
        telemetry.dao = logDao
        telemetry.manager = ACDeviceManager(serviceClient, appId)
        telemetry.createRecorder(JSONObject().put("m", "initialize")).trackParameter("appId", appId).stop()
        resubmissionService.initialize(appContext)
        scope.launch {
            component.refreshCampaigns()
            sendTelemetry(serviceClient, logDao)
            listener?.onLorroviaInitialized()
        }
    }

    /**
     * Debug logging of the SDK on or off.
     */
    fun setDebugEnabled(enabled: Boolean) {
        UbLog.isDebugEnabled = enabled
    }

    /**
     * Whether the host app runs as a debuggable build; telemetry is not recorded then.
     */
    fun setDebuggable(debuggable: Boolean) {
        telemetry.isDebuggable = debuggable
    }

    /**
     * Replaces the custom variables, which go with feedback and select campaigns.
     */
    fun setCustomVariables(variables: HashMap<String, Any>) {
        customVariables.clear()
        customVariables.putAll(variables)
    }

    /**
     * Reports the screen event; an active campaign whose rule matches it is shown.
     */
    fun sendEvent(context: Context, event: String) {
        val component = sdkComponent
        if (component == null) {
            UbLog.error("Event $event before initialisation")
            return
        }
        telemetry.createRecorder(JSONObject().put("m", "sendEvent")).trackParameter("event", event).stop()
        component.onEvent(event, HashMap<String, Any?>(customVariables))
    }

    /**
     * Loads the passive form formId (GET forms/{formId}) and hands callback the form to show.
     */
    fun loadFeedbackForm(formId: String, callback: FormLoadCallback) {
        val serviceClient = client
        if (serviceClient == null) {
            UbLog.error("Form $formId requested before initialisation")
            callback.onFormLoadFailed()
            return
        }
        telemetry.createRecorder(JSONObject().put("m", "loadFeedbackForm")).trackParameter("formId", formId).stop()
        scope.launch {
            val formData = serviceClient.executeRequest(Request(Request.GET, "forms/$formId"))
                .serviceFlow({ response -> FormData(FormType.PASSIVE_FEEDBACK, response.body!!) }, { response ->
                    UbLog.error("Form $formId not loaded: ${response.error}")
                })
                .catch { e -> UbLog.error("Form $formId not loaded: ${e.localizedMessage}") }
                .firstOrNull()
            if (formData == null) {
                callback.onFormLoadFailed()
            } else {
                callback.onFormLoaded(FeedbackFormFragment.newInstance(FormModel(formData), true))
                callback.mainButtonTextUpdated(formData.submitText)
            }
        }
    }

    /**
     * The fragment manager campaigns are shown in (the screen in front).
     */
    fun setFragmentManager(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
        sdkComponent?.fragmentManager = fragmentManager
    }

    /**
     * Sends the stored telemetry logs (POST telemetry) and deletes them once accepted.
     */
    private suspend fun sendTelemetry(serviceClient: UbServiceClient, logDao: LogDao) {
        try {
            val logs = telemetry.observeLogs()?.first()
            if (logs.isNullOrEmpty()) return
            serviceClient.executeRequest(Request(Request.POST, "telemetry", logs)).first()
            logDao.deleteAll().first()
        } catch (e: Exception) {
            UbLog.error("Telemetry not sent: ${e.localizedMessage}")
        }
    }

    companion object {
        @JvmField
        val instance = UbFormManager()
    }
}
