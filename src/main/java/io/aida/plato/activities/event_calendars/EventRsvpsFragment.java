/*
 * Lists the users who answered an event's RSVP, loaded through Events.loadEventAttendees with the
 * event's identity. setupViews gives the list its layout manager before any data exists. initViews
 * then fills the list with a UserListAdapter once the attendees arrive. Either outcome hides the
 * progress wheel, and a failure also shows a localized error toast.
 */
package io.aida.plato.activities.event_calendars;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.connects.UserListAdapter;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.Events;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Event2;
import io.aida.plato.models.UserList;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;

import java.util.List;
import java.util.Objects;

// The people who RSVPed to an event, as loaded from the server.
public final class EventRsvpsFragment extends BaseFragment {
    private Events eventsService;
    private Event2 event;

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = Objects.requireNonNull(getArguments());
        String featureId = Objects.requireNonNull(arguments.getString("feature_id"));
        // Only the identity of the parsed event is used, when initViews asks for its attendees.
        this.event = new Event2(JsonHelper.INSTANCE.parseJsonObject(Objects.requireNonNull(arguments.getString("event"))));
        this.eventsService = new Events(Objects.requireNonNull(getActivity()), featureId, getLevel());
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
        eventsService.loadEventAttendees(event.getIdentity(), new ResultCallback<UserList>() {
            @Override
            public void onSuccess(UserList users) {
                // Both callbacks do nothing once the fragment is detached, because its view and
                // activity would be gone.
                if (isAttached()) {
                    RecyclerView list = getView().findViewById(R.id.list);
                    list.setAdapter(wrapAdapter(new UserListAdapter(Objects.requireNonNull(getActivity()), users, getLevel(), null)));
                    hideProgressWheel();
                }
            }

            @Override
            public void onFailure(List<String> errors) {
                if (isAttached()) {
                    // On failure the list never gets an adapter, so the screen stays empty apart
                    // from the toast.
                    hideProgressWheel();
                    ToastUtil.showToast(getActivity(), getLocaliser().getString("event_calendar.message.rsvps_load_error"));
                }
            }
        });
    }
}
