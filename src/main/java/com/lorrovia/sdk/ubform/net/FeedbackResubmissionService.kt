/*
 * Drains the offline feedback queue in two ways. initialize tries once right away if the device is
 * online. scheduleResubmission registers a one-shot connectivity receiver that unregisters itself
 * and tries again once the network is back. Both paths end in resubmit, which looks up the
 * SubmissionService registered in ComponentHolder and sends each queued payload in a background
 * coroutine. The receiver is kept in a companion field shared by all instances and guarded by the
 * class lock.
 */
package com.lorrovia.sdk.ubform.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.lorrovia.sdk.ubform.database.QueueDatabaseHelper
import com.lorrovia.sdk.ubform.di.ComponentHolder
import com.lorrovia.sdk.ubform.ext.ConnectivityChecker
import com.lorrovia.sdk.ubform.sdk.passiveform.SubmissionService
import com.lorrovia.sdk.ubform.utils.UbLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Sends the feedback that was queued while offline (QueueDatabaseHelper). A payload leaves the
 * queue only once the backend has accepted it.
 */
class FeedbackResubmissionService {

    /**
     * Sends the queued feedback now when there is a connection.
     */
    fun initialize(context: Context) {
        if (ConnectivityChecker.isNetworkAvailable(context)) {
            resubmit(context.applicationContext)
        }
    }

    /**
     * Sends the queued feedback as soon as a connection comes back.
     */
    @Suppress("DEPRECATION")
    fun scheduleResubmission(context: Context) {
        val appContext = context.applicationContext
        synchronized(FeedbackResubmissionService::class.java) {
            // Only one receiver is registered at a time; a call made while one is pending does
            // nothing.
            if (receiver != null) return
            val connectivityReceiver = object : BroadcastReceiver() {
                override fun onReceive(receiverContext: Context, intent: Intent) {
                    if (ConnectivityChecker.isNetworkAvailable(appContext)) {
                        synchronized(FeedbackResubmissionService::class.java) {
                            // The receiver is unregistered and cleared under the same lock, so a
                            // concurrent scheduleResubmission can register a new one only after
                            // the old one is gone.
                            receiver?.let { appContext.unregisterReceiver(it) }
                            receiver = null
                        }
                        resubmit(appContext)
                    }
                }
            }
            receiver = connectivityReceiver
            appContext.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    private fun resubmit(context: Context) {
        // If no SubmissionService has been registered, nothing is sent and the queue stays
        // unchanged.
        val service = ComponentHolder.ComponentHolderSingleton.get().find(SubmissionService::class.java) ?: return
        val queue = QueueDatabaseHelper.getInstance(context)
        GlobalScope.launch(Dispatchers.IO) {
            queue.getRequests().forEach { payload ->
                try {
                    val calls = service.submitPassiveForm(payload).firstOrNull()
                    // An empty result flow gives null, which leaves the payload queued.
                    if (calls != null) {
                        // Every returned flow is collected to completion before the payload is
                        // deleted. An exception thrown by any call skips the delete and keeps the
                        // payload for the next attempt.
                        calls.forEach { call -> call.collect { } }
                        queue.deleteRequest(payload.id)
                        UbLog.info("Resubmitted " + payload.getDescription())
                    }
                } catch (e: Exception) {
                    UbLog.error("Resubmission failed: ${e.localizedMessage}")
                }
            }
        }
    }

    companion object {
        private var receiver: BroadcastReceiver? = null
    }
}
