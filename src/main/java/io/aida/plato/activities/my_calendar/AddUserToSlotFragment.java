/*
 * Reads the required slot and the optional current user from the fragment arguments as JSON, then
 * loads the user list, drops the current user, sorts the others by name and shows them. Tapping a
 * user sends an invite for the slot, together with the slot's location id, through
 * SlotManager.inviteUser. A flag lets only one invite run at a time. Success closes the hosting
 * activity, and failure shows a toast so the user can pick again. Each callback that touches views
 * first checks isAttached, because the requests can finish after the fragment is gone.
 */
package io.aida.plato.activities.my_calendar;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.connects.UserListAdapter;
import io.aida.plato.activities.connects.UserNameComparator;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.feature.ConversationRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.SlotManager;
import io.aida.plato.models.Appointment;
import io.aida.plato.models.Booking;
import io.aida.plato.models.User;
import io.aida.plato.models.UserList;
import io.aida.plato.util.ToastUtil;
import io.aida.plato.util.json.JsonHelper;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

// Picks the user to invite to one of the current user's free slots, and sends the invitation.
public final class AddUserToSlotFragment extends BaseFragment {
    private Appointment slot;
    private String currentUserId;
    /**
     * Set while an invite request is pending and cleared by either result callback, so taps that
     * come in between are ignored.
     */
    private boolean inviting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = Objects.requireNonNull(getArguments());
        // The slot argument is required: if it is missing, requireNonNull throws here and the
        // fragment cannot be created.
        this.slot = new Appointment(JsonHelper.INSTANCE.parseJsonObject(Objects.requireNonNull(arguments.getString("slot"))));
        String user = arguments.getString("user");
        // With no user argument, currentUserId stays null and the filter in initViews keeps every
        // user, since equals against null is false.
        if (user != null) {
            this.currentUserId = new User(JsonHelper.INSTANCE.parseJsonObject(user)).getId();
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
        new ConversationRepository(Objects.requireNonNull(getActivity()), getLevel()).refreshUsers(new ResultCallback<UserList>() {
            @Override
            public void onSuccess(UserList users) {
                // The request can finish after the fragment is detached, when getView and
                // requireActivity would fail, so the result is dropped.
                if (!isAttached()) {
                    return;
                }
                UserList others = new UserList();
                for (User user : users) {
                    // Keeps the current user out of the list, so they cannot be picked for their
                    // own slot.
                    if (!user.getId().equals(currentUserId)) {
                        others.add(user);
                    }
                }
                Collections.sort(others, UserNameComparator.INSTANCE);
                RecyclerView list = getView().findViewById(R.id.list);
                list.setAdapter(wrapAdapter(new UserListAdapter(requireActivity(), others, getLevel(), new ResultCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        invite(user);
                    }
                })));
                // The wheel is hidden here and in onFailure, which are the two ends of the user
                // load.
                hideProgressWheel();
            }

            @Override
            public void onFailure(List<String> errors) {
                if (isAttached()) {
                    hideProgressWheel();
                    ToastUtil.showToast(getActivity(), getLocaliser().getString("chat.message.load_users_failed"));
                }
            }
        });
    }

    private void invite(User user) {
        // A second tap while the first invite is still pending returns at once, so the slot is not
        // offered to two users at the same time.
        if (inviting) {
            return;
        }
        inviting = true;
        // A slot without a location sends a null location id instead of failing on getId.
        String locationId = slot.getLocation() != null ? slot.getLocation().getId() : null;
        new SlotManager(requireActivity(), getLevel()).inviteUser(slot, user.getId(), locationId, new ResultCallback2<Booking>() {
            @Override
            public void onResult(int status, Booking booking) {
                // The flag is cleared before the isAttached check, so it resets even if the view
                // is gone.
                inviting = false;
                if (isAttached()) {
                    ToastUtil.showLongToast(getActivity(), getLocaliser().getString("appointment.message.invite_success"));
                    // Finishing the hosting activity closes the picker once the invite has gone
                    // through.
                    requireActivity().finish();
                }
            }

            @Override
            public void onStatus(int status) {
                // onStatus is the failure path here; resetting the flag lets the user try another
                // pick.
                inviting = false;
                if (isAttached()) {
                    ToastUtil.showToast(getActivity(), getLocaliser().getString("appointment.message.invite_error"));
                }
            }
        });
    }
}
