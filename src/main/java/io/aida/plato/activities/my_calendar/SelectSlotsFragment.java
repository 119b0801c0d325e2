/*
 * Shows a user's bookable meeting slots one month at a time and lets the viewer move between
 * months, call the user's assistant or open a request form. onCreate parses the user from the
 * "user" argument and builds the SlotRequests service. onProgressHidden shows a loading overlay,
 * fetches the available slots, then loads the user's slot requests, and bindProfile runs again
 * only after that second call returns. bindProfile picks a starting date from the slots and calls
 * renderSlots, which rebuilds a three-column sticky-header grid from the slots matching
 * selectedDate and the loaded bookings. All view lookups go through findCachedView, whose cache is
 * emptied when the view is destroyed.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.ui.ids.ViewIds;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.SlotRequests;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.BookingList;
import io.aida.plato.models.SlotList;
import io.aida.plato.models.User;
import io.aida.plato.util.recyclerview.ItemSpacingDecoration;
import io.aida.plato.recyclerview.RecyclerViewUtils;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * All screen state lives in the fields below, and every callback and click listener reads and
 * writes them on this instance, so renderSlots draws from whatever slots, slotData, user and
 * selectedDate were last stored.
 */
public final class SelectSlotsFragment extends BaseFragment
{

    /**
     * Set in onCreate from the "user" argument; every later method dereferences it without its own
     * check.
     */
    private User user;
    /**
     * Starts as an empty list and is replaced by the result of fetchAvailableSlots in
     * onProgressHidden.
     */
    private SlotList slots = new SlotList();
    /**
     * Bookings handed to the adapter; stays at the last successful result if the bookings request
     * fails.
     */
    private BookingList slotData = new BookingList();
    /**
     * Built in onCreate and used only after the available-slots fetch succeeds.
     */
    private SlotRequests slotRequestsService;
    /**
     * The deprecated Date constructor takes the year minus 1900 and a zero-based month, which is
     * what getYear and getMonth return, so this is midnight on the first day of the current month;
     * bindProfile replaces it before the first render.
     */
    private Date selectedDate = new Date(new Date().getYear(), new Date().getMonth(), 1);
    /**
     * Maps boxed view ids to views, or to null when the layout has no such id; created lazily by
     * findCachedView.
     */
    private HashMap viewCache;

    public SelectSlotsFragment() {
    }

    /**
     * Fills the profile header, then resets selectedDate and redraws the grid. Because it
     * overwrites selectedDate, any month the viewer navigated to is replaced whenever the data
     * reloads.
     */
    private final void bindProfile() {
        // A blank photo URL falls back to the bundled default drawable, so the image view still
        // gets a picture loaded.
        if (StringUtils.isNotBlank(user.getPhotoUrl())) {
            Picasso.get().load(user.getPhotoUrl()).into((CircleImageView)this.findCachedView(ViewIds.profile_image));
        } else {
            Picasso.get().load(R.drawable.profile_default).into((CircleImageView)this.findCachedView(ViewIds.profile_image));
        }

        TextView profileName = (TextView)this.findCachedView(ViewIds.profile_name);
        // The Kotlin check throws if findCachedView returned null, for example when the view
        // hierarchy is gone or the layout lacks this id.
        Intrinsics.checkExpressionValueIsNotNull(profileName, "profile_name");
        profileName.setText(this.user.getFullName());
        ArrayList dates = this.slots.getDistinctDates();
        // The first entry of getDistinctDates becomes the starting date; with no dates at all the
        // current moment is used, so the header shows this month and the day filter in renderSlots
        // uses today.
        if (dates.size() != 0) {
            Object firstDate = dates.get(0);
            Intrinsics.checkExpressionValueIsNotNull(firstDate, "days[0]");
            this.selectedDate = (Date)firstDate;
        } else {
            this.selectedDate = new Date();
        }

        this.renderSlots();
    }

    /**
     * Redraws everything from the current fields; user, slots and slotData must be set and the
     * fragment must be attached, since getActivity is required. The header shows only month and
     * year: a March date shows as "Mar - " plus the full year, because a single y pattern letter
     * does not shorten the year.
     */
    private final void renderSlots() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM - y");
        SlotList daySlots = this.slots.filterByDay(this.selectedDate);
        TextView dateText = (TextView)this.findCachedView(ViewIds.date_text);
        Intrinsics.checkExpressionValueIsNotNull(dateText, "date_text");
        dateText.setText(sdf.format(this.selectedDate));
        LinearLayout container;
        RelativeLayout noSlotsAvailableCard;
        // An empty day shows the no-slots card and offers the assistant's phone only when the user
        // has one.
        if (daySlots.isEmpty()) {
            noSlotsAvailableCard = (RelativeLayout)this.findCachedView(ViewIds.no_slots_available_card);
            Intrinsics.checkExpressionValueIsNotNull(noSlotsAvailableCard, "no_slots_available_card");
            noSlotsAvailableCard.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(this.user.getAssistantPhone())) {
                container = (LinearLayout)this.findCachedView(ViewIds.assistant_phone_container);
                Intrinsics.checkExpressionValueIsNotNull(container, "assistant_phone_container");
                container.setVisibility(View.VISIBLE);
            } else {
                container = (LinearLayout)this.findCachedView(ViewIds.assistant_phone_container);
                Intrinsics.checkExpressionValueIsNotNull(container, "assistant_phone_container");
                container.setVisibility(View.GONE);
            }
        } else {
            // With slots present, the phone row is updated only when allAvailable holds; otherwise
            // it keeps whatever visibility the layout or an earlier render left it with.
            noSlotsAvailableCard = (RelativeLayout)this.findCachedView(ViewIds.no_slots_available_card);
            Intrinsics.checkExpressionValueIsNotNull(noSlotsAvailableCard, "no_slots_available_card");
            noSlotsAvailableCard.setVisibility(View.GONE);
            if (daySlots.allAvailable()) {
                if (StringUtils.isNotBlank(this.user.getAssistantPhone())) {
                    container = (LinearLayout)this.findCachedView(ViewIds.assistant_phone_container);
                    Intrinsics.checkExpressionValueIsNotNull(container, "assistant_phone_container");
                    container.setVisibility(View.VISIBLE);
                } else {
                    container = (LinearLayout)this.findCachedView(ViewIds.assistant_phone_container);
                    Intrinsics.checkExpressionValueIsNotNull(container, "assistant_phone_container");
                    container.setVisibility(View.GONE);
                }
            }
        }

        // The bottom bar is made visible on every render, whichever branch ran above.
        container = (LinearLayout)this.findCachedView(ViewIds.bottom_bar);
        Intrinsics.checkExpressionValueIsNotNull(container, "bottom_bar");
        container.setVisibility(View.VISIBLE);
        FragmentActivity activity = this.getActivity();
        // getActivity is null once the fragment is detached; throwNpe then stops the render with a
        // NullPointerException before the adapter is built.
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        // The adapter gets only the slots for the selected day, plus every loaded booking.
        RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder> adapter =
                new MeetingSlotAdapter(activity, this.getLevel(), this.user, daySlots, this.slotData);
        // Three grid columns per row.
        StickyHeaderGridLayoutManager layoutManager = new StickyHeaderGridLayoutManager(3);
        RecyclerView list = (RecyclerView)this.findCachedView(ViewIds.list);
        Intrinsics.checkExpressionValueIsNotNull(list, "list");
        // The list is bound twice: first with hasFixedSize false, then reset by RecyclerViewUtils
        // and stripped of child views, then bound again with the same layout manager and adapter
        // and hasFixedSize true. The second binding is the one left in place.
        list.setLayoutManager(layoutManager);
        ((RecyclerView)this.findCachedView(ViewIds.list)).setHasFixedSize(false);
        list = (RecyclerView)this.findCachedView(ViewIds.list);
        Intrinsics.checkExpressionValueIsNotNull(list, "list");
        list.setAdapter(adapter);
        RecyclerViewUtils.resetRecyclerView((RecyclerView)this.findCachedView(ViewIds.list));
        ((RecyclerView)this.findCachedView(ViewIds.list)).removeAllViews();
        list = (RecyclerView)this.findCachedView(ViewIds.list);
        Intrinsics.checkExpressionValueIsNotNull(list, "list");
        list.setLayoutManager(layoutManager);
        ((RecyclerView)this.findCachedView(ViewIds.list)).setHasFixedSize(true);
        list = (RecyclerView)this.findCachedView(ViewIds.list);
        Intrinsics.checkExpressionValueIsNotNull(list, "list");
        list.setAdapter(adapter);
        ((RecyclerView)this.findCachedView(ViewIds.list)).addItemDecoration(new ItemSpacingDecoration(ImageUtils.dpToPx(this.getContext(), 2)));
        // Forces the grid to rebind every item from the new adapter's data.
        adapter.notifyDataSetChanged();
    }

    /**
     * Requires a "user" argument holding the user's JSON; missing arguments throw a
     * NullPointerException and a missing key fails the Kotlin null check. The SlotRequests service
     * needs an attached activity and the fragment's level.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getArguments();
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        if (extras == null) {
            Intrinsics.throwNpe();
        }

        String userJson = extras.getString("user");
        Intrinsics.checkExpressionValueIsNotNull(userJson, "extras!!.getString(\"user\")");
        String json = userJson;
        this.user = new User(jsonHelper.parseJsonObject(json));
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        SlotRequests slotService = new SlotRequests(activity, this.getLevel());
        this.slotRequestsService = slotService;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_slots;
    }

    /**
     * Draws once with the field values present at this point, before any fetch has returned, then
     * hides the progress wheel.
     */
    @Override
    protected void initViews() {
        this.bindProfile();
        this.hideProgressWheel();
    }

    /**
     * Starts the two-step load: available slots first, and the user's slot requests only after
     * that succeeds. The overlay is shown here and hidden when the first call finishes, whatever
     * its outcome. If the second call fails, the screen still redraws with the new slots and the
     * earlier slotData.
     */
    @Override
    public void onProgressHidden() {
        RelativeLayout loadingOverlay = (RelativeLayout)this.findCachedView(ViewIds.loading_overlay);
        Intrinsics.checkExpressionValueIsNotNull(loadingOverlay, "loading_overlay");
        loadingOverlay.setVisibility(View.VISIBLE);
        ((ProgressWheel)this.findCachedView(ViewIds.progress_wheel)).spin();
        UserAuthService userService = this.getUserService();
        User targetUser = this.user;
        // user is set in onCreate; this check reports an uninitialised user by name instead of a
        // plain NullPointerException.
        if (targetUser == null) {
            Intrinsics.throwUninitializedPropertyAccessException("user");
        }
        userService.fetchAvailableSlots(targetUser, new ResultCallback<SlotList>() {
            @Override
            public void onError(List<String> errors) {
                RelativeLayout overlay = (RelativeLayout)SelectSlotsFragment.this.findCachedView(ViewIds.loading_overlay);
                // A null overlay, meaning there is no view hierarchy or no such id, ends the
                // callback without touching the UI or showing the toast.
                if (overlay == null) {
                    return;
                }
                Intrinsics.checkExpressionValueIsNotNull(overlay, "loading_overlay");
                overlay.setVisibility(View.GONE);
                ToastUtil.show(SelectSlotsFragment.this.getActivity(), SelectSlotsFragment.this.getLocaliser().getString("appointment.message.loading_slots_error"));
            }

            @Override
            public void onSuccess(SlotList allSlots) {
                Intrinsics.checkParameterIsNotNull(allSlots, "allSlots");
                RelativeLayout overlay = (RelativeLayout)SelectSlotsFragment.this.findCachedView(ViewIds.loading_overlay);
                if (overlay == null) {
                    return;
                }
                Intrinsics.checkExpressionValueIsNotNull(overlay, "loading_overlay");
                overlay.setVisibility(View.GONE);
                // Stored before the bookings request, so bindProfile in either branch below draws
                // from these slots.
                SelectSlotsFragment.this.slots = allSlots;
                SelectSlotsFragment.this.slotRequestsService.loadUserSlotRequests(SelectSlotsFragment.this.user.getId(), new ResultCallback<BookingList>() {
                    @Override
                    public void onSuccess(BookingList data) {
                        Intrinsics.checkParameterIsNotNull(data, "data");
                        // isAttached prevents redrawing after the fragment has left its activity,
                        // because renderSlots needs getActivity.
                        if (SelectSlotsFragment.this.isAttached()) {
                            SelectSlotsFragment.this.slotData = data;
                            SelectSlotsFragment.this.bindProfile();
                        }
                    }

                    @Override
                    public void onError(List<String> errors) {
                        // On failure the grid is still redrawn with the freshly fetched slots and
                        // whatever slotData was already held.
                        if (SelectSlotsFragment.this.isAttached()) {
                            SelectSlotsFragment.this.bindProfile();
                            ToastUtil.show(SelectSlotsFragment.this.getActivity(), SelectSlotsFragment.this.getLocaliser().getString("appointment.message.loading_slots_error"));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setupViews() {
        ((ImageView)this.findCachedView(ViewIds.prev_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Month navigation keeps the day of the month, and Calendar.add clamps it when the
                // target month is shorter: the 31st moved into a 30-day month becomes the 30th.
                // renderSlots then filters by that clamped day.
                CalendarDay today = CalendarDay.from(SelectSlotsFragment.this.selectedDate);
                Intrinsics.checkExpressionValueIsNotNull(today, "from");
                Calendar calendar = today.getCalendar();
                Intrinsics.checkExpressionValueIsNotNull(calendar, "from.calendar");
                // step back one month (field 2 is Calendar.MONTH)
                calendar.add(2, -1);
                SelectSlotsFragment fragment = SelectSlotsFragment.this;
                CalendarDay previousMonthDay = CalendarDay.from(calendar);
                Intrinsics.checkExpressionValueIsNotNull(previousMonthDay, "CalendarDay.from(calendar)");
                Date previousMonthDate = previousMonthDay.getDate();
                Intrinsics.checkExpressionValueIsNotNull(previousMonthDate, "CalendarDay.from(calendar).date");
                // Only selectedDate changes; the slots and bookings are reused without a new
                // fetch.
                fragment.selectedDate = previousMonthDate;
                SelectSlotsFragment.this.renderSlots();
            }
        });
        ((ImageView)this.findCachedView(ViewIds.next_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CalendarDay today = CalendarDay.from(SelectSlotsFragment.this.selectedDate);
                Intrinsics.checkExpressionValueIsNotNull(today, "from");
                Calendar calendar = today.getCalendar();
                Intrinsics.checkExpressionValueIsNotNull(calendar, "from.calendar");
                // step forward one month (field 2 is Calendar.MONTH)
                calendar.add(2, 1);
                SelectSlotsFragment fragment = SelectSlotsFragment.this;
                CalendarDay nextMonthDay = CalendarDay.from(calendar);
                Intrinsics.checkExpressionValueIsNotNull(nextMonthDay, "CalendarDay.from(calendar)");
                Date nextMonthDate = nextMonthDay.getDate();
                Intrinsics.checkExpressionValueIsNotNull(nextMonthDate, "CalendarDay.from(calendar).date");
                // The same conversion as the back arrow, moving one month forward; crossing
                // December rolls the year over.
                fragment.selectedDate = nextMonthDate;
                SelectSlotsFragment.this.renderSlots();
            }
        });
        ((LinearLayout)this.findCachedView(ViewIds.assistant_phone_container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Dials only when a phone number exists; ACTION_DIAL opens the dialer with the
                // number filled in rather than placing the call.
                if (StringUtils.isNotBlank(SelectSlotsFragment.this.user.getAssistantPhone())) {
                    Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + SelectSlotsFragment.this.user.getAssistantPhone()));
                    Activity activity = SelectSlotsFragment.this.getActivity();
                    if (activity != null) {
                        activity.startActivity(phoneIntent);
                    }
                }

            }
        });
        ((Button)this.findCachedView(ViewIds.request)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The request form receives the level, the user's string form and selectedDate in
                // slash format as "min_date", so its earliest date follows the month currently
                // shown.
                Intent i = new Intent(SelectSlotsFragment.this.getContext(), NewSlotModalActivity.class);
                IntentBuilder iPlato = new IntentBuilder(i);
                iPlato.withLevel(SelectSlotsFragment.this.getLevel());
                iPlato.putString("user", SelectSlotsFragment.this.user.toString());
                iPlato.putString("min_date", DateUtils.formatSlashDate(SelectSlotsFragment.this.selectedDate));
                // apply is called before startActivity, so anything it adds to the intent is in
                // place when the activity starts.
                iPlato.apply();
                Activity activity = SelectSlotsFragment.this.getActivity();
                if (activity != null) {
                    activity.startActivity(i);
                }

            }
        });
    }

    /**
     * Only clears the list; the slot data itself arrives through onProgressHidden.
     */
    @Override
    public void loadData() {
        RecyclerViewUtils.resetRecyclerView((RecyclerView)this.findCachedView(ViewIds.list));
    }

    /**
     * Applies theme colours and localised strings only and reads no slot data, so it works before
     * or after loading. The root view must exist, otherwise throwNpe fires.
     */
    @Override
    public void refresh() {
        ThemeStyler themer = this.getThemer();
        View rootView = this.getView();
        if (rootView == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
        themer.applyGradientBackground(rootView);
        themer = this.getThemer();
        // Each card style call takes the card followed by two text-view lists; here and below, the
        // named text view goes in the first list and an empty list in the second.
        List textViews = Arrays.asList((TextView)this.findCachedView(ViewIds.profile_name));
        Intrinsics.checkExpressionValueIsNotNull(textViews, "Arrays.asList(profile_name)");
        List otherTextViews = new ArrayList();
        LinearLayout card = (LinearLayout)this.findCachedView(ViewIds.profile_card);
        Intrinsics.checkExpressionValueIsNotNull(card, "profile_card");
        themer.applyCardSecondaryStyle((View)card, textViews, otherTextViews);
        themer = this.getThemer();
        otherTextViews = Arrays.asList((TextView)this.findCachedView(ViewIds.loading_text));
        Intrinsics.checkExpressionValueIsNotNull(otherTextViews, "Arrays.asList(loading_text)");
        textViews = new ArrayList();
        card = (LinearLayout)this.findCachedView(ViewIds.loading_container);
        Intrinsics.checkExpressionValueIsNotNull(card, "loading_container");
        themer.applyCardStyle((View)card, otherTextViews, textViews);
        themer = this.getThemer();
        otherTextViews = Arrays.asList((TextView)this.findCachedView(ViewIds.emergency_text));
        Intrinsics.checkExpressionValueIsNotNull(otherTextViews, "Arrays.asList(emergency_text)");
        textViews = new ArrayList();
        card = (LinearLayout)this.findCachedView(ViewIds.bottom_bar);
        Intrinsics.checkExpressionValueIsNotNull(card, "bottom_bar");
        themer.applyCardStyle((View)card, otherTextViews, textViews);
        // The date bar gets only a card background; its text is coloured separately with the
        // accent colour below.
        this.getThemer().applyCardBackground((View)((RelativeLayout)this.findCachedView(ViewIds.date_container)));
        this.getThemer().applyAccentButtonStyle(CollectionsKt.listOf((Button)this.findCachedView(ViewIds.request)));
        ((TextView)this.findCachedView(ViewIds.date_text))
            .setTextColor(this.getThemer().getAccentColor());
        themer = this.getThemer();
        textViews = Arrays.asList((TextView)this.findCachedView(ViewIds.no_slots_available));
        Intrinsics.checkExpressionValueIsNotNull(textViews, "Arrays.asList(no_slots_available)");
        otherTextViews = new ArrayList();
        themer.applyAccentTextStyle(textViews, otherTextViews);
        ((ImageView)this.findCachedView(ViewIds.prev_date))
                .setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.previous_black, this.getThemer().getPrimaryTextColor()));
        ((ImageView)this.findCachedView(ViewIds.next_date))
                .setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.next_black, this.getThemer().getPrimaryTextColor()));
        ((ImageView)this.findCachedView(ViewIds.emergency_phone))
                .setImageBitmap(ImageUtils.getTintedBitmap(this.getActivity(), R.drawable.phone_black_filled, this.getThemer().getAccentColor()));
        ProgressWheel progressWheel = (ProgressWheel)this.findCachedView(ViewIds.progress_wheel);
        Intrinsics.checkExpressionValueIsNotNull(progressWheel, "progress_wheel");
        progressWheel.setBarColor(this.getThemer().getPrimaryTextColor());
        TextView label = (TextView)this.findCachedView(ViewIds.no_slots_available);
        Intrinsics.checkExpressionValueIsNotNull(label, "no_slots_available");
        // Texts come from the localiser by key, so they change with the active locale on each
        // refresh.
        label.setText(this.getLocaliser().getString("appointment.message.no_free_slots"));
        label = (TextView)this.findCachedView(ViewIds.emergency_text);
        Intrinsics.checkExpressionValueIsNotNull(label, "emergency_text");
        label.setText(this.getLocaliser().getString("appointment.labels.emergency"));
        Button requestButton = (Button)this.findCachedView(ViewIds.request);
        Intrinsics.checkExpressionValueIsNotNull(requestButton, "request");
        requestButton.setText(this.getLocaliser().getString("appointment.labels.request_slot"));
    }

    /**
     * A refresh event repeats the full two-step load and redraw.
     */
    @Override
    public void onRefresh(ComponentEvent event) {
        this.onProgressHidden();
    }

    /**
     * Looks up the boxed id in a lazily created HashMap. With no root view it returns null without
     * caching, so a later call made once the view exists still searches. A failed findViewById
     * stores null, and because get then returns null the search repeats on every call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Clearing the cache here keeps later lookups from returning views of the destroyed hierarchy
     * once a new view is created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
}
