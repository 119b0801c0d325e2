/*
 * Shows today's attendance state and lets the user punch in, punch out, pick a route and check in
 * at route locations. initViews and onProgressHidden load the cached RouteSet, then a fresh one,
 * and refreshPunchState reconciles the `record` field with the store's entry for today before
 * choosing which views to show. Punch-in saves a new PunchRecord and schedules periodic
 * AttendanceWorker tracking; punch-out rewrites the record with an out time and cancels that work.
 * Route choices and location check-ins arrive as EventBus events, delivered only between
 * registration in onViewCreated and unregistration in onDestroyView, because every handler reaches
 * into view!!.
 */
package io.aida.plato.attendance

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import io.aida.plato.background.AttendanceWorker
import io.aida.plato.base.BaseFragment
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.feature.AttendanceConfigFeature
import io.aida.plato.feature.AttendanceFeature
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.LocationGroup
import io.aida.plato.models.LocationList4
import io.aida.plato.models.PunchRecord
import io.aida.plato.models.RouteSet
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.DateUtil
import io.aida.plato.util.LocationDialogs
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import java.util.Arrays
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class AttendanceFragment : BaseFragment() {

    /**
     * Today's punch record as last read or written; null means not punched in today.
     * refreshPunchState replaces it with the store's copy whenever they differ.
     */
    private var record: PunchRecord? = null
    /**
     * Route configuration. It starts empty, so hasRoutes() is checked against this until the
     * cached or fetched RouteSet replaces it.
     */
    private var data: RouteSet = RouteSet(JSONObject())
    /**
     * Route locations already checked into. refreshPunchState rebuilds it from the record's
     * route_locations, RouteLocationAdapter receives it, and onEvent(RouteLocation) uses it to
     * ignore repeat check-ins.
     */
    private var locations = LocationList4()
    /**
     * Set by a RouteHolder event before punch-in, or restored from the saved record's route id
     * once punched in.
     */
    private var selectedRoute: LocationGroup? = null

    private var routeAdapter: RouteAdapter? = null
    private var locationAdapter: RouteLocationAdapter? = null

    private lateinit var dataSource: AttendanceConfigFeature
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var recordStore: AttendanceFeature
    private lateinit var settings: TrackingSettings
    /**
     * Read from the "feature_id" argument in onCreate; anything using it, including
     * buildRecordKey, must run after onCreate.
     */
    private lateinit var featureId52: String

    /**
     * Joins the feature id and today's date with "-", e.g. feature "f1" gives "f1-" followed by
     * DateUtil.toYearMonthDay. The result is both the job_id input and the tag of the tracking
     * work.
     */
    private fun buildRecordKey(): String {
        return (featureId52 + "-"
                + DateUtil.toYearMonthDay(Date()))
    }

    /**
     * Collapses the route picker and location list to a single route-name label. When no route is
     * selected, the label keeps whatever text it had.
     */
    private fun showSelectedRoute() {
        view!!.findViewById<TextView>(R.id.routes_label).visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.routes_list).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.route_locations_label).visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.route_locations_list).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.selected_route).visibility = View.VISIBLE
        if (selectedRoute != null) {
            view!!.findViewById<TextView>(R.id.selected_route)
                    .text = selectedRoute!!.name
        }
    }

    /**
     * Re-reads today's record and rebuilds the whole screen from it. It is safe to call repeatedly
     * because each branch starts from hidden buttons and a collapsed route area.
     */
    private fun refreshPunchState() {
        // The lookup key is today's year-month-day, the same value punch-in writes as item_id, so
        // yesterday's record is not found after the date changes.
        val savedRecord = recordStore.findItem(DateUtil.toYearMonthDay(Date())) as PunchRecord?

        if (savedRecord == null) {
            if (record != null) {
                record = null
            }
        } else if (savedRecord != record) {
            record = savedRecord
        }

        // Baseline state: both buttons hidden and the route area collapsed. The branches below
        // reveal only what applies.
        hidePunchButtons()
        showSelectedRoute()

        // The window checks compare this string lexicographically against the settings strings; a
        // blank setting disables that bound.
        val currentTime = DateUtil.formatTime(Date())

        if (record == null) {
            view!!.findViewById<TextView>(R.id.punch_in_time)
                    .text = "--:-- -"
            view!!.findViewById<TextView>(R.id.punch_out_time)
                    .text = "--:-- -"

            // Punch-in is only offered inside the configured time window
            val afterHours = !settings.punchInAfterTime.isBlank() && settings.punchInAfterTime > currentTime
            val beforeHours = !settings.punchInBeforeTime.isBlank() && settings.punchInBeforeTime < currentTime


            // Example: with punchInAfterTime "09:00", punchInBeforeTime "11:00" and current
            // "10:30", both flags are false and punch-in appears. At "08:00", afterHours is true
            // and nothing is offered.
            if (!afterHours && !beforeHours) {
                showPunchInButton()
                // The route picker is shown only before punch-in. Afterwards, the chosen route is
                // restored from the record instead.
                if (data.hasRoutes()) {
                    showRoutes()
                }
            }
        } else {

            val routeId = record!!.routeId

            // A record without a route id, or a configuration without routes, shows only the label
            // from showSelectedRoute.
            if (data.hasRoutes() && routeId != null) {
                selectedRoute = data.findRoute(routeId)
                if (selectedRoute != null) {
                    // When location check-in is disabled, only the route name is shown. Otherwise
                    // the list of checked-in locations is rebuilt.
                    if (!settings.canCheckinLocations()) {

                        showSelectedRoute()
                    } else {
                        // Rebuilt from scratch so it mirrors the saved route_locations exactly.
                        // Saved ids that the route no longer contains are dropped.
                        locations = LocationList4()
                        for (routeLocation in record!!.routeLocations) {
                            val addUs = selectedRoute!!.locations.findById(routeLocation.locationId)
                            if (addUs != null) {
                                locations.add(addUs)
                            }
                        }

                        showRouteLocations()
                    }
                } else {
                    showSelectedRoute()
                }
            } else {
                showSelectedRoute()
            }


            view!!.findViewById<TextView>(R.id.punch_in_time)
                    .text = record!!.punchInTime
            // The punch-out button is shown first and then hidden again below if any blocking
            // condition holds.
            showPunchOutButton()
            view!!.findViewById<TextView>(R.id.punch_out_time)
                    .text = record!!.punchOutTime ?: "--:-- -"

            val hasPunchedOut = record!!.punchOutTime != null
            val hasAfterHours = !settings.punchOutBeforeTime.isBlank() && settings.punchOutBeforeTime < currentTime
            val hasBeforeHours = !settings.punchOutAfterTime.isBlank() && settings.punchOutAfterTime > currentTime

            // Example: with punchOutAfterTime "17:00" at "16:00", hasBeforeHours is true and both
            // buttons stay hidden. After punch-out, hasPunchedOut keeps them hidden for the rest
            // of the day.
            if (hasPunchedOut || hasAfterHours || hasBeforeHours) {
                hidePunchButtons()
            }

        }

        view!!.findViewById<TextView>(R.id.date).text = DateUtil.formatShortDate(Date())
    }


    /**
     * Tracking is scheduled only if tracking is enabled in settings and Dexter reports
     * ACCESS_FINE_LOCATION as granted. Otherwise nothing is enqueued.
     */
    private fun enableTracking() {
        if (settings.isTrackingEnabled()) {

            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(object : BasePermissionListener() {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            // Passes the worker the ids it runs under; job_id equals the work tag
                            // from buildRecordKey.
                            val data = Data.Builder()
                                    .putString("job_id", buildRecordKey())
                                    .putString("date", DateUtil.toYearMonthDay(Date()))
                                    .putString("platform_id", level.platformId)
                                    .putString("domain_id", level.domainId)
                                    .putString("organisation_id", level.organisationKey)
                                    .putString("feature_id", featureId52)
                                    .build()

                            // The period is trackingFrequency in minutes. WorkManager raises
                            // periodic intervals below its 15-minute minimum to that minimum.
                            val locationWorkRequest = PeriodicWorkRequest.Builder(AttendanceWorker::class.java, settings.trackingFrequency, TimeUnit.MINUTES)
                                    .addTag(buildRecordKey())
                                    .setInputData(data)
                                    .build()

                            // The fixed unique name with REPLACE means a repeat punch-in swaps the
                            // schedule instead of adding a second one, and punch-out cancels it by
                            // the same name.
                            WorkManager.getInstance()
                                    .enqueueUniquePeriodicWork("Attendance Tracking", ExistingPeriodicWorkPolicy.REPLACE, locationWorkRequest)

                            val manager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                            // The work is already enqueued at this point; the dialog only prompts
                            // the user to turn GPS on.
                            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                LocationDialogs.showGpsDialog(activity, localiser)
                            }
                        }
                    }
                    ).check()
        }
    }

    /**
     * Dereferences record!!, so it must only be called while a record exists, as in
     * refreshPunchState's punched-in branch. The adapter gets the route's locations, the visited
     * subset and whether punch-out has happened.
     */
    private fun showRouteLocations() {
        showSelectedRoute()
        view!!.findViewById<TextView>(R.id.route_locations_label).visibility = View.VISIBLE
        view!!.findViewById<RecyclerView>(R.id.route_locations_list).visibility = View.VISIBLE
        if (selectedRoute != null) {
            view!!.findViewById<TextView>(R.id.selected_route).text = selectedRoute!!.name
            // A LayoutManager can be attached to only one RecyclerView, so each list gets a fresh
            // one rather than reusing the field's previous value.
            layoutManager = LinearLayoutManager(activity)
            locationAdapter = RouteLocationAdapter(activity!!, selectedRoute!!.locations, level, locations, StringUtils.isNotEmpty(record!!.punchOutTime))
            view!!.findViewById<RecyclerView>(R.id.route_locations_list).layoutManager = layoutManager
            view!!.findViewById<RecyclerView>(R.id.route_locations_list).setHasFixedSize(true)
            view!!.findViewById<RecyclerView>(R.id.route_locations_list).adapter = wrapAdapter(locationAdapter!!)
        }
    }

    /**
     * Shows the route picker and hides the selected-route views. The adapter receives the current
     * selection so a prior choice stays marked after redraws.
     */
    private fun showRoutes() {
        view!!.findViewById<TextView>(R.id.routes_label).visibility = View.VISIBLE
        view!!.findViewById<RecyclerView>(R.id.routes_list).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.route_locations_label).visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.route_locations_list).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.selected_route).visibility = View.GONE
        layoutManager = LinearLayoutManager(activity)
        routeAdapter = RouteAdapter(activity!!, data.routes, level, selectedRoute)
        view!!.findViewById<RecyclerView>(R.id.routes_list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.routes_list).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.routes_list).adapter = wrapAdapter(routeAdapter!!)
    }

    fun showPunchInButton() {
        view!!.findViewById<Button>(R.id.punch_in).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.punch_out).visibility = View.GONE
    }

    fun showPunchOutButton() {
        view!!.findViewById<Button>(R.id.punch_in).visibility = View.GONE
        view!!.findViewById<Button>(R.id.punch_out).visibility = View.VISIBLE
    }

    /**
     * Used by refreshPunchState as its baseline before deciding which button, if any, to show.
     */
    fun hidePunchButtons() {
        view!!.findViewById<Button>(R.id.punch_in).visibility = View.GONE
        view!!.findViewById<Button>(R.id.punch_out).visibility = View.GONE
    }

    /**
     * Both `!!` calls throw if the "feature_id" argument is missing or the platform has no such
     * feature. settings is built once here from that feature's config.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureId52 = arguments!!.getString("feature_id")!!

        recordStore = AttendanceFeature(activity!!, featureId52, level)
        dataSource = AttendanceConfigFeature(activity!!, featureId52, level)
        val platform52 = level.createHandler(activity!!).loadPlatform()
        val attendance52 = platform52.getFeature(featureId52)!!
        settings = TrackingSettings(attendance52.config)
    }

    /**
     * Pairs with registration in onViewCreated so that no event reaches handlers that use view!!
     * after the view is gone.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * greenrobot EventBus 2.x dispatches to public methods named onEvent by parameter type. A
     * route picked in the list lands here and the screen is redrawn with it selected.
     */
    fun onEvent(event: RouteHolder) {
        selectedRoute = event.route
        refreshPunchState()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int {
        return R.layout.attendance
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * Draws from cached data immediately; onProgressHidden later fetches fresh data.
     */
    override fun initViews() {
        data = dataSource.getCached() as RouteSet
        refreshPunchState()
        hideProgressWheel()
    }

    /**
     * Redraws from cache right away, while the fetch runs asynchronously. A successful result
     * redraws only if the fragment is still attached and the data changed; failures leave the
     * cached data in place.
     */
    override fun onProgressHidden() {
        data = dataSource.getCached() as RouteSet

        dataSource.fetch(object : ResultCallback<RouteSet> {
            override fun onSuccess(data: RouteSet) {
                if (isAttached() && this@AttendanceFragment.data != data) {
                    this@AttendanceFragment.data = data
                    refreshPunchState()
                }
            }

            override fun onFailure(errors: List<String>) {

            }
        })
        refreshPunchState()
    }

    override fun setupViews() {
        view!!.findViewById<Button>(R.id.punch_in).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // When routes are configured, punch-in requires a chosen route first.
                if (data.hasRoutes() && selectedRoute == null) {
                    ToastUtil.showToast(activity,
                            "Please select a location before checkin")
                    return
                }

                ConfirmDialog.showConfirmDialog(activity, level,
                        localiser.getString("attendance.labels.punch_in"),
                        localiser.getString("attendance.labels.confirm_punch_in"),
                        object : ResultCallback<Boolean> {
                            // Builds today's record with empty location arrays. item_id is today's
                            // date, so refreshPunchState finds it, and route_id is null when no
                            // route was picked.
                            override fun onSuccess(confirmed: Boolean) {
                                if (isAttached()) {
                                    val date = DateUtil.toYearMonthDay(Date())
                                    val punchInTime = DateUtil.formatTime12(Date())
                                    val routeId = if (selectedRoute == null) null else selectedRoute!!.id

                                    val punchRecordJson = JsonObjectBuilder()
                                            .putArray("location", JSONArray())
                                            .putArray("route_locations", JSONArray())
                                            .putString("punch_in_time", punchInTime)
                                            .putString("item_id", date)
                                            .putString("route_id", routeId)
                                            .json

                                    record = PunchRecord(punchRecordJson)
                                    // Saving happens before enableTracking and refreshPunchState,
                                    // so the refresh reads this record back from the store.
                                    recordStore.saveItem(record!!)
                                    enableTracking()
                                    refreshPunchState()
                                }
                            }

                            override fun onFailure(errors: List<String>) {

                            }
                        })
            }
        })

        view!!.findViewById<Button>(R.id.punch_out).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ConfirmDialog.showConfirmDialog(activity, level,
                        localiser.getString("attendance.labels.punch_out"),
                        localiser.getString("attendance.labels.confirm_punch_out"),
                        object : ResultCallback<Boolean> {
                            override fun onSuccess(confirmed: Boolean) {
                                if (isAttached()) {
                                    val date = DateUtil.toYearMonthDay(Date())
                                    val punchOutTime = DateUtil.formatTime12(Date())
                                    // Reloads the stored copy first so that check-ins saved by
                                    // onEvent(RouteLocation) are carried into the rewritten
                                    // record.
                                    record = recordStore.findItem(record!!.itemId)

                                    // Copies every stored field and adds punch_out_time.
                                    // refreshPunchState then sees it and hides both buttons.
                                    val punchRecordJson = JsonObjectBuilder()
                                            .putArray("location", record!!.toLocationsJson().array)
                                            .putArray("route_locations", record!!.toRouteLocationsJson().array)
                                            .putString("punch_in_time", record!!.punchInTime)
                                            .putString("punch_out_time", punchOutTime)
                                            .putString("route_id", record!!.routeId)
                                            .putString("item_id", date)
                                            .json

                                    record = PunchRecord(punchRecordJson)
                                    recordStore.saveItem(record!!)
                                    // Stops the periodic worker that enableTracking scheduled
                                    // under the same unique name.
                                    WorkManager.getInstance().cancelUniqueWork("Attendance Tracking")
                                    refreshPunchState()
                                }
                            }

                            override fun onFailure(errors: List<String>) {

                            }
                        })
            }
        })
    }

    override fun loadData() {
        themer.applyGradientBackground(view!!.findViewById<RelativeLayout>(R.id.container))
    }

    /**
     * Applies theme styles and localised labels to the static views. It does not touch the punch
     * state.
     */
    override fun refresh() {
        themer.applyCardTextStyle(view!!.findViewById<RelativeLayout>(R.id.container),
                Arrays.asList<TextView>(view!!.findViewById<TextView>(R.id.date),
                        view!!.findViewById<TextClock>(R.id.time)),
                Arrays.asList<TextView>(view!!.findViewById<TextView>(R.id.routes_label),
                        view!!.findViewById<TextView>(R.id.route_locations_label),
                        view!!.findViewById<TextView>(R.id.selected_route)))

        themer.applyCardStyle(view!!.findViewById<LinearLayout>(R.id.punch_in_container),
                Arrays.asList(view!!.findViewById<TextView>(R.id.punch_in_time)),
                Arrays.asList(view!!.findViewById<TextView>(R.id.punch_in_time_lbl)))

        themer.applyCardStyle(view!!.findViewById<LinearLayout>(R.id.punch_out_container),
                Arrays.asList(view!!.findViewById<TextView>(R.id.punch_out_time)),
                Arrays.asList(view!!.findViewById<TextView>(R.id.punch_out_time_lbl)))

        themer.applyAccentButtonStyle(Arrays.asList<Button>(view!!.findViewById(R.id.punch_in),
                view!!.findViewById(R.id.punch_out)))

        view!!.findViewById<Button>(R.id.punch_in).text = localiser.getString("attendance.labels.punch_in")
        view!!.findViewById<Button>(R.id.punch_out).text = localiser.getString("attendance.labels.punch_out")

        view!!.findViewById<TextView>(R.id.route_locations_label)
                .text = localiser.getString("attendance.labels.checkin_to_location")
        view!!.findViewById<TextView>(R.id.routes_label)
                .text = localiser.getString("attendance.labels.select_routes")
    }

    /**
     * Records a check-in at a route location, ignoring locations already visited or any check-in
     * after punch-out. It assumes a record exists, because record!! is read before anything else.
     */
    fun onEvent(event: RouteLocation) {
        if (!locations.contains(event.routeLocation)) {
            val stillPunchedIn = StringUtils.isEmpty(record!!.punchOutTime);

            if (stillPunchedIn) {
                try {
                    // Each check-in entry stores the time in epoch milliseconds, the reported
                    // coordinates and the location id.
                    val json1 = JsonObjectBuilder()
                            .putLong("time", System.currentTimeMillis())
                            .putDouble("lat", event.location.latitude)
                            .putDouble("lng", event.location.longitude)
                            .putString("location_id", event.routeLocation.id)
                            .json

                    val locationsArr = record!!.toRouteLocationsJson()
                    locationsArr.addObject(json1)

                    // Rewrites the record without punch_out_time, which is correct here because
                    // this path runs only while punch-out is empty.
                    val json2 = JsonObjectBuilder()
                            .putString("item_id", record!!.itemId)
                            .putString("punch_in_time", record!!.punchInTime)
                            .putString("route_id", record!!.routeId)
                            .putArray("location", JsonHelper.parseJsonArray(record!!.locations.toString()))
                            .putArray("route_locations", locationsArr.array)
                            .json

                    // The field `record` is not assigned here; refreshPunchState reloads it from
                    // the store, and that rebuild adds this location to `locations`.
                    recordStore.saveItem(PunchRecord(json2))
                    ToastUtil.showLongToast(activity,
                            localiser.getString("attendance.labels.checkin_success"))
                    refreshPunchState()
                } catch (e: java.lang.Exception) {
                    // Any failure while building or saving the check-in is reported to Sentry and
                    // leaves the stored record as it was.
                    io.sentry.Sentry.capture(e)
                }

            }
        }

    }

    /**
     * A component refresh repeats the same cached-then-fetch load as onProgressHidden.
     */
    override fun onRefresh(componentEvent: ComponentEvent) {
        onProgressHidden()
    }
}
