/*
 * Shows a month calendar of events for one feature: days that have events get a dot, the selected
 * month's events are listed below, and an overlay filters by category and location. Startup runs
 * fetchEvents, which marks event days and resets selectedDate to the index's initial date. It then
 * runs initCalendar, which loads the index again and has showMonthEvents rebuild the list adapter
 * for that month. The month arrows, the picker's Apply button and background refreshes all change
 * selectedDate and rebuild through initCalendar. Filter choices and edited events arrive over
 * EventBus while the view exists and are passed into the current adapter.
 */
package io.aida.plato.activities.event_calendars

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import com.thoughtworks.live2018.R
import de.greenrobot.event.EventBus
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.events.ComponentEvent
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.feature.Events
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.Event2 as CalendarEvent
import io.aida.plato.models.CalendarIndex
import io.aida.plato.models.Event2 as Event
import io.aida.plato.models.EventList
import io.aida.plato.models.LocationList4
import io.aida.plato.base.BaseFragment
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.util.putLevel
import io.aida.plato.recyclerview.RecyclerViewUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Each rebuild replaces the adapter and the sticky header decoration rather than changing them in
 * place, so the fields below always describe the month that was built last.
 */
class EventCalendarFragment : BaseFragment() {

    /**
     * Created in onCreate from the feature id and level; it serves both the cached loads and the
     * background refresh.
     */
    private lateinit var eventsService: Events
    /**
     * Built from the feature's config in onCreate; its showTime flag decides whether the month
     * header card is shown and whether sticky day headers are added to the list.
     */
    private lateinit var eventCalendarConfig : EventFeatureFlags
    /**
     * Replaced on every initCalendar call and attached to the list in showMonthEvents, so
     * showMonthEvents must not run before initCalendar has set it.
     */
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Null until a month is shown with showTime on; kept so the next rebuild can remove it before
     * adding a new one, otherwise the list would stack one header decoration per rebuild.
     */
    private var headerDecoration: ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration? = null
    /**
     * lateinit and only set by showMonthEvents, so the EventBus handlers check isInitialized
     * before touching it.
     */
    private lateinit var adapter: EventCalendarAdapter
    /**
     * Read from the "feature_id" argument in onCreate; the !! there throws if the fragment was
     * created without it.
     */
    private lateinit var featureId: String

    // for filtering
    private var locations = LocationList4()
    /**
     * Both filter lists start empty, which refresh and the filter handler show as the outline
     * filter icon; they are serialised into the filter fragment's arguments and passed to each new
     * adapter.
     */
    private var eventCategories = EventList()

    // for handling select date
    private var selectedDate: Date = Date()
    /**
     * Holds the day last tapped or the month last paged to in the picker; only the Apply button
     * copies it into selectedDate, and Cancel leaves it as is, so a later Apply with no new pick
     * reuses it.
     */
    private var pendingDate: Date = Date()

    /**
     * Last index seen by the background refresh; it starts empty, so the first refresh result that
     * differs from it triggers a reload.
     */
    private var events = CalendarIndex()

    /**
     * Reverses showFilter by hiding the overlay container, mask and close button and showing the
     * filter button again; the filter fragment stays in its container.
     */
    private fun hideFilter() {
        val filterView = requireView().findViewById<FrameLayout>(R.id.filter_view)
        filterView.visibility = View.GONE
        val maskView = requireView().findViewById<View>(R.id.mask)
        maskView.visibility = View.GONE
        val closeView = requireView().findViewById<CircleImageView>(R.id.close_view_pager)
        closeView.visibility = View.GONE
        val filterBtn = requireView().findViewById<FloatingActionButton>(R.id.filter_btn)
        filterBtn.visibility = View.VISIBLE
    }

    /**
     * Dispatcher callbacks go to decorateCalendar, which both marks event days and moves
     * selectedDate, so each reload returns the list to the index's initial date.
     */
    private fun fetchEvents() {
        eventsService.loadEvents(object : GuardedDispatcher<CalendarIndex>(this){
            override fun onDispatch(success: Boolean, eventIndex: CalendarIndex) {
                decorateCalendar(eventIndex)
                hideProgressWheel()
            }
        })
    }

    /**
     * The pattern gives an abbreviated month name, " - " and the full year in the default locale;
     * the same text is the lookup key for forMonth and the label in month_text.
     */
    private fun initCalendar() {

        val dateFormatter = SimpleDateFormat("MMM - y")

        // Both calls are needed: the first highlights the day and the second pages the widget to
        // that day's month.
        requireView().findViewById<MaterialCalendarView>(R.id.calendar).setSelectedDate(selectedDate)
        requireView().findViewById<MaterialCalendarView>(R.id.calendar).setCurrentDate(selectedDate)

        layoutManager = LinearLayoutManager(activity)

        // Loads the index a second time rather than reusing the one decorateCalendar received,
        // then builds the list for the month of selectedDate.
        eventsService.loadEvents(object : GuardedDispatcher<CalendarIndex>(this){
            override fun onDispatch(success: Boolean, eventIndex: CalendarIndex) {
                showMonthEvents(dateFormatter, eventIndex)
                hideProgressWheel()
            }

        })
    }

    /**
     * The feature may be missing from the organisation, in which case a null config reaches
     * EventFeatureFlags.
     */
    override fun onCreate(outState: Bundle?) {
        super.onCreate(outState)

        val bundle = this.arguments
        featureId = bundle?.getString("feature_id")!!

        this.eventsService = Events(requireActivity(), featureId, level)

        val organisationService = OrganisationService(requireActivity(), level)
        val organisation = organisationService.organisation
        val feature = organisation.getFeature(featureId)
        val config = feature?.config
        eventCalendarConfig = EventFeatureFlags(config)
    }

    /**
     * Pairs with the registration in onViewCreated, so bus handlers that call requireView only run
     * while the view exists.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * EventBus delivers posts to methods named onEvent. Only posts whose type matches the event
     * model are handled: the item JSON is parsed into an event and passed to the adapter, if one
     * has been built yet.
     */
    fun onEvent(postEvent: PostEvent) {
        if (postEvent.type == Event.typeName()) {
            val event = Event(JsonHelper.parseJsonObject(postEvent.item))
            if (::adapter.isInitialized) adapter.updateEvent(event)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initViews() {
        fetchEvents()
    }

    /**
     * Asks the service for fresh data after the loading wheel hides. A new result is stored and
     * fetchEvents redraws from it. An equal result changes nothing, and failures are ignored.
     */
    override fun onProgressHidden() {
        eventsService.refreshEvents(object : ResultCallback<CalendarIndex> {
            override fun onSuccess(result: CalendarIndex) {
                // The callback can arrive after the fragment is detached, when requireView inside
                // fetchEvents would fail.
                if (isAttached()) {
                    try {
                        if (events != result) {
                            events = result
                            fetchEvents()
                        }
                    } catch (e: IllegalStateException) {
                        // An IllegalStateException is reported to Sentry rather than crashing the
                        // screen.
                        io.sentry.Sentry.capture(e)
                    }
                }
            }

            override fun onFailure(messages: List<String>) {

            }
        })
    }

    /**
     * Scrolls the event list back to its first row.
     */
    override fun loadData() {
        RecyclerViewUtils.scrollToTop(requireView().findViewById(R.id.list))
    }

    /**
     * Applies theme colours and labels to the calendar screen; it does not load data.
     */
    override fun refresh() {
        themer.applyGradientBackground(requireView())

        val filterBtn = requireView().findViewById<FloatingActionButton>(R.id.filter_btn)
        filterBtn.colorNormal = themer.accentColor

        // The outline icon means no filter is active, and the filled one means at least one
        // category or location is selected; the EventBus filter handler repeats this choice.
        if (eventCategories.isEmpty() && locations.isEmpty()) {
            requireView().findViewById<FloatingActionButton>(R.id.filter_btn).setIconDrawable(BitmapDrawable(ImageUtils.tintedBitmap(activity, R.drawable.floating_filter, themer.tertiaryTextColor)))
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.filter_btn).setIconDrawable(BitmapDrawable(ImageUtils.tintedBitmap(activity, R.drawable.floating_filter_filled, themer.tertiaryTextColor)))
        }

        themer.applyCardBackground(requireView().findViewById<RelativeLayout>(R.id.month_container))
        requireView().findViewById<TextView>(R.id.month_text).setTextColor(themer.accentColor)

        requireView().findViewById<RelativeLayout>(R.id.calendar_container).setBackgroundColor(themer.whiteColor)
        requireView().findViewById<Button>(R.id.calendar_apply).setBackgroundColor(themer.whiteColor)
        requireView().findViewById<Button>(R.id.calendar_cancel).setBackgroundColor(themer.whiteColor)
        requireView().findViewById<Button>(R.id.calendar_apply).setTextColor(themer.accentColor)
        requireView().findViewById<Button>(R.id.calendar_cancel).setTextColor(themer.primaryTextColor)

        // The selection highlight reuses the arrow colour at 30% alpha.
        requireView().findViewById<MaterialCalendarView>(R.id.calendar).selectionColor = ImageUtils.withAlpha(requireView().findViewById<MaterialCalendarView>(R.id.calendar).arrowColor, .3f)

        requireView().findViewById<ImageView>(R.id.prev_month).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.previous_black, themer.primaryTextColor))
        requireView().findViewById<ImageView>(R.id.next_month).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.next_black, themer.primaryTextColor))
        requireView().findViewById<CircleImageView>(R.id.close_view_pager).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.close_filled, themer.secondaryTextColor))

        // With showTime off, the month header card is hidden, so the picker has no visible way to
        // be opened.
        if (!eventCalendarConfig.showTime()) {
            requireView().findViewById<RelativeLayout>(R.id.month_container).visibility = View.GONE
        }

        requireView().findViewById<Button>(R.id.calendar_apply).text = localiser.translate("global.labels.ok")
        requireView().findViewById<Button>(R.id.calendar_cancel).text = localiser.translate("global.labels.cancel")
    }

    /**
     * Wires the filter button, the month picker and the previous and next month arrows; every path
     * that changes the shown month ends in initCalendar.
     */
    override fun setupViews() {
        requireView().findViewById<FloatingActionButton>(R.id.filter_btn).setOnClickListener(object : View.OnClickListener {
            // The current filters go into the arguments as a JSON object with "eventCategories"
            // and "locations" strings, so the filter screen opens with them preselected.
            private fun createFilterFragment(): BaseFragment {
                val filters = JsonObjectBuilder()
                filters.add("eventCategories", eventCategories.toString())
                filters.add("locations", locations.toString())
                val filter = filters.build().toString()

                val eventFilterFragment = EventFilterFragment()
                val bundle = Bundle()
                bundle.putLevel(level)
                bundle.putString("feature_id", featureId)
                bundle.putString("filter", filter)
                eventFilterFragment.arguments = bundle

                return eventFilterFragment
            }

            // Shows the overlay container, mask and close button, hides the filter button, and
            // puts a new filter fragment in the container on each click.
            private fun showFilter() {
                val eventFilterFragment = createFilterFragment()

                val filterView = requireView().findViewById<FrameLayout>(R.id.filter_view)
                filterView.visibility = View.VISIBLE

                val closeView = requireView().findViewById<CircleImageView>(R.id.close_view_pager)
                closeView.visibility = View.VISIBLE

                val maskView = requireView().findViewById<View>(R.id.mask)
                maskView.visibility = View.VISIBLE

                val filterBtn = requireView().findViewById<FloatingActionButton>(R.id.filter_btn)
                filterBtn.visibility = View.GONE

                // Uses the activity's fragment manager, so the filter fragment is managed by the
                // activity and not by this fragment.
                val ft = requireActivity().supportFragmentManager.beginTransaction()
                ft.replace(R.id.filter_view, eventFilterFragment)
                ft.commit()

                eventFilterFragment.onShown()

                // Raised above the newly added fragment so the close button stays tappable over
                // it.
                requireView().findViewById<CircleImageView>(R.id.close_view_pager).bringToFront()
                requireView().findViewById<CircleImageView>(R.id.close_view_pager).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        hideFilter()
                    }
                })

            }

            override fun onClick(v: View) {
                showFilter()
            }
        })

        // Taps and month paging only record a pending date; nothing reloads until Apply is
        // pressed.
        requireView().findViewById<MaterialCalendarView>(R.id.calendar).setOnDateChangedListener(object : OnDateSelectedListener {
            override fun onDateSelected(widget: MaterialCalendarView,
                           date: CalendarDay, selected: Boolean) {
                val calendar = date.date
                pendingDate = calendar
            }
        })

        requireView().findViewById<MaterialCalendarView>(R.id.calendar).setOnMonthChangedListener(object : OnMonthChangedListener {
            override fun onMonthChanged(widget: MaterialCalendarView, day: CalendarDay) {
                val calendar = day.date
                pendingDate = calendar
            }
        })

        // Commits the picked date, fades the picker out and rebuilds the calendar and list for
        // that date's month.
        requireView().findViewById<Button>(R.id.calendar_apply).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectedDate = pendingDate

                val calendarAnim = com.easyandroidanimations.library.FadeOutAnimation(requireView().findViewById<RelativeLayout>(R.id.calendar_container))
                calendarAnim.setDuration(150)
                calendarAnim.animate()
                initCalendar()

                val maskView = requireView().findViewById<View>(R.id.mask)
                maskView.visibility = View.GONE
            }
        })

        // Closes the picker without touching selectedDate.
        requireView().findViewById<Button>(R.id.calendar_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val calendarAnim = com.easyandroidanimations.library.FadeOutAnimation(requireView().findViewById<RelativeLayout>(R.id.calendar_container))
                calendarAnim.setDuration(150)
                calendarAnim.animate()

                val maskView = requireView().findViewById<View>(R.id.mask)
                maskView.visibility = View.GONE
            }
        })

        // Tapping the month label opens the picker over a mask.
        requireView().findViewById<TextView>(R.id.month_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val calendarAnim = com.easyandroidanimations.library.FadeInAnimation(requireView().findViewById<RelativeLayout>(R.id.calendar_container))
                calendarAnim.setDuration(150)
                calendarAnim.animate()

                val maskView = requireView().findViewById<View>(R.id.mask)
                maskView.visibility = View.VISIBLE
            }
        })

        // Moves selectedDate back one month and rebuilds. Calendar.add clamps the day of the
        // month, so the 31st moved into a 30-day month becomes the 30th.
        requireView().findViewById<ImageView>(R.id.prev_month).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val calendarDay = CalendarDay.from(selectedDate)
                val calendar = calendarDay.calendar
                calendar.add(Calendar.MONTH, -1)
                selectedDate = CalendarDay.from(calendar).date
                initCalendar()
            }
        })

        // Moves selectedDate forward one month the same way, for example from the 31st to the last
        // day of a shorter next month, then rebuilds.
        requireView().findViewById<ImageView>(R.id.next_month).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val calendarDay = CalendarDay.from(selectedDate)
                val calendar = calendarDay.calendar
                calendar.add(Calendar.MONTH, 1)
                selectedDate = CalendarDay.from(calendar).date
                initCalendar()
            }
        })

    }

    /**
     * Old decorators are removed first so repeated loads do not stack a second set of dots. Days
     * for which the index reports events get a 5-pixel dot in the accent colour.
     */
    private fun decorateCalendar(eventIndex: CalendarIndex) {

        requireView().findViewById<MaterialCalendarView>(R.id.calendar).removeDecorators()
        requireView().findViewById<MaterialCalendarView>(R.id.calendar).addDecorator(object : DayViewDecorator {

            override fun shouldDecorate(calendarDay: CalendarDay): Boolean {
                return eventIndex.hasEvents(calendarDay.date)
            }

            override fun decorate(dayViewFacade: DayViewFacade) {
                dayViewFacade.addSpan(DotSpan(5f, themer.accentColor))
            }
        })

        // Overrides any month the user navigated to with the index's initial date before the list
        // is rebuilt.
        selectedDate = eventIndex.initialDate()
        initCalendar()
    }

    /**
     * Receives the selection posted from the filter screen. It stores the selection, updates the
     * filter icon, reapplies the filters to the current adapter and closes the overlay.
     */
    fun onEvent(eventFilterSelection: EventFilterSelection) {
        eventCategories = eventFilterSelection.categories
        locations = eventFilterSelection.locations

        if (eventFilterSelection.locations.isEmpty() && eventFilterSelection.categories.isEmpty()) {
            requireView().findViewById<FloatingActionButton>(R.id.filter_btn).setIconDrawable(BitmapDrawable(resources, ImageUtils.tintedBitmap(activity, R.drawable.floating_filter, themer.tertiaryTextColor)))
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.filter_btn).setIconDrawable(BitmapDrawable(resources, ImageUtils.tintedBitmap(activity, R.drawable.floating_filter_filled, themer.tertiaryTextColor)))
        }

        if (::adapter.isInitialized) adapter.updateFilters(locations, eventCategories)
        hideFilter()
    }

    /**
     * Filters the index down to the month of selectedDate, wraps that month in its own index and
     * rebuilds the adapter from it, so positions in the list count from the month's first event.
     */
    private fun showMonthEvents(dateFormatter: SimpleDateFormat, eventIndex: CalendarIndex) {
        // For example, a March selection looks up the key "Mar - " followed by the year, in the
        // default locale.
        val dateKey = dateFormatter.format(selectedDate)
        val filteredEventsList = eventIndex.forMonth(dateKey)
        val filteredEventIndex = CalendarIndex(filteredEventsList)
        requireView().findViewById<TextView>(R.id.month_text).text = dateFormatter.format(
                selectedDate)

        // Removes the previous month's sticky headers and child views before the new adapter is
        // attached.
        if (headerDecoration != null) {
            requireView().findViewById<RecyclerView>(R.id.list).removeItemDecoration(headerDecoration!!)
            requireView().findViewById<RecyclerView>(R.id.list).removeAllViews()
        }

        // The new adapter starts with the current location and category filters, so a chosen
        // filter survives month changes.
        adapter = EventCalendarAdapter(requireActivity(), filteredEventIndex, level, featureId, locations, eventCategories, false)

        requireView().findViewById<RecyclerView>(R.id.list).setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = wrapAdapter(adapter)

        // Sticky day headers come from the adapter itself and are only added when time display is
        // on.
        if (eventCalendarConfig.showTime()) {
            // decorate the list using the adapter
            headerDecoration = ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(adapter)
            requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(headerDecoration!!)
        }

        adapter.notifyDataSetChanged()

        // scroll to the top item of the day's item list
        val list = filteredEventIndex.forDay(selectedDate)
        // If the selected day has no events, the list keeps its default position.
        if (list.size > 0) {
            // The day's first event is located in the month index, the same index the adapter was
            // built from.
            val firstItemOfDayPosition = filteredEventIndex.positionOf(list.get(0) as CalendarEvent)
            requireView().findViewById<RecyclerView>(R.id.list).scrollToPosition(firstItemOfDayPosition)
        }

    }

    /**
     * A component refresh runs the same background refresh as the end of loading.
     */
    override fun onRefresh(componentEvent: ComponentEvent) {
        onProgressHidden()
    }

    override fun getLayoutId(): Int = R.layout.event_calendar
}
