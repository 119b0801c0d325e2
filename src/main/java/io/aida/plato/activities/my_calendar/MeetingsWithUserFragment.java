/*
 * Shows the bookings between the current user and one other user, under sticky day headers. The
 * first list comes from the optional slot_requests argument, or is empty if that argument is
 * absent, and initViews shows it. When the progress wheel is hidden, the bookings for that user
 * are fetched again, and the list is rebuilt only if the fetched data differs from what is shown.
 * The meetings field always holds the list on screen, and that comparison uses BookingList.equals.
 */
package io.aida.plato.activities.my_calendar;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.SlotRequests;
import io.aida.plato.models.BookingList;
import io.aida.plato.models.User;
import io.aida.plato.util.json.JsonHelper;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

// The meetings (slot requests) between the current user and another user, by day.
public final class MeetingsWithUserFragment extends BaseFragment {
    private User user;
    /**
     * Starts empty, so showMeetings and the equals check both work when no slot_requests argument
     * was passed.
     */
    private BookingList meetings = new BookingList();
    private StickyHeaderDecoration headerDecoration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = Objects.requireNonNull(getArguments());
        // The user argument is required, and requireNonNull throws if it is missing; only its id
        // is used, for the reload.
        this.user = new User(JsonHelper.INSTANCE.parseJsonObject(Objects.requireNonNull(arguments.getString("user"))));
        String slotRequests = arguments.getString("slot_requests");
        if (slotRequests != null) {
            this.meetings = new BookingList(JsonHelper.INSTANCE.parseJsonArray(slotRequests));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void setupViews() {
        RecyclerView list = getView().findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setHasFixedSize(true);
    }

    @Override
    public void refresh() {
        getThemer().applyGradientBackground(getView());
    }

    @Override
    protected void initViews() {
        showMeetings(meetings);
        hideProgressWheel();
    }

    private void showMeetings(BookingList data) {
        meetings = data;
        // Sorts in place, and since meetings now refers to the same object, the stored list is
        // reordered too.
        Collections.sort(data);
        RecyclerView list = getView().findViewById(R.id.list);
        // addItemDecoration adds to the decorations already on the list, so the old header
        // decoration must be removed first or every rebuild would stack another set of headers.
        if (headerDecoration != null) {
            list.removeItemDecoration(headerDecoration);
        }
        // This list passes no feature id to the adapter.
        CalendarEventAdapter adapter = new CalendarEventAdapter(Objects.requireNonNull(getActivity()), data, getLevel(), null);
        list.setAdapter(adapter);
        headerDecoration = new StickyHeaderDecoration(adapter);
        list.addItemDecoration(headerDecoration);
    }

    // the meetings may have changed (accepted, cancelled): load them again
    @Override
    protected void onProgressHidden() {
        new SlotRequests(Objects.requireNonNull(getActivity()), getLevel()).loadUserSlotRequests(user.getId(), new ResultCallback<BookingList>() {
            @Override
            public void onSuccess(BookingList data) {
                // Skips the rebuild when nothing changed, because setting a new adapter would
                // reset the list on screen.
                if (isAttached() && !meetings.equals(data)) {
                    showMeetings(data);
                }
            }

            // Errors are dropped, and the list already shown stays as it is.
            @Override
            public void onError(List<String> errors) {
            }
        });
    }
}
