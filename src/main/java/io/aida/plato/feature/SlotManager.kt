/*
 * Calls the slots endpoints for the signed-in user of one organisation level, covering listing,
 * creating, requesting and inviting to slots, plus a DELETE on one slot. Each method reads the
 * current user from its own UserAuthService and builds a URL under users/<id>/slots. It then sends
 * the request through RequestFactory and turns the response into a SlotList, a Booking or the
 * Appointment that was passed in. Without a signed-in user, every method returns at once:
 * ResultCallback methods get null and ResultCallback2 methods get status 500.
 */
package io.aida.plato.feature

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.OrganisationLevel
import io.aida.plato.models.Appointment
import io.aida.plato.models.Booking
import io.aida.plato.models.SlotList
import io.aida.plato.models.User
import io.aida.plato.util.LevelResponseHandler
import io.aida.plato.util.RequestFactory
import io.aida.plato.util.json.JsonHelper
import org.json.JSONObject

class SlotManager (private val context: Context, private val level: OrganisationLevel) {

    /**
     * currentUser is read again at the start of every method.
     */
    private val session = UserAuthService(context, level)

    fun loadSlots (callback: ResultCallback<SlotList?>){
        // The elvis return calls the callback with null and leaves the method, so no request is
        // made.
        val user = session.currentUser ?: return callback.onResult(null)

        val url = level.buildJsonUrl("users/${user.id}/slots")

        RequestFactory.create(context.applicationContext, level, user).fetch(url).asString().withResponse().setCallback(object : LevelResponseHandler(level){

            override fun onError(code: Int, message: String) {
                callback.onResult(null)
            }

            override fun onSuccess(result: String) {
                // The body is parsed as a JSON array of slots.
                callback.onResult(SlotList(JsonHelper.parseJsonArray(result)))
            }

        })
    }


    fun inviteUser (slot: Appointment, requestorId: String, locationId: String?, callback: ResultCallback2<Booking>){
        // A missing user is reported as status 500, and no request is sent.
        val user = session.currentUser ?: return callback.onStatus(500)

        val url = level.buildJsonUrl("users/${user.id}/slots/${slot.id}/slot_requests/invite_user")

        val rf = RequestFactory.create(context.applicationContext, level, user)

        val req = rf.fetch(url)

        req.setBodyParameter("requestor_id", requestorId)

        // locationId may be null and is passed to the request as it is.
        req.setBodyParameter("location_id", locationId)

        req.asString().withResponse().setCallback(object : LevelResponseHandler(level){

            override fun onError(code: Int, message: String) {
                callback.onStatus(code)
            }

            override fun onSuccess(result: String) {
                callback.onResult(200, Booking(JsonHelper.parseJsonObject(result)))
            }

        })

    }


    /**
     * The URL uses the id of the passed user, while the request is made as the current user, so
     * the two can differ.
     */
    fun requestSlot (user: User, requestJson: JSONObject, callback: ResultCallback2<Booking>){
        val currentUser = session.currentUser ?: return callback.onStatus(500)

        val url = level.buildJsonUrl("users/${user.id}/slots/request_slot")

        val rf = RequestFactory.create(context.applicationContext, level, currentUser)

        val req = rf.fetch(url)

        // requestJson is converted from org.json to Gson by parsing its text again.
        req.setJsonObjectBody(JsonParser().parse(requestJson.toString()) as JsonObject)

        req.asString().withResponse().setCallback(object : LevelResponseHandler(level){

            override fun onError(code: Int, message: String) {
                callback.onStatus(code)
            }

            override fun onSuccess(result: String) {
                callback.onResult(200, Booking(JsonHelper.parseJsonObject(result)))
            }

        })
    }


    fun createSlot (requestJson: JSONObject, callback: ResultCallback2<SlotList>){
        val user = session.currentUser ?: return callback.onStatus(500)

        val url = level.buildJsonUrl("users/${user.id}/slots")

        val rf = RequestFactory.create(context.applicationContext, level, user)

        val req = rf.fetch(url)

        req.setJsonObjectBody(JsonParser().parse(requestJson.toString()) as JsonObject)

        req.asString().withResponse().setCallback(object : LevelResponseHandler(level){

            override fun onError(code: Int, message: String) {
                callback.onStatus(code)
            }

            override fun onSuccess(result: String) {
                // The response is read as an array of slots even though one slot was created.
                callback.onResult(200, SlotList(JsonHelper.parseJsonArray(result)))
            }

        })
    }


    fun loadSlot (slot: Appointment, callback: ResultCallback<Appointment?>){
        val user = session.currentUser ?: return callback.onResult(null)

        val url = level.buildJsonUrl("users/${user.id}/slots/${slot.id}")

        // This issues a DELETE to the slot's URL, and on success it hands back the passed slot
        // unchanged instead of parsing the body.
        RequestFactory.create(context.applicationContext, level, user).delete(url).asString().withResponse().setCallback(object : LevelResponseHandler(level){

            override fun onError(code: Int, message: String) {
                callback.onResult(null)
            }

            override fun onSuccess(result: String) {
                callback.onResult(slot)
            }
        })
    }
}
