/*
 * Keeps an organisation's ticket logs in a local store and exchanges them with the server. A fetch
 * asks for logs after a marker. On a background AsyncJob it saves each log into the local store,
 * records the first log's marker in PreferenceStore and then delivers the list. Local loads read
 * the store on a background job. A sync posts every dirty log in one blocking bulk check-in and
 * marks those logs clean when the server answers 200. Syncs are serialised by a lock shared by all
 * instances.
 */
package io.aida.plato.feature

import android.content.Context
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.models.App
import io.aida.plato.models.EventRecord
import io.aida.plato.models.LogList
import io.aida.plato.repository.OrganisationTicketLogsRepository
import io.aida.plato.util.LevelResponseHandler
import io.aida.plato.util.RequestFactory
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import io.sentry.Sentry
import com.arasthel.asyncjob.AsyncJob
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class TicketLogRepository(
    private val organisation: App,
    private val context: Context,
    private val level: OrganisationLevel
) {

    /**
     * Built when the object is made, so an author identity must already be stored; the !! throws
     * otherwise.
     */
    private val localStore = OrganisationTicketLogsRepository(
        organisation, PreferenceStore.getAuthorIdentity(context)!!, context
    )

    /**
     * Only its account is used, and that account authorises every server request in this class.
     */
    private val requestFactory = ActivityInitializer(context, level)

    fun fetchTicketLogs(after: String, deviceId: String, callback: ResultCallback<LogList>) {
        val user = requestFactory.account
        // after and deviceId go into the query string as is, without URL encoding.
        val url = String.format(
            AppConfig.AndroidVersion.getApiUrl() + "/platforms/%s/domains/%s/organisations/%s/ticket_logs.json?after=%s&device_id=%s",
            organisation.platformId,
            organisation.domainId,
            organisation.id,
            after,
            deviceId
        )

        val requestBuilder = RequestFactory
            .create(context.applicationContext, level, user)
            .fetch(url)
            .asString()
            .withResponse()

        requestBuilder.setCallback(object : LevelResponseHandler(level) {
            override fun onSuccess(result: String) {

                // Parsing and saving run off the response thread. The callback gets the records
                // that the local store returns from each save, in array order.
                val connectProductsCallback = AsyncJob.AsyncAction<LogList> {
                    val contentList = LogList()
                    val jsonArray = JsonHelper.parseJsonArray(result)
                    for (i in 0 until jsonArray.length()) {
                        // Each element is read as a string, and the !! throws if one is not.
                        // Fetched logs pass true to saveTicketLog, where saveLog passes false.
                        contentList.add(localStore.saveTicketLog(JsonHelper.getStringAt(jsonArray, i)!!, true))
                    }
                    // Remember the newest marker so the next fetch only asks for later logs
                    if (contentList.size > 0) {
                        // Up to ten decimals, no grouping and a dot separator whatever the device
                        // locale. For example, 1500000000.25 is stored as "1500000000.25" and 2.50
                        // as "2.5".
                        val df = DecimalFormat("#.##########", DecimalFormatSymbols(Locale.US))
                        val stateKey = OrganisationLevel.factory.create(organisation.platformId, organisation.domainId, organisation.id)
                        // Only the first entry's marker is stored, so the server's order decides
                        // where the next fetch starts. An empty reply leaves the old marker in
                        // place.
                        val marker = df.format(contentList[0].marker)
                        PreferenceStore
                            .setTicketLogMarker(context, stateKey, marker)
                    }
                    contentList
                }

                val taskChain = AsyncJob.AsyncJobBuilder<LogList>()
                taskChain.doInBackground(connectProductsCallback)
                taskChain.doWhenFinished(object : AsyncJob.AsyncResultAction<LogList> {
                    override fun onResult(value: LogList) {
                        callback.onResult(value)
                    }
                })
                taskChain.create().start()

            }

            override fun onError(code: Int, message: String) {
                // Request failures give null. An exception inside the background job does not come
                // through this path.
                callback.onResult(null)
            }
        })
    }

    /**
     * The three private classes below are the same forwarder from AsyncJob's finish hook to a
     * ResultCallback. Each one is used by a single load method.
     */
    private class UnsyncedLogsCallback(val callback: ResultCallback<LogList>) : AsyncJob.AsyncResultAction<LogList> {
        override fun onResult(value: LogList) {
            callback.onResult(value)
        }
    }

    private class LocationLogsCallback(val callback: ResultCallback<LogList>) : AsyncJob.AsyncResultAction<LogList> {
        override fun onResult(value: LogList) {
            callback.onResult(value)
        }
    }

    private class LogsCallback(val callback: ResultCallback<LogList>) : AsyncJob.AsyncResultAction<LogList> {
        override fun onResult(value: LogList) {
            callback.onResult(value)
        }
    }

    /**
     * Reads the store's dirty logs on a background job, which is the same list that
     * syncUnsyncedLogs uploads.
     */
    fun loadUnsynced(callback: ResultCallback<LogList>) {
        val taskChain = AsyncJob.AsyncJobBuilder<LogList>()
        taskChain.doInBackground(AsyncJob.AsyncAction<LogList> { localStore.dirtyLogs })
        taskChain.doWhenFinished(UnsyncedLogsCallback(callback))
        taskChain.create().start()
    }

    /**
     * Runs on the calling thread and returns the record that the store gives back; create is an
     * alias.
     */
    fun saveLog(log: EventRecord): EventRecord {
        return localStore.saveTicketLog(log.toString(), false)
    }

    fun create(log: EventRecord): EventRecord = saveLog(log)

    /**
     * loadLocal and loadTicketLogs both pass straight to loadLogsForLocation, and sync passes to
     * syncUnsyncedLogs.
     */
    fun loadLocal(locationId: String, callback: ResultCallback<LogList>) = loadLogsForLocation(locationId, callback)

    fun loadTicketLogs(locationId: String, callback: ResultCallback<LogList>) = loadLogsForLocation(locationId, callback)

    fun sync(): Int? = syncUnsyncedLogs()

    fun loadLogsForLocation(locationId: String, callback: ResultCallback<LogList>) {
        val taskChain = AsyncJob.AsyncJobBuilder<LogList>()
        taskChain.doInBackground(AsyncJob.AsyncAction<LogList> {
            localStore.getLogsByLocation(locationId)
        })
        taskChain.doWhenFinished(LocationLogsCallback(callback))
        taskChain.create().start()
    }


    /**
     * Reads every stored log, dirty or not, on a background job.
     */
    fun loadLocalLogs(callback: ResultCallback<LogList>) {
        val taskChain = AsyncJob.AsyncJobBuilder<LogList>()
        taskChain.doInBackground(AsyncJob.AsyncAction<LogList> { localStore.allLogs })
        taskChain.doWhenFinished(LogsCallback(callback))
        taskChain.create().start()
    }

    /**
     * Uploads all unsynced logs in one bulk check-in and marks them clean.
     * Returns the number uploaded, 0 when there is nothing to send, or -1 on failure.
     */
    fun syncUnsyncedLogs():Int? {

        // LOCK lives in the companion object, so syncs from every instance run one at a time and
        // two syncs cannot post the same dirty list at once.
        synchronized(LOCK) {

            try {
                val logList = localStore.dirtyLogs

                if (logList.size <= 0) {
                    return 0
                }

                val user = requestFactory.account
                val url = String.format(
                    AppConfig.AndroidVersion.getApiUrl() + "/platforms/%s/domains/%s/organisations/%s/tickets/bulk_checkin.json",
                    organisation.platformId,
                    organisation.domainId,
                    organisation.id
                )
                // The dirty list's string form is parsed into a JSON array and wrapped as {"logs":
                // [...]}. It is then parsed again into Gson for the body.
                val jsonArray = JsonHelper.parseJsonArray(logList.toString())
                val jsonBuilder = JsonObjectBuilder()
                jsonBuilder.putArray("logs", jsonArray)
                val body = JsonParser().parse(jsonBuilder.getJson().toString()) as JsonObject

                val requestBuilder = RequestFactory
                    .create(context.applicationContext, level, user)
                    .post(url)
                requestBuilder.setJsonObjectBody(body)

                // get() blocks until the response arrives, so this method must not be called on
                // the main thread.
                val response = requestBuilder.asString().withResponse().get()
                // Only status 200 counts as success. A 201, for example, returns -1 and leaves
                // every log dirty for the next sync.
                return if (response.exception != null || response.headers.code() != 200) {
                    -1
                } else {
                    // Only the logs read at the start are marked clean, so logs saved during the
                    // request stay dirty.
                    for (item in logList) {
                        localStore.markLogClean(item)
                    }
                    logList.size
                }
            } catch (e: Exception) {
                // Any exception, from parsing, the network or the store, is reported to Sentry and
                // becomes -1 instead of being thrown.
                Sentry.capture(e)
                return -1
            }
        }
    }

    companion object {
        private val LOCK = Any()
    }
}
