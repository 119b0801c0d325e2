package io.aida.plato.feature

import android.content.Context
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.models.App
import io.aida.plato.models.Ticket
import io.aida.plato.models.TicketList
import io.aida.plato.repository.OrganisationTicketRepository
import io.aida.plato.util.LevelResponseHandler
import io.aida.plato.util.RequestFactory
import io.aida.plato.util.json.JsonHelper
import f.a.a.a_2.c_2
import f.a.a.a_2.d_2
import f.a.a.a_2.e_2
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject

class TicketRepository(private val organisation: App, private val context: Context, private val level: OrganisationLevel) {

    private val ticketStore = OrganisationTicketRepository(organisation, context)
    private val requestFactory = ActivityInitializer(context, level)

    fun fetchPublishedTickets(after: String, callback: ResultCallback<TicketList>) {
        val user = requestFactory.account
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
            .b()
            .a()

        requestBuilder.b(object : LevelResponseHandler(level) {
            override fun onSuccess(result: String) {

                val connectProductsCallback = c_2<TicketList> {
                    val contentList = TicketList()
                    val jsonArray = JsonHelper.parseJsonArray(result)
                    for (i in 0 until jsonArray.length()) {
                        contentList.add(ticketStore.saveTicket(JsonHelper.getStringAt(jsonArray, i)!!))
                    }
                    // Remember the newest marker so the next fetch only asks for later tickets
                    if (contentList.size > 0) {
                        val stateKey = OrganisationLevel.factory.create(organisation.platformId, organisation.domainId, organisation.id)
                        PreferenceStore.setTicketMarker(context, stateKey, contentList[0].marker.toString())
                    }
                    contentList
                }

                val taskChain = d_2<TicketList>()
                taskChain.a(connectProductsCallback)
                taskChain.a(object : e_2<TicketList> {
                    override fun a(value: TicketList) {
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

    private class PublishedTicketsCallback(private val callback: ResultCallback<TicketList>) : e_2<TicketList> {

        override fun a(value: TicketList) {
            callback.onResult(value)
        }
    }


    fun loadTickets(callback: ResultCallback<TicketList>) {
        val taskChain = d_2<TicketList>()
        taskChain.a(c_2<TicketList> { ticketStore.tickets })
        taskChain.a(PublishedTicketsCallback(callback))
        taskChain.a().b()
    }

    fun updateTicket(ticketId: String, toUpdate: JSONObject, callback: ResultCallback<Ticket>) {
        val user = requestFactory.account
        val url = String.format(
            AppConfig.AndroidVersion.getApiUrl() + "/platforms/%s/domains/%s/organisations/%s/tickets/" + ticketId,
            organisation.platformId,
            organisation.domainId,
            organisation.id
        )
        val body = JsonParser().parse(toUpdate.toString()) as JsonObject

        val requestBuilder = RequestFactory
            .create(context.applicationContext, level, user)
            .put(url)
        requestBuilder.a(body)

        requestBuilder.b().a().b(object : LevelResponseHandler(level) {
            override fun onSuccess(result: String) {

                val updateTicketCallback = c_2<Ticket> {
                    ticketStore.saveTicket(result)
                }

                val taskChain = d_2<Ticket>()
                taskChain.a(updateTicketCallback)
                taskChain.a(object : e_2<Ticket> {
                    override fun a(value: Ticket) {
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
        requestBuilder.a(body)

        requestBuilder.b().a().b(object : LevelResponseHandler(level) {
            override fun onSuccess(result: String) {

                val createTicketCallback = c_2<Ticket> {
                    ticketStore.saveTicket(result)
                }
                val taskChain = d_2<Ticket>()
                taskChain.a(createTicketCallback)
                taskChain.a(object : e_2<Ticket> {
                    override fun a(value: Ticket) {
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
}
