/*
 * Shows a form for creating availability slots or requesting a booking, and sends the result
 * through SlotManager. onCreate reads the fragment arguments (user JSON, the "for_me" flag, a
 * minimum date) and loads the organisation's scheduling settings. initViews builds the form with
 * buildForm and binds it to the RecyclerView, and a WorkforcePlaceholder event rebuilds it. The
 * "request" button calls submitSlots when forMe is set, which expands start, end and repeat
 * choices into many fixed-length slots; otherwise submitRequest sends one slot for the given user.
 * Both finish the activity on success and toast on failure, with a separate message for status
 * 409.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;
import io.aida.plato.activities.workforce.WorkforcePlaceholder;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.SlotManager;
import io.aida.plato.models.Booking;
import io.aida.plato.models.IdNamePair;
import io.aida.plato.models.OptionList2;
import io.aida.plato.models.SchedulingSettings;
import io.aida.plato.models.SlotList;
import io.aida.plato.models.User;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.form.FormAdapter;
import io.aida.plato.util.form.FormItem;
import io.aida.plato.util.form.FormItemList;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONObject;

public final class NewSlotFragment extends BaseFragment
{
    /**
     * Keyed by view id and filled lazily by findCachedViewById; clearCache empties it in
     * onDestroyView so views from a destroyed layout are not handed out again.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Parsed from the "user" argument; stays null when that argument is absent, and is passed
     * unchanged to requestSlot.
     */
    private User user;
    private boolean forMe;
    /**
     * Lower bound for the default and minimum start time in buildForm; it is today when "min_date"
     * is not supplied.
     */
    private Date minDate;

    /**
     * Replaced by buildForm on every setupRecyclerView call; the submit methods read values from
     * whichever instance is current, which is the one the adapter edits.
     */
    private FormItemList form = new FormItemList();
    /**
     * Passed to the adapter as its selected position; nothing in this class assigns it, so it
     * keeps Java's default of 0.
     */
    private int initialPosition;
    private FormAdapter adapter;
    private SchedulingSettings config;
    private SlotManager slotsService;


    @Override
    public void onDestroyView()
    {
        // Unregistering first stops a late WorkforcePlaceholder event from rebuilding the form
        // during teardown; clearCache then drops views of the destroyed hierarchy.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
        clearCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        String userJsonStr = arguments.getString("user");
        if(userJsonStr != null){
            JSONObject userObj = JsonHelper.INSTANCE.parseJsonObject(userJsonStr);
            user = new User(userObj);
        }
        forMe = arguments.getBoolean("for_me", false);
        // The argument is slash-formatted; the default formats today's date and parses it straight
        // back.
        minDate = DateUtils.parseSlashDate(arguments.getString("min_date", DateUtils.formatSlashDate(new Date())));
        // Read once here; buildForm and submitSlots both depend on it, so onCreate must run before
        // initViews.
        config = new OrganisationService(getActivity(), getLevel()).getOrganisation().getSchedulingSettings();
        slotsService = new SlotManager(getActivity(), getLevel());
    }

    /**
     * EventBus subscriber; rebuilding discards every value the user has entered so far.
     */
    public final void onEvent(WorkforcePlaceholder event)
    {
        setupRecyclerView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView so registration follows the view's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.new_slot;
    }




    @Override
    protected void initViews(){
        setupRecyclerView();
        onViewsReady();
    }

    @Override
    public void loadData(){

    }

    @Override
    public void setupViews(){
        // The branch is chosen at click time from forMe, the same flag buildForm used, so each
        // submit method reads the fields its form actually has.
        findCachedViewById(R.id.request).setOnClickListener(view -> {
            if(forMe){
                submitSlots();
            } else {
                submitRequest();
            }
        });
    }

    private void submitSlots(){
        // Millisecond constants: DAY is 86,400,000, which still fits in int before widening; YEAR
        // is 365 days, 31,536,000,000 ms, computed in long.
        long DAY = 1000 * 60 * 60 * 24;
        long WEEK = 7 * DAY;
        long YEAR = 365 * DAY;

        String dateStr = form.getValue("start_time");
        Date startTime = DateUtils.parseIsoTimestamp(dateStr);
        // Rejects a start more than 365 days after the current moment.
        if (startTime.getTime() > new Date().getTime() + YEAR) {
            ToastUtil.showToast(getActivity(), "Start date must be within 30 days from now");
            return;
        }
        Date endTime;
        // The end time is read only when "repeat within day" is "Yes" or the settings always show
        // it; otherwise endTime equals startTime and buildSlots still emits one slot, because its
        // loop runs at least once.
        if("Yes".equals(form.getValue("repeat_day")) || config.isAlwaysShowEndTime()){
            String endTimeStr = form.getValue("end_time");
            if(endTimeStr == null){
                ToastUtil.showToast(getActivity(), "Start date must be within 30 days from now");
                return;
            }
            // end_time is a time-of-day field, so it is placed onto the start's date before the
            // comparison below.
            endTime = DateUtils.withTimeOf(startTime, DateUtils.parseTime(endTimeStr));
            // An end equal to or before the start is rejected, which also rules out a zero-length
            // window.
            if(startTime.compareTo(endTime) >= 0){
                ToastUtil.showToast(getActivity(), "End time must be after start time");
                return;
            }
        } else {
            endTime = startTime;
        }

        // Slots for the first day; the repeat loops below add copies of the same window shifted by
        // whole days or weeks.
        ArrayList<JSONObject> slotArr = buildSlots(new Date(startTime.getTime()), new Date(endTime.getTime()));

        if("EveryDay".equals(form.getValue("repeat_month")) || "EveryWeek".equals(form.getValue("repeat_month"))){
            String endDateStr = form.getValue("end_date");
            Date endDate = DateUtils.parseDate(endDateStr);
            // Formatting the start as a date and parsing it back drops the time of day, so the
            // comparison with end_date is day against day.
            Date from = DateUtils.parseDate(DateUtils.formatIsoDate(startTime));
            if(from.compareTo(endDate) >= 0){
                ToastUtil.showToast(getActivity(), "End date must be after start date");
                return;
            }
            if(endDate.getTime() > from.getTime() + YEAR){
                ToastUtil.showToast(getActivity(), "End date must be within 30 days of start date");
                return;
            }
            // Trace: start Monday 09:00, end_date Wednesday: from moves to Tuesday (counter 1,
            // Tuesday slots), then Wednesday (counter 2, Wednesday slots), then stops because
            // Wednesday is not before Wednesday, so the end date is included. Offsets are fixed
            // 24-hour spans, not calendar days.
            if("EveryDay".equals(form.getValue("repeat_month"))){
                int counter = 1;
                while (from.compareTo(endDate) < 0){
                    from = new Date(from.getTime() + DAY);
                    Date slotStart = new Date(startTime.getTime() + counter * DAY);
                    Date slotEnd = new Date(endTime.getTime() + counter * DAY);
                    slotArr.addAll(buildSlots(slotStart, slotEnd));
                    counter++;
                }
            } else if("EveryWeek".equals(form.getValue("repeat_month"))){
                int counter = 1;
                while (from.compareTo(endDate) < 0){
                    from = new Date(from.getTime() + WEEK);
                    Date slotStart = new Date(startTime.getTime() + counter * WEEK);
                    Date slotEnd = new Date(endTime.getTime() + counter * WEEK);
                    slotArr.addAll(buildSlots(slotStart, slotEnd));
                    counter++;
                }
            }
        }

        JsonArrayBuilder builder = new JsonArrayBuilder();
        for(JSONObject jsonObject : slotArr){
            builder.addObject(jsonObject);
        }
        JsonObjectBuilder bodyBuilder = new JsonObjectBuilder();
        // The slot array is sent wrapped under the single key "_json".
        bodyBuilder.putArray("_json", builder.getArray());
        slotsService.createSlot(bodyBuilder.getJson(), new ResultCallback2<SlotList>() {
            @Override
            public void onResult(int code, SlotList data) {
                // Success toast, then the host activity is finished only if the fragment is still
                // attached.
                ToastUtil.showLongToast(getActivity(), getStrings().getString("new_slot.message.success"));
                Activity activity = getActivity();
                if(activity != null)
                    activity.finish();
            }

            @Override
            public void onStatus(int responseCode) {
                // 409 shows the validation message; every other status shows the generic error.
                if(responseCode == 409){
                    ToastUtil.showToast(getActivity(), getStrings().getString("new_slot.message.validation"));
                } else {
                    ToastUtil.showToast(getActivity(), getStrings().getString("new_slot.message.error"));
                }
            }
        });
    }
    /**
     * Splits the window into back-to-back slots of the chosen length, each tagged with its start
     * date. Trace: 09:00 to 10:00 with 30 minutes gives 09:00–09:30 and 09:30–10:00, then stops
     * because to equals endTime. With 45 minutes it gives 09:00–09:45 and 09:45–10:30, so the last
     * slot can run past endTime; a window with from equal to endTime yields exactly one slot.
     */
    private ArrayList<JSONObject> buildSlots(Date from, Date endTime){
        ArrayList<JSONObject> slotList = new ArrayList<>();
        // Minutes to milliseconds in int arithmetic; parseInt throws if the field holds no number.
        int duration = Integer.parseInt(form.getValue("duration")) * 60 * 1000;
        Date to = new Date(from.getTime());
        do {
            to = new Date(to.getTime() + duration);

            JsonObjectBuilder builder = new JsonObjectBuilder();
            builder.putString("date", DateUtils.formatIsoDate(from));
            builder.putString("start_time", DateUtils.formatIsoTimestampZone(from));
            builder.putString("end_time", DateUtils.formatIsoTimestampZone(to));
            slotList.add(builder.getJson());

            from = to;
        } while (to.compareTo(endTime) < 0);
        return slotList;
    }

    /**
     * Sends a single slot of the chosen length starting at start_time, with none of the range
     * checks submitSlots applies.
     */
    private void submitRequest(){
        String dateStr = form.getValue("start_time");
        Date date = DateUtils.parseIsoTimestamp(dateStr);
        Date startTime = new Date(date.getTime());

        int duration = Integer.parseInt(form.getValue("duration")) * 60 * 1000;
        Date endTime = new Date(startTime.getTime() + duration);
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.putString("date", DateUtils.formatIsoDate(startTime));
        builder.putString("start_time", DateUtils.formatIsoTimestampZone(startTime));
        builder.putString("end_time", DateUtils.formatIsoTimestampZone(endTime));
        slotsService.requestSlot(user, builder.getJson(), new ResultCallback2<Booking>() {
            @Override
            public void onResult(int code, Booking data) {
                ToastUtil.showLongToast(getActivity(), getStrings().getString("slot_request.message.success"));
                Activity activity = getActivity();
                if(activity != null)
                    activity.finish();
            }

            @Override
            public void onStatus(int responseCode) {
                if(responseCode == 409){
                    ToastUtil.showToast(getActivity(), getStrings().getString("new_slot.message.validation"));
                } else {
                    ToastUtil.showToast(getActivity(), getStrings().getString("new_slot.message.error"));
                }
            }
        });
    }

    /**
     * Builds a fresh form and adapter on every call, so earlier input is not carried over.
     */
    private void setupRecyclerView(){
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        form = buildForm();

        adapter = new FormAdapter(getActivity(), getChildFragmentManager(), form, getLevel());

        // Must follow adapter creation and precede setAdapter so the first bind sees the
        // selection.
        adapter.setSelectedPosition(initialPosition);

        ((RecyclerView) findCachedViewById(R.id.list)).setLayoutManager(layoutManager);
        ((RecyclerView) findCachedViewById(R.id.list)).setHasFixedSize(true);
        ((RecyclerView) findCachedViewById(R.id.list)).setAdapter(wrapAdapter(adapter));
    }

    @Override
    public void refresh()
    {
        ((Button) findCachedViewById(R.id.request)).setText(getStrings().getString("new_slot.labels.create"));
        // Theming is reapplied on every refresh together with the localized button label.
        getThemer().applyGradientBackground((BottomSheetLayout) findCachedViewById(R.id.bottomsheet));
        getThemer().applyAccentButtonStyle(CollectionsKt.listOf((Button) findCachedViewById(R.id.request)));
    }

    // Views looked up by id are cached until the view is destroyed.
    public View findCachedViewById(int id)
    {
        // Created lazily because clearCache may run before any lookup.
        if(viewCache == null){
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null result is not reused: the map returns null for it, so the next call looks the id
        // up again.
        if(view == null){
            View root = getView();
            // Before onCreateView or after the view is gone there is nothing to search, so null is
            // returned without caching.
            if(root == null){
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearCache()
    {
        // Emptied rather than discarded so the same map is reused after the view is recreated.
        if(viewCache != null){
            viewCache.clear();
        }
    }

    /**
     * Builds one of two forms: the slot-creation form when forMe is set, the booking form
     * otherwise; field keys must match those read by the submit methods.
     */
    private FormItemList buildForm(){
        long DAY = 1000 * 60 * 60 * 24;
        long YEAR = 365 * DAY;
        if(forMe){
            // Durations in minutes from settings; the first becomes the default, so an empty list
            // makes CollectionsKt.first throw.
            List<Integer> durations = config.getSlots();

            List<IdNamePair> durationOptions = new ArrayList<>();
            for (Integer duration : durations) {
                JsonObjectBuilder optionBuilder = new JsonObjectBuilder();
                optionBuilder.putString("id", String.valueOf(duration));
                optionBuilder.putString("name", String.valueOf(duration));
                durationOptions.add(new IdNamePair(optionBuilder.getJson()));
            }
            // Ids "Yes"/"No" are what submitSlots compares against; only the names are localized.
            List<IdNamePair> repeatOptions = CollectionsKt.listOf(
                    new IdNamePair(new JsonObjectBuilder().putString("id", "Yes").putString("name", getStrings().getString("new_slot.labels.yes")).getJson()),
                    new IdNamePair(new JsonObjectBuilder().putString("id", "No").putString("name", getStrings().getString("new_slot.labels.no")).getJson()));
            List<IdNamePair> monthOptions = CollectionsKt.listOf(
                    new IdNamePair(new JsonObjectBuilder().putString("id", "Never").putString("name", getStrings().getString("new_slot.labels.never")).getJson()),
                    new IdNamePair(new JsonObjectBuilder().putString("id", "EveryDay").putString("name", getStrings().getString("new_slot.labels.every_day")).getJson()),
                    new IdNamePair(new JsonObjectBuilder().putString("id", "EveryWeek").putString("name", getStrings().getString("new_slot.labels.every_week")).getJson()));

            // The default start is whichever of minDate and the current time is later.
            Date now = DateUtils.laterOf(minDate, new Date());
            // The last two arguments of each FormItem are the default-argument mask and its marker.
            FormItem startTime = new FormItem("start_time", getStrings().getString("new_slot.labels.start_time"), FormItem.CONSTANTS.getDateTimeType(), true, 0, new OptionList2(), -1, -1, DateUtils.formatIsoTimestamp(now), null, null, null, new JsonObjectBuilder()
                    .putString("min_date", DateUtils.formatIsoTimestamp(now))
                    .putString("max_date", DateUtils.formatIsoTimestamp(new Date(now.getTime() + YEAR)))
                    .putBoolean("five_minute_interval", true)
                    .getJson(), false, 11776, null);
            // The flag before the mask is set only when exactly one duration is configured.
            FormItem duration = new FormItem("duration", getStrings().getString("new_slot.labels.duration"), FormItem.CONSTANTS.getSelectType(), true, 0, new OptionList2(durationOptions), -1, -1, CollectionsKt.first(durationOptions).getId(), null, null, null, null, config.getSlots().size() == 1, 7680, null);
            FormItem repeatDay = new FormItem("repeat_day", getStrings().getString("new_slot.labels.repeat_within_day"), FormItem.CONSTANTS.getSelectType(), true, 0, new OptionList2(repeatOptions), -1, -1, "No", null, null, null, null, false, 15872, null);
            // Shown only when repeat_day is "Yes", unless the settings always show the end time,
            // in which case it has no controlling field.
            FormItem endTime = new FormItem("end_time", getStrings().getString("new_slot.labels.end_time"), FormItem.CONSTANTS.getTimeType(), true, 0, new OptionList2(), -1, -1, DateUtils.formatTime(now), new FormItemList(), config.isAlwaysShowEndTime() ? null : "repeat_day", CollectionsKt.listOf("Yes"), new JSONObject(), false, 8192, null);
            FormItem repeatMonth = new FormItem("repeat_month", getStrings().getString("new_slot.labels.repeats"), FormItem.CONSTANTS.getSelectType(), true, 0, new OptionList2(monthOptions), -1, -1, "Never", null, null, null, null, false, 15872, null);
            // Shown only for EveryDay or EveryWeek; its bounds use slash dates while start_time's
            // bounds use ISO timestamps.
            FormItem endDate = new FormItem("end_date", getStrings().getString("new_slot.labels.end_date"), FormItem.CONSTANTS.getDateType(), true, 0, new OptionList2(), -1, -1, DateUtils.formatIsoDate(now), new FormItemList(), "repeat_month", CollectionsKt.listOf("EveryDay", "EveryWeek"), new JsonObjectBuilder()
                    .putString("min_date", DateUtils.formatSlashDate(now))
                    .putString("max_date", DateUtils.formatSlashDate(new Date(now.getTime() + YEAR)))
                    .getJson(), false, 8192, null);
            List<FormItem> startTimeAndDuration = CollectionsKt.listOf(startTime, duration);
            List<FormItem> middle = config.isAlwaysShowEndTime() ? CollectionsKt.listOf(endTime)
                    : CollectionsKt.listOf(repeatDay, endTime);
            List<FormItem> repeat = config.isAllowMultipleDays() ? CollectionsKt.listOf(repeatMonth, endDate)
                    : CollectionsKt.emptyList();

            // Field order: start, duration, optional repeat_day, end_time, then repeat_month and
            // end_date when multiple days are allowed.
            List<FormItem> formSlot = CollectionsKt.plus(CollectionsKt.plus(startTimeAndDuration, (Iterable<FormItem>) middle), (Iterable<FormItem>) repeat);
            FormItemList slotForm = new FormItemList(formSlot);
            return slotForm;

        } else {

            Calendar cal = Calendar.getInstance();
            // The booking default is five minutes ahead of the current time, raised to minDate if
            // that is later.
            long duration5 = 1000 * 60 * 5;
            Date now = new Date(cal.getTimeInMillis() + duration5);
            now = DateUtils.laterOf(minDate, now);

            List<Integer> durations = config.getSlots();

            List<IdNamePair> durationOptions = new ArrayList<>();
            for (Integer duration : durations) {
                JsonObjectBuilder optionBuilder = new JsonObjectBuilder();
                optionBuilder.putString("id", String.valueOf(duration));
                optionBuilder.putString("name", String.valueOf(duration));
                durationOptions.add(new IdNamePair(optionBuilder.getJson()));
            }

            FormItem startTimeItem = new FormItem("start_time", getStrings().getString("new_slot.labels.start_time"), FormItem.CONSTANTS.getDateTimeType(), true, 0, new OptionList2(), -1, -1, DateUtils.formatIsoTimestamp(now), null, null, null, new JsonObjectBuilder()
                    .putString("min_date", DateUtils.formatIsoTimestamp(now))
                    .putString("max_date", DateUtils.formatIsoTimestamp(new Date(now.getTime() + YEAR)))
                    .putBoolean("five_minute_interval", true)
                    .getJson(), false, 11776, null);
            // Unlike the slot form, the duration flag is false here even when only one duration
            // exists.
            FormItem durationItem = new FormItem("duration", getStrings().getString("new_slot.labels.duration"), FormItem.CONSTANTS.getSelectType(), true, 0, new OptionList2(durationOptions), -1, -1, CollectionsKt.first(durationOptions).getId(), null, null, null, null, false, 15872, null);

            // Only start and duration, exactly the two fields submitRequest reads.
            List<FormItem> formBooking = CollectionsKt.listOf(startTimeItem, durationItem);
            FormItemList bookingForm = new FormItemList(formBooking);

            return bookingForm;
        }

    }
}
