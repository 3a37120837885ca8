/*
 * Buffers log recorders until a LogDao is attached, then stores their logs as LogEntity rows keyed
 * by each log's "id", and exposes the stored logs as packed batch strings through the LogMapper.
 * Attaching a manager fetches a tracking filter asynchronously on mainScope and pushes it to the
 * pending recorders, while isDebuggable turns recording, sending and observing off. All database
 * writes run as coroutines launched on mainScope.
 */
package com.lorrovia.sdk.ubform.telemetry

import com.lorrovia.sdk.ubform.AppInfo
import com.lorrovia.sdk.ubform.database.telemetry.dao.LogDao
import com.lorrovia.sdk.ubform.database.telemetry.dao.LogEntity
import com.lorrovia.sdk.ubform.sdk.form.model.FormType
import com.lorrovia.sdk.ubform.sdk.manager.ACDeviceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class UbTelemetryClient(private val mainScope: CoroutineScope, private val mapper: LogMapper) : TelemetryApi {

    override var appInfo: AppInfo? = null
        set(value) {
            field = value
            recorders.forEach {
                value?.let(it::setAppInfo)
            }
        }

    /**
     * Pending recorders are flushed into the new dao and then cleared; setting null clears them
     * without storing anything.
     */
    override var dao: LogDao? = null
        set(value) {
            field = value
            recorders.forEach {
                value?.let { logDao ->
                    storeLogInDb(logDao, it.getLog())
                }
            }
            recorders.clear()
        }

    override var manager: ACDeviceManager? = null
        set(value) {
            value?.let {
                mainScope.launch {
                    filter = it.setTracking(FormType.TELEMETRY, LogFilter.NO_TRACKING.value)
                    // A filter of 0 drops the pending recorders and waits for the first count
                    // emitted by the dao.
                    if (filter == 0) {
                        recorders.clear()
                        dao?.observeCount()?.first()
                    }
                    recorders.forEach { recorder ->
                        recorder.setFilter(filter)
                    }
                    // The manager is only kept once the filter has been applied
                    field = value
                }
            }
        }

    override var isDebuggable: Boolean = false
        set(value) {
            field = value
            // Enabling debug mode discards the pending recorders, and later createRecorder calls
            // return NoOpRecorder.
            if (value) {
                recorders.clear()
                mainScope.launch {
                    dao?.observeCount()?.first()
                }
            }
        }

    var filter: Int = LogFilter.ALL.value
    val recorders = ArrayList<LogRecorder>()

    override fun sendLogs(logsAsString: String) {
        if (isDebuggable.not()) {
            val dao = dao ?: return
            mainScope.launch {
                // Only batch strings with a "logs" key are stored, and each flattened entry
                // becomes one row keyed by its "id".
                if (logsAsString.contains("\"logs\":")) {
                    val logs = mapper.flattenLogs(logsAsString)
                    val entities = ArrayList<LogEntity>()
                    for (index in 0 until logs.length()) {
                        val entry = logs.get(index) as JSONObject
                        entities.add(LogEntity(entry["id"] as String, entry.toString()))
                    }
                    dao.insertAll(entities).first()
                }
            }
        }
    }

    override fun observeLogs(): Flow<String>? {
        // manager stays null until the manager setter's filter coroutine has finished, so this
        // returns null until then.
        if (isDebuggable || manager == null) return null
        val dao = dao ?: return null
        // Re-packs on every emission of either the log list or the count, and flatMapLatest drops
        // the inner flow of an older log list; with no "i"-carrying logs the flow emits an empty
        // string.
        return dao.getLogs().flatMapLatest { logs ->
            dao.observeCount().flatMapLatest {
                // Only logs carrying the info block can be packed
                val filtered = logs.filter {
                    it.contains("\"i\":")
                }
                if (filtered.isEmpty()) {
                    flowOf("")
                } else {
                    flowOf(mapper.packLogs(filtered))
                }
            }
        }
    }

    override fun createRecorder(log: JSONObject): LogRecorder {
        if (isDebuggable) return NoOpRecorder()
        // The callback stamps the app info on the recorder, then either stores its log or keeps
        // the recorder pending.
        return TelemetryRecorder(filter, log) { recorder ->
            if (isDebuggable) return@TelemetryRecorder
            appInfo?.let(recorder::setAppInfo)
            // Without a dao the recorder is kept until one is attached
            dao?.let {
                storeLogInDb(it, recorder.getLog())
            } ?: recorders.add(recorder)
        }
    }

    private fun storeLogInDb(dao: LogDao, log: JSONObject) {
        // Empty logs are not stored.
        if (log.length() > 0) {
            mainScope.launch {
                val entity = LogEntity(log.getString("id"), log.toString())
                dao.insert(entity).first()
            }
        }
    }
}
