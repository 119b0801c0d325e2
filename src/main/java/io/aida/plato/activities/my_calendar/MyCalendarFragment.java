/*
 * Builds the user's calendar by chaining three loads: schedule items, then the user's slots, then
 * their slot requests. Each load appends to one shared BaseList of sessions, which is then sorted
 * and shown under sticky day headers. A failed step passes on what it has so far, so the calendar
 * shows whatever did load. Each step after the first stops if the fragment is detached. The chain
 * runs from initViews and again from onProgressHidden and onRefresh. The floating button opens
 * NewSlotModalActivity.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.ScheduleItemsLoader;
import io.aida.plato.feature.SlotManager;
import io.aida.plato.feature.SlotRequests;
import io.aida.plato.models.BaseList;
import io.aida.plato.models.BookingList;
import io.aida.plato.models.Session;
import io.aida.plato.models.SlotList;
import io.aida.plato.models.User;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

// The user's calendar: the sessions, events and presentations they signed up for, their meeting slots and the
// meetings they requested, by day. The button adds a new slot.
public final class MyCalendarFragment extends BaseFragment {
    /**
     * Null when the fragment has no arguments or no feature_id; it is handed to every adapter that
     * showItems builds.
     */
    private String featureId;
    private StickyHeaderDecoration headerDecoration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.featureId = arguments != null ? arguments.getString("feature_id") : null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_calendar;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
        RecyclerView list = getView().findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(true);
        FloatingActionButton addButton = getView().findViewById(R.id.add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewSlotModalActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(getLevel());
                builder.putBoolean("for_me", true);
                builder.apply();
                startActivity(intent);
            }
        });
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
        FloatingActionButton addButton = getView().findViewById(R.id.add_btn);
        addButton.setColorNormal(getThemer().getAccentColor());
        // The plus icon is tinted with the theme's tertiary text color and drawn on the
        // accent-colored button.
        addButton.setIconDrawable(new BitmapDrawable(getResources(), ImageUtils.getTintedBitmap(getActivity(), R.drawable.plus_black, getThemer().getTertiaryTextColor())));
    }

    @Override
    protected void initViews() {
        loadCalendar();
    }

    // schedule items first, then the user's slots, then the meetings the user asked for
    private void loadCalendar() {
        new ScheduleItemsLoader(Objects.requireNonNull(getActivity()), getLevel()).load(new ResultCallback<BaseList<Session>>() {
            @Override
            public void onSuccess(BaseList<Session> items) {
                loadSlots(items);
            }

            @Override
            public void onFailure(List<String> errors) {
                // A failed schedule load still continues with an empty list, so slots and requests
                // can still show.
                loadSlots(new BaseList<Session>());
            }
        });
    }

    private void loadSlots(final BaseList<Session> items) {
        // Each step checks isAttached because the step before it finished asynchronously.
        if (!isAttached()) {
            return;
        }
        new SlotManager(Objects.requireNonNull(getActivity()), getLevel()).loadSlots(new ResultCallback<SlotList>() {
            @Override
            public void onSuccess(SlotList slots) {
                // Slots are appended in place to the list passed down from the schedule step.
                items.addAll(slots);
                loadRequests(items);
            }

            @Override
            public void onFailure(List<String> errors) {
                loadRequests(items);
            }
        });
    }

    private void loadRequests(final BaseList<Session> items) {
        if (!isAttached()) {
            return;
        }
        User currentUser = getUserService().getCurrentUser();
        // With no signed-in user there is no id to query, so the calendar shows only schedule
        // items and slots.
        if (currentUser == null) {
            showItems(items);
            return;
        }
        new SlotRequests(Objects.requireNonNull(getActivity()), getLevel()).loadUserSlotRequests(currentUser.getId(), new ResultCallback<BookingList>() {
            @Override
            public void onSuccess(BookingList requests) {
                items.addAll(requests);
                showItems(items);
            }

            @Override
            public void onFailure(List<String> errors) {
                showItems(items);
            }
        });
    }

    private void showItems(BaseList<Session> items) {
        if (!isAttached()) {
            return;
        }
        // Items from the three sources arrive grouped by source; sorting them by their natural
        // order mixes them into one sequence before the adapter builds the day headers.
        Collections.sort(items);
        RecyclerView list = getView().findViewById(R.id.list);
        // The old header decoration is removed first; otherwise each reload would add another one
        // on top.
        if (headerDecoration != null) {
            list.removeItemDecoration(headerDecoration);
        }
        CalendarEventAdapter adapter = new CalendarEventAdapter(Objects.requireNonNull(getActivity()), items, getLevel(), featureId);
        list.setAdapter(adapter);
        headerDecoration = new StickyHeaderDecoration(adapter);
        list.addItemDecoration(headerDecoration);
        // Reached at the end of each chain that is still attached; a detached chain returns early
        // and never gets here.
        hideProgressWheel();
    }

    // slots and meetings change elsewhere (new slot, accepted requests): load again when shown
    @Override
    protected void onProgressHidden() {
        loadCalendar();
    }

    @Override
    public void onRefresh(ComponentEvent event) {
        // Starts a new chain without cancelling any chain already running, so two chains can both
        // finish and each rebuild the list.
        loadCalendar();
    }
}
