package com.lorrovia.sdk.ubform.sdk.passiveform

import com.lorrovia.sdk.ubform.ext.executeRequest
import com.lorrovia.sdk.ubform.ext.serviceFlow
import com.lorrovia.sdk.ubform.net.FeedbackPayload
import com.lorrovia.sdk.ubform.net.http.Request
import com.lorrovia.sdk.ubform.net.http.Response
import com.lorrovia.sdk.ubform.net.http.UbServiceClient
import com.lorrovia.sdk.ubform.utils.UbLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf
import org.json.JSONObject

/**
 * Sends feedback: POST feedback with the payload, answered with the signed id
 * {"id", "sig"}; then, when a screenshot is attached, POST feedback/{id}/screenshot with
 * {"sig", "screenshot"}.
 */
internal class SubmissionService(private val client: UbServiceClient) {

    /**
     * Emits the follow-up calls (the screenshot upload) once the feedback itself is stored; a
     * backend error is thrown as ResponseException.
     */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    fun submitPassiveForm(payload: FeedbackPayload): Flow<List<Flow<Response>>> {
        return client.executeRequest(Request(Request.POST, "feedback", payload.getFeedbackBody()))
            .serviceFlow({ response -> SignedFeedbackId(response.body!!) }, { response ->
                UbLog.error("Feedback not accepted: ${response.error}")
            })
            .flatMapConcat { signedId ->
                val calls = ArrayList<Flow<Response>>()
                payload.getScreenshot()?.let { screenshot ->
                    val body = JSONObject().put("sig", signedId.signature).put("screenshot", screenshot)
                    calls.add(client.executeRequest(Request(Request.POST, "feedback/${signedId.id}/screenshot", body.toString())))
                }
                flowOf<List<Flow<Response>>>(calls)
            }
    }
}
