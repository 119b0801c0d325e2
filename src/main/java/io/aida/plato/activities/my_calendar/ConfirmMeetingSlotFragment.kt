/*
 * Shows one appointment between the current user and another person, either as a free slot the
 * user can request or as an existing booking they can accept, cancel, join by video or add to the
 * device calendar. onCreate parses the arguments into slot, slotRequest or just slotRequestId, and
 * initViews then either binds at once or first fetches the booking by id through loadSlotRequest.
 * bindAppointmentViews reads the fields user, slot and slotRequest to choose texts, icons and
 * which cards and buttons are visible. The click handlers wired in setupViews call SlotRequests to
 * create, accept or cancel, show the loading overlay while waiting and finish the activity on
 * success. The network callbacks check attachment or a null view before touching views, since they
 * may arrive after the view is gone.
 */
package io.aida.plato.activities.my_calendar

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.base.BaseFragment
import io.aida.plato.feature.ResultCallback
import io.aida.plato.feature.ResultCallback2
import io.aida.plato.feature.SlotRequests
import io.aida.plato.feature.UserService
import io.aida.plato.models.Appointment
import io.aida.plato.models.Booking
import io.aida.plato.models.User
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.DateUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LayoutUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import app.ui.ids.ViewIds
import java.util.ArrayList
import java.util.Arrays
import java.util.Date

class ConfirmMeetingSlotFragment : BaseFragment() {


    /**
     * The other party shown on screen: parsed from the "user" argument, or derived from the
     * fetched booking in loadSlotRequest.
     */
    private var user: User? = null
    /**
     * Set only from a "slot" argument; when non-null, bindAppointmentViews uses slot mode, showing
     * the request button and hiding cancel.
     */
    private var slot: Appointment? = null
    /**
     * Read only when neither slot nor slot_request JSON was passed; loadSlotRequest dereferences
     * it, so that path needs it.
     */
    private var slotRequestId: String? = null
    /**
     * Existing booking. This class checks its status as follows: 0 allows accepting, 1 together
     * with the video setting allows the video card, and 2 hides the cancel button.
     */
    private var slotRequest: Booking? = null

    override fun getLayoutId(): Int {
        return R.layout.confirm_meeting_slot
    }

    override fun onProgressHidden() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs only if AccessGuard allows. The overlay shows the cancelling text, and the cancel
     * button is disabled so a second tap can't send another request while one is in flight. On
     * error, view?. skips view updates once the view is gone. On success a long toast appears and
     * the activity finishes after 2000 ms, rechecking attachment because the fragment may detach
     * during that delay.
     */
    private fun cancelAppointment() {
        AccessGuard.runIfAllowed(activity, level) {
            val slotRequests = SlotRequests(activity!!, level)
            requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
            requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
            requireView().findViewById<Button>(ViewIds.cancel).isEnabled = false
            requireView().findViewById<TextView>(ViewIds.loading_text).text = localiser.getString("appointment.labels.cancelling")
            slotRequests.cancelSlotRequest(slotRequest!!, object : ResultCallback<Booking> {
                override fun onError(errors: List<String>) {
                    view?.findViewById<RelativeLayout>(ViewIds.loading_overlay)?.visibility = View.GONE
                    view?.findViewById<Button>(ViewIds.cancel)?.isEnabled = true
                    ToastUtil.showToast(activity, localiser.getString("appointment.message.cancel_error"))
                }

                override fun onSuccess(data: Booking) {
                    if (isAttached()) {
                        requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                        ToastUtil.showLongToast(activity, localiser.getString("appointment.message.cancel_success"))
                        Handler().postDelayed({
                            if (isAttached())
                                activity!!.finish()
                        }, 2000)
                    }
                }

            })
        }
    }

    /**
     * Asks for confirmation first: only the positive button calls cancelAppointment, and the
     * negative one just dismisses.
     */
    private fun showCancelDialog() {
        AccessGuard.runIfAllowed(activity, level) {
            val alertDialogBuilder = AlertDialog.Builder(activity!!)
            alertDialogBuilder.setMessage(localiser.getString("appointment.message.confirm_cancel"))
            alertDialogBuilder.setTitle(localiser.getString("appointment.labels.cancel_appointment"))
            alertDialogBuilder.setPositiveButton(localiser.getString("appointment.labels.yes")) { dialog, which ->
                cancelAppointment()
            }
            alertDialogBuilder.setNegativeButton(localiser.getString("appointment.labels.no")) { dialog, _ ->
                dialog.dismiss()
            }
            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()
        }
    }

    /**
     * Hides the content and the retry overlay, shows the spinner, then fetches the booking by
     * slotRequestId. On error the retry overlay appears, and its button calls this method again.
     * On success the booking is stored, the other party chosen and the views bound. currentUser is
     * read once before the request starts.
     */
    private fun loadSlotRequest() {

        requireView().findViewById<CoordinatorLayout>(ViewIds.container).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.retry_overlay).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
        requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
        val slotRequests = SlotRequests(activity!!, level)
        val currentUser = userService.currentUser

        slotRequests.loadSlotRequest(slotRequestId!!, object : ResultCallback<Booking> {
            override fun onError(errors: List<String>) {
                if (!isAttached()) return
                requireView().findViewById<RelativeLayout>(ViewIds.retry_overlay).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
            }

            override fun onSuccess(data: Booking) {
                if (view == null) return
                requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                requireView().findViewById<CoordinatorLayout>(ViewIds.container).visibility = View.VISIBLE
                slotRequest = data
                // requestorId stays null if the booking or its requestor is missing. Example: the
                // current user A requested B, so requestorId is A, it matches, and user becomes
                // the booking's user B; if B is viewing, the ids differ and user becomes the
                // requestor A.
                val requestorId = when (slotRequest != null && slotRequest!!.requestor != null) {
                    true -> slotRequest!!.requestor!!.id
                    false -> null
                }
                // Show the other party of the request
                user = if (requestorId == currentUser!!.id) slotRequest?.user else slotRequest?.requestor
                bindAppointmentViews()
                hideProgressWheel()
            }

        })

    }

    /**
     * Needs user non-null plus either slot or slotRequest. When slot is present its time and
     * location win; otherwise the booking's display time and location are used and the accept and
     * cancel buttons are decided from status, ownership and end time.
     */
    private fun bindAppointmentViews() {

        requireView().findViewById<TextView>(ViewIds.profile_name).text = user!!.fullName
        requireView().findViewById<Button>(ViewIds.request)?.text = localiser.getString("appointment.labels.request")
        requireView().findViewById<Button>(ViewIds.cancel)?.text = localiser.getString("appointment.labels.cancel_appointment")

        val handler = level.createHandler(activity!!)
        val appConfig = handler.app

        // Video call is offered from five minutes before the start until the end
        requireView().findViewById<RelativeLayout>(ViewIds.video_call_card).visibility = if (slotRequest?.status != null && slotRequest?.status == 1 && appConfig.settings.isVideoCallEnabled) {
            // Example: start 10:00 and end 10:30 give 09:55, so the card shows from 09:55 through
            // 10:30 inclusive. A missing end falls back to Date(0), which is already past, so the
            // card stays hidden.
            val adjustedTime = DateUtils.addMinutes(slotRequest?.start, -5)
            when (adjustedTime.compareTo(Date()) <= 0 && ((slotRequest?.end
                    ?: Date(0)).compareTo(Date()) >= 0)) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        } else View.GONE



        // A non-empty photo URL is loaded remotely; otherwise the bundled default image goes into
        // the same view.
        val photoUrl = user!!.photoUrl
        if (StringUtils.isNotEmpty(photoUrl)) {
            Picasso.get().load(user!!.photoUrl).into(requireView().findViewById(ViewIds.profile_image) as CircleImageView)
        } else {
            Picasso.get().load(R.drawable.profile_default).into(requireView().findViewById(ViewIds.profile_image) as CircleImageView)
        }


        // Shown only while the booking's start is still ahead: a start one minute away shows the
        // card, and a start at or before now hides it.
        if (slotRequest != null) {
            requireView().findViewById<RelativeLayout>(ViewIds.add_to_calendar_card).visibility = when (slotRequest!!.start.compareTo(Date()) > 0) {
                true -> View.VISIBLE
                false -> View.GONE
            }
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.add_to_calendar_card).visibility = View.GONE
        }

        // Slot mode: only a request can be made, so request is visible and cancel hidden; a slot
        // without a location hides the whole location card.
        if (slot != null) {
            requireView().findViewById<TextView>(ViewIds.time).text = slot!!.dateRange
            val actualBitmap = ImageUtils.getTintedBitmap(activity!!, R.drawable.time_black_filled, themer.accentColor)
            requireView().findViewById<ImageView>(ViewIds.time_icon).setImageBitmap(actualBitmap)
            if (slot!!.location != null) {
                requireView().findViewById<TextView>(ViewIds.location).text = slot!!.location!!.title
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.location_card).visibility = View.GONE
            }
            requireView().findViewById<Button>(ViewIds.request).visibility = View.VISIBLE
            requireView().findViewById<Button>(ViewIds.cancel).visibility = View.GONE
        } else {
            // Booking mode: the same request button is relabelled as accept.
            requireView().findViewById<TextView>(ViewIds.time).text = slotRequest!!.displayTime
            val actualBitmap = ImageUtils.getTintedBitmap(activity, R.drawable.agenda, themer.accentColor)
            requireView().findViewById<ImageView>(ViewIds.time_icon).setImageBitmap(actualBitmap)
            if (slotRequest!!.location != null) {
                requireView().findViewById<TextView>(ViewIds.location).text = slotRequest!!.location!!.title
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.location_card).visibility = View.GONE
            }
            requireView().findViewById<Button>(ViewIds.request).text = localiser.getString("appointment.labels.accept")
            // now is taken once so both button checks compare against the same instant.
            val now = Date()
            // Accept appears only for a pending booking (status 0), only to the booking's user
            // rather than its requestor, and only before its end. Example: the requestor opening
            // their own pending booking has a different id, so the button is hidden.
            requireView().findViewById<Button>(ViewIds.request).visibility = if (slotRequest!!.status != null
                    && slotRequest!!.status == 0
                    && userService.currentUser!!.id == slotRequest!!.user.id
                    && slotRequest!!.end.compareTo(now) > 0) View.VISIBLE else View.GONE
            // Cancel is offered for any booking that hasn't ended and whose status isn't 2, to
            // either party.
            requireView().findViewById<Button>(ViewIds.cancel).visibility = if (slotRequest!!.end.compareTo(now) > 0
                    && slotRequest!!.status != 2)
                View.VISIBLE else View.GONE
        }

    }

    /**
     * Arguments must be present. slot takes priority over slot_request, and slot_request_id is
     * read only when neither JSON argument exists. "user" is parsed independently; slot mode
     * relies on it, because bindAppointmentViews dereferences user without a fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        val userJson = args.getString("user")
        if (userJson != null) {
            user = User(JsonHelper.parseObject(userJson))
        }
        val slotJson = args.getString("slot")
        val slotRequestJson = args.getString("slot_request")
        if (slotJson != null) {
            slot = Appointment(JsonHelper.parseObject(slotJson))
        } else if (slotRequestJson != null) {
            slotRequest = Booking(JsonHelper.parseObject(slotRequestJson))
        } else {
            slotRequestId = args.getString("slot_request_id")
        }
        // Created here so currentUser is available before initViews, loadSlotRequest and the click
        // handlers read it.
        userService = UserService(activity!!, level)
    }

    /**
     * Parsed data is bound immediately; only the id-only case goes to the network.
     */
    override fun initViews() {
        if (slot != null || slotRequest != null) {
            bindAppointmentViews()
            hideProgressWheel()
        } else {
            loadSlotRequest()
        }
    }

    override fun setupViews() {

        requireView().findViewById<Button>(ViewIds.retry).setOnClickListener {
            loadSlotRequest()
        }

        // Opens the full-size image only when a photo URL exists; otherwise the tap does nothing.
        requireView().findViewById<CircleImageView>(ViewIds.profile_image).setOnClickListener {
            if (StringUtils.isNotEmpty(user!!.photoUrl)) {
                val intent = Intent(activity, ShowImageModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.withLevel(level)
                builder.putString("url", user!!.photoUrl)
                builder.apply()
                startActivity(intent)
            }
        }

        // One button serves two roles: for a pending booking (status 0) it accepts it, otherwise
        // it creates a new request from slot. The create branch dereferences slot, so it depends
        // on slot mode.
        requireView().findViewById<Button>(ViewIds.request).setOnClickListener {
            AccessGuard.runIfAllowed(activity, level) {
                if (slotRequest != null && slotRequest!!.status == 0) {
                    val slotRequests = SlotRequests(activity!!, level)
                    requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
                    requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
                    requireView().findViewById<Button>(ViewIds.request).isEnabled = false
                    // On a result the activity finishes and a success toast is shown; on a failing
                    // status the overlay hides, the button is re-enabled and an error toast
                    // appears, so the user can retry.
                    slotRequests.acceptSlotRequest(slotRequest!!, object : ResultCallback2<Booking> {
                        override fun onResult(statusCode: Int, data: Booking) {
                            view?.findViewById<RelativeLayout>(ViewIds.loading_overlay)?.visibility = View.GONE
                            if (isAttached()) {
                                activity?.finish()
                                ToastUtil.showLongToast(activity, localiser.getString("appointment.message.accept_success"))
                            }
                        }

                        override fun onStatus(statusCode: Int) {
                            if (!isAttached()) return
                            requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                            requireView().findViewById<Button>(ViewIds.request).isEnabled = true
                            ToastUtil.showToast(activity, localiser.getString("appointment.message.accept_error"))
                        }
                    })
                } else {
                    val slotRequests = SlotRequests(activity!!, level)
                    // start and end are sent in whole seconds: millisecond times are divided by
                    // 1000, e.g. 90500 ms becomes 90, dropping the remainder.
                    val jsonObjectBuilder = JsonObjectBuilder()
                    // a new request: the server gives its id; the two users as a Booking holds them
                    jsonObjectBuilder.putString("id", "")
                    jsonObjectBuilder.putObject("user", JsonHelper.parseObject(user!!.toString()))
                    jsonObjectBuilder.putObject("requestor", JsonHelper.parseObject(userService.currentUser!!.toString()))
                    jsonObjectBuilder.putString("user_id", user!!.id)
                    jsonObjectBuilder.putString("slot_id", slot!!.id)
                    jsonObjectBuilder.putLong("start", slot!!.start.time / 1000)
                    jsonObjectBuilder.putLong("end", slot!!.end.time / 1000)
                    val response = jsonObjectBuilder.getJson()
                    requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
                    requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
                    requireView().findViewById<Button>(ViewIds.request).isEnabled = false
                    // The JSON is wrapped in a Booking before sending. The button stays disabled
                    // until a callback arrives, which prevents duplicate requests.
                    slotRequests.createSlotRequest(Booking(response), object : ResultCallback2<Booking> {
                        override fun onResult(statusCode: Int, data: Booking) {
                            view?.findViewById<RelativeLayout>(ViewIds.loading_overlay)?.visibility = View.GONE
                            if (isAttached()) {
                                activity!!.finish()
                                ToastUtil.showLongToast(activity, localiser.getString("appointment.message.success"))
                            }

                        }

                        // A 400 status shows the validation message only when the app's
                        // validation-error setting is on; any other failure shows the generic
                        // error.
                        override fun onStatus(statusCode: Int) {
                            if (!isAttached()) return
                            requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                            requireView().findViewById<Button>(ViewIds.request).isEnabled = true
                            val handler = level.createHandler(activity!!)
                            if (handler.app.settings.isValidationErrorEnabled && statusCode == 400) {
                                ToastUtil.showToast(activity, localiser.getString("appointment.message.validation_error"))
                            } else {
                                ToastUtil.showToast(activity, localiser.getString("appointment.message.error"))
                            }
                        }

                    })
                }
            }
        }

        requireView().findViewById<Button>(ViewIds.cancel).setOnClickListener {
            showCancelDialog()
        }

        // Passes the other party and the booking to the video call screen as strings, with the
        // toolbar hidden.
        requireView().findViewById<RelativeLayout>(ViewIds.video_call_card).setOnClickListener {
            val intent = Intent(activity, VideoCallModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.withLevel(level)
            builder.putString("user", user.toString())
            builder.putString("slot_request", slotRequest.toString())
            builder.putBoolean("hide_toolbar", true)
            builder.apply()
            startActivity(intent)
        }

        // Opens the device calendar editor through ACTION_EDIT with the calendar event MIME type.
        // The title is the localized label, a space and the booking title, and begin and end are
        // passed as epoch milliseconds.
        requireView().findViewById<TextView>(ViewIds.add_to_calendar).setOnClickListener {
            val intent = Intent(Intent.ACTION_EDIT)
            intent.type = "vnd.android.cursor.item/event"
            intent.putExtra("title", StringBuilder()
                    .append(localiser.getString("appointment.labels.appointment_with"))
                    .append(" ")
                    .append(slotRequest?.title)
                    .toString())
            intent.putExtra("beginTime", slotRequest?.start?.time)
            intent.putExtra("endTime", slotRequest?.end?.time)
            intent.putExtra("allDay", false)
            activity?.startActivity(intent)
        }

    }

    /**
     * Sets up the app bar and hides both overlays.
     */
    override fun loadData() {
        val appbar = requireView().findViewById<View>(R.id.appbarlayout)
        LayoutUtils.setupAppBar(appbar as ViewGroup)
        requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.retry_overlay).visibility = View.GONE
    }

    /**
     * Applies the theme to every card, the request and cancel buttons, the spinner and the icons,
     * tinting icons with the accent color. It also sets the localized texts for the video call and
     * add-to-calendar entries.
     */
    override fun refresh() {
        themer.applyStyle(requireView())

        themer.applyCardTextStyle(requireView().findViewById(ViewIds.profile_card),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.profile_name)),
                ArrayList())

        themer.applyCardStyle(requireView().findViewById(ViewIds.time_card),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.time)),
                ArrayList())

        themer.applyCardStyle(requireView().findViewById(ViewIds.add_to_calendar_card),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.add_to_calendar)),
                ArrayList())

        themer.applyCardStyle(requireView().findViewById(ViewIds.location_card),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.location)),
                ArrayList())

        themer.applyCardStyle(requireView().findViewById(ViewIds.video_call_card),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.video_call)),
                ArrayList())

        themer.applyAccentButtonStyle(
                Arrays.asList(requireView().findViewById<Button>(ViewIds.request)))

        themer.applyOutlinedTextStyle(
                requireView().findViewById(ViewIds.cancel),
                listOf(requireView().findViewById<Button>(ViewIds.cancel)))

        themer.applyCardStyle(requireView().findViewById(ViewIds.loading_container),
                Arrays.asList(requireView().findViewById<TextView>(ViewIds.loading_text)),
                ArrayList())

        requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).setBarColor(themer.primaryColor)


        requireView().findViewById<TextView>(ViewIds.video_call).setTextColor(themer.accentColor)

        requireView().findViewById<TextView>(ViewIds.video_call).text = localiser.getString("appointment.labels.join_video_call")

        requireView().findViewById<TextView>(ViewIds.add_to_calendar).text = localiser.getString("appointment.labels.add_to_calendar")

        requireView().findViewById<ImageView>(ViewIds.location_icon).setImageBitmap(
                ImageUtils.getTintedBitmap(activity!!, R.drawable.location_black_filled, themer.accentColor))

        requireView().findViewById<ImageView>(ViewIds.video_call_icon).setImageBitmap(
                ImageUtils.getTintedBitmap(activity!!, R.drawable.video_call_filled, themer.accentColor))

        requireView().findViewById<ImageView>(ViewIds.video_call_icon).setImageBitmap(
                ImageUtils.getTintedBitmap(activity!!, R.drawable.video_call_filled, themer.accentColor))

        requireView().findViewById<ImageView>(ViewIds.add_to_calendar_icon).setImageBitmap(
                ImageUtils.getTintedBitmap(activity!!, R.drawable.event_selected, themer.accentColor))

    }

}
