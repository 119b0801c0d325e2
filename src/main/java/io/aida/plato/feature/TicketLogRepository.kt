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
import k.d.b_2
import f.a.a.a_2.c_2
import f.a.a.a_2.d_2
import f.a.a.a_2.e_2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.DecimalFormat

class TicketLogRepository(
    private val organisation: App,
    private val context: Context,
    private val level: OrganisationLevel
) {

    private val localStore = OrganisationTicketLogsRepository(
        organisation, PreferenceStore.getAuthorIdentity(context)!!, context
    )

    private val requestFactory = ActivityInitializer(context, level)

    fun fetchTicketLogs(after: String, deviceId: String, callback: ResultCallback<LogList>) {
        val user = requestFactory.account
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
            .b()
            .a()

        requestBuilder.b(object : LevelResponseHandler(level) {
            override fun onSuccess(result: String) {

                val connectProductsCallback = c_2<LogList> {
                    val contentList = LogList()
                    val jsonArray = JsonHelper.parseJsonArray(result)
                    for (i in 0 until jsonArray.length()) {
                        contentList.add(localStore.saveTicketLog(JsonHelper.getStringAt(jsonArray, i)!!, true))
                    }
                    // Remember the newest marker so the next fetch only asks for later logs
                    if (contentList.size > 0) {
                        val df = DecimalFormat("#.##########")
                        val stateKey = OrganisationLevel.factory.create(organisation.platformId, organisation.domainId, organisation.id)
                        val marker = df.format(contentList[0].marker)
                        PreferenceStore
                            .setTicketLogMarker(context, stateKey, marker)
                    }
                    contentList
                }

                val taskChain = d_2<LogList>()
                taskChain.a(connectProductsCallback)
                taskChain.a(object : e_2<LogList> {
                    override fun a(value: LogList) {
                        callback.onResult(value)
                    }
                })
                taskChain.a().b()

            }

            override fun onError(code: Int, message: String) {
                callback.onResult(null)
            }
        })
    }

    private class UnsyncedLogsCallback(val callback: ResultCallback<LogList>) : e_2<LogList> {
        override fun a(value: LogList) {
            callback.onResult(value)
        }
    }

    private class LocationLogsCallback(val callback: ResultCallback<LogList>) : e_2<LogList> {
        override fun a(value: LogList) {
            callback.onResult(value)
        }
    }

    private class LogsCallback(val callback: ResultCallback<LogList>) : e_2<LogList> {
        override fun a(value: LogList) {
            callback.onResult(value)
        }
    }

    fun loadUnsynced(callback: ResultCallback<LogList>) {
        val taskChain = d_2<LogList>()
        taskChain.a(c_2<LogList> { localStore.dirtyLogs })
        taskChain.a(UnsyncedLogsCallback(callback))
        taskChain.a().b()
    }

    fun saveLog(log: EventRecord): EventRecord {
        return localStore.saveTicketLog(log.toString(), false)
    }

    fun loadLogsForLocation(locationId: String, callback: ResultCallback<LogList>) {
        val taskChain = d_2<LogList>()
        taskChain.a(c_2<LogList> {
            localStore.getLogsByLocation(locationId)
        })
        taskChain.a(LocationLogsCallback(callback))
        taskChain.a().b()
    }


    fun loadLocalLogs(callback: ResultCallback<LogList>) {
        val taskChain = d_2<LogList>()
        taskChain.a(c_2<LogList> { localStore.allLogs })
        taskChain.a(LogsCallback(callback))
        taskChain.a().b()
    }

    /**
     * Uploads all unsynced logs in one bulk check-in and marks them clean.
     * Returns the number uploaded, 0 when there is nothing to send, or -1 on failure.
     */
    fun syncUnsyncedLogs():Int? {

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
                val jsonArray = JsonHelper.parseJsonArray(logList.toString())
                val jsonBuilder = JsonObjectBuilder()
                jsonBuilder.putArray("logs", jsonArray)
                val body = JsonParser().parse(jsonBuilder.getJson().toString()) as JsonObject

                val requestBuilder = RequestFactory
                    .create(context.applicationContext, level, user)
                    .post(url)
                requestBuilder.a(body)

                val response = requestBuilder.b().a().get()
                return if (response.a() != null || response.b().a() != 200) {
                    -1
                } else {
                    for (item in logList) {
                        localStore.markLogClean(item)
                    }
                    logList.size
                }
            } catch (e: Exception) {
                b_2.a(e)
                return -1
            }
        }
    }

    companion object {
        private val LOCK = Any()
    }
}
