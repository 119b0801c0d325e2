/*
 * Fetches, creates and updates an organisation's tickets on the server and copies each result into
 * a local ticket store. Each server call builds a URL from the organisation's platform, domain and
 * id and sends it with the account from ActivityInitializer. On success it saves the reply to the
 * store on a background AsyncJob, then hands the saved ticket or list to the callback; errors give
 * null. Local loads read the store on a background job. The published-tickets fetch also records
 * the first ticket's marker in PreferenceStore for the next fetch.
 */
package io.aida.plato.feature

import android.content.Context
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.models.App
import io.aida.plato.models.LocationList
import io.aida.plato.models.Ticket
import io.aida.plato.models.TicketList
import io.aida.plato.repository.OrganisationTicketRepository
import io.aida.plato.util.LevelResponseHandler
import io.aida.plato.util.RequestFactory
import io.aida.plato.util.json.JsonHelper
import com.arasthel.asyncjob.AsyncJob
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject

class TicketRepository(private val organisation: App, private val context: Context, private val level: OrganisationLevel) {

    /**
     * Every successful server reply passes through saveTicket here before it reaches the caller.
     */
    private val ticketStore = OrganisationTicketRepository(organisation, context)
    /**
     * Only its account is used, and it authorises every request.
     */
    private val requestFactory = ActivityInitializer(context, level)

    fun fetchPublishedTickets(after: String, callback: ResultCallback<TicketList>) {
        val user = requestFactory.account
        // after is placed in the query string without URL encoding.
        val url = String.format(
            AppConfig.AndroidVersion.getApiUrl() + "/platforms/%s/domains/%s/organisations/%s/tickets/published.json?after=%s",
            organisation.platformId,
            organisation.domainId,
            organisation.id,
            after
        )

        val requestBuilder = RequestFactory
            .create(context.applicationContext, level, user)
            .fetch(url)
            .asString()
            .withResponse()

        requestBuilder.setCallback(object : LevelResponseHandler(level) {
            override fun onSuccess(result: String) {

                // Runs on a background job. Each array element is read as a string, and the !!
                // throws if one is not; the element is then saved, keeping array order.
                val connectProductsCallback = AsyncJob.AsyncAction<TicketList> {
                    val contentList = TicketList()
                    val jsonArray = JsonHelper.parseJsonArray(result)
                    for (i in 0 until jsonArray.length()) {
                        contentList.add(ticketStore.saveTicket(JsonHelper.getStringAt(jsonArray, i)!!))
                    }
                    // Remember the newest marker so the next fetch only asks for later tickets
                    if (contentList.size > 0) {
                        // The key is built from platform, domain and organisation id, so each
                        // organisation keeps its own marker.
                        val stateKey = OrganisationLevel.factory.create(organisation.platformId, organisation.domainId, organisation.id)
                        PreferenceStore.setTicketMarker(context, stateKey, contentList[0].marker.toString())
                    }
                    contentList
                }

                val taskChain = AsyncJob.AsyncJobBuilder<TicketList>()
                taskChain.doInBackground(connectProductsCallback)
                taskChain.doWhenFinished(object : AsyncJob.AsyncResultAction<TicketList> {
                    override fun onResult(value: TicketList) {
                        callback.onResult(value)
                    }
                })
                taskChain.create().start()

            }

            override fun onError(code: Int, message: String) {
                // Request failures give null. An empty array gives an empty list and leaves the
                // stored marker unchanged.
                callback.onResult(null)
            }
        })
    }

    /**
     * Forwards the finished list from AsyncJob to the ResultCallback; loadTickets uses it.
     */
    private class PublishedTicketsCallback(private val callback: ResultCallback<TicketList>) : AsyncJob.AsyncResultAction<TicketList> {

        override fun onResult(value: TicketList) {
            callback.onResult(value)
        }
    }


    /**
     * Reads all stored tickets off the calling thread and returns them as a TicketList.
     */
    fun loadTickets(callback: ResultCallback<TicketList>) {
        val taskChain = AsyncJob.AsyncJobBuilder<TicketList>()
        taskChain.doInBackground(AsyncJob.AsyncAction<TicketList> { ticketStore.tickets })
        taskChain.doWhenFinished(PublishedTicketsCallback(callback))
        taskChain.create().start()
    }

    // The stored tickets, as the scanner looks them up (LocationList.findById)
    fun loadLocal(callback: ResultCallback<LocationList>) {
        val taskChain = AsyncJob.AsyncJobBuilder<LocationList>()
        // Copies the stored tickets into a new LocationList, so the callback gets them in that
        // collection type rather than a TicketList.
        taskChain.doInBackground(AsyncJob.AsyncAction<LocationList> { LocationList().apply { addAll(ticketStore.tickets) } })
        taskChain.doWhenFinished(AsyncJob.AsyncResultAction<LocationList> { callback.onResult(it) })
        taskChain.create().start()
    }

    fun updateTicket(ticketId: String, toUpdate: JSONObject, callback: ResultCallback<Ticket>) {
        val user = requestFactory.account
        // ticketId is appended to the path without encoding and without a .json suffix.
        val url = String.format(
            AppConfig.AndroidVersion.getApiUrl() + "/platforms/%s/domains/%s/organisations/%s/tickets/" + ticketId,
            organisation.platformId,
            organisation.domainId,
            organisation.id
        )
        // The org.json object is turned into a Gson body by parsing its string form again.
        val body = JsonParser().parse(toUpdate.toString()) as JsonObject

        // Sent as a PUT. The reply, not toUpdate, is what gets saved, so local data follows the
        // server's version.
        val requestBuilder = RequestFactory
            .create(context.applicationContext, level, user)
            .put(url)
        requestBuilder.setJsonObjectBody(body)

        requestBuilder.asString().withResponse().setCallback(object : LevelResponseHandler(level) {
            override fun onSuccess(result: String) {

                val updateTicketCallback = AsyncJob.AsyncAction<Ticket> {
                    // saveTicket stores the reply, and the Ticket it returns is what the callback
                    // receives.
                    ticketStore.saveTicket(result)
                }

                val taskChain = AsyncJob.AsyncJobBuilder<Ticket>()
                taskChain.doInBackground(updateTicketCallback)
                taskChain.doWhenFinished(object : AsyncJob.AsyncResultAction<Ticket> {
                    override fun onResult(value: Ticket) {
                        callback.onResult(value)
                    }
                })
                taskChain.create().start()

            }

            override fun onError(code: Int, message: String) {
                // On failure nothing is written to the local store and the callback gets null.
                callback.onResult(null)
            }
        })
    }

    /**
     * Same path as updateTicket, but it POSTs to the tickets collection with no id in the URL.
     */
    fun createTicket(toCreate: JSONObject, callback: ResultCallback<Ticket>) {
        val user = requestFactory.account
        val url = String.format(
            AppConfig.AndroidVersion.getApiUrl() + "/platforms/%s/domains/%s/organisations/%s/tickets",
            organisation.platformId,
            organisation.domainId,
            organisation.id
        )
        val body = JsonParser().parse(toCreate.toString()) as JsonObject

        val requestBuilder = RequestFactory
            .create(context.applicationContext, level, user)
            .post(url)
        requestBuilder.setJsonObjectBody(body)

        requestBuilder.asString().withResponse().setCallback(object : LevelResponseHandler(level) {
            override fun onSuccess(result: String) {

                val createTicketCallback = AsyncJob.AsyncAction<Ticket> {
                    // The created ticket is stored from the server's reply, so any fields the
                    // server adds are kept locally.
                    ticketStore.saveTicket(result)
                }
                val taskChain = AsyncJob.AsyncJobBuilder<Ticket>()
                taskChain.doInBackground(createTicketCallback)
                taskChain.doWhenFinished(object : AsyncJob.AsyncResultAction<Ticket> {
                    override fun onResult(value: Ticket) {
                        callback.onResult(value)
                    }
                })
                taskChain.create().start()

            }

            override fun onError(code: Int, message: String) {
                callback.onResult(null)
            }
        })
    }
}
