/*
 * Shows a feature's speakers as a vertical list sorted by UserNameComparator. onCreate builds the
 * SpeakerFeature from the feature_id argument, and initViews loads once, fills the list and hides
 * the progress wheel. onProgressHidden and onRefresh load again and replace the adapter only when
 * the result differs from the list last stored in the speakers field.
 */
package io.aida.plato.features.speakers;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.connects.UserListAdapter;
import io.aida.plato.activities.connects.UserNameComparator;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.feature.GuardedDispatcher;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.SpeakerFeature;
import io.aida.plato.models.UserList;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

// The Speakers tab: the feature's speakers by name; a tap opens the speaker's profile.
public final class SpeakersFragment extends BaseFragment {
    private SpeakerFeature speakersService;
    /**
     * Empty at first, so the first comparison in onProgressHidden never meets null.
     */
    private UserList speakers = new UserList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments bundle or a missing feature_id key throws NullPointerException here,
        // at creation.
        String featureId = Objects.requireNonNull(Objects.requireNonNull(getArguments()).getString("feature_id"));
        this.speakersService = new SpeakerFeature(Objects.requireNonNull(getActivity()), featureId, getLevel());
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
        speakersService.load(new GuardedDispatcher<UserList>(this) {
            @Override
            protected void onDispatch(boolean isOnline, UserList data) {
                showSpeakers(data);
                hideProgressWheel();
            }
        });
    }

    private void showSpeakers(UserList data) {
        // Sorts the loaded list in place, so both the stored list and the one handed to the
        // adapter are the sorted one.
        Collections.sort(data, UserNameComparator.INSTANCE);
        speakers = data;
        RecyclerView list = getView().findViewById(R.id.list);
        // A new adapter replaces the old one on each call.
        list.setAdapter(wrapAdapter(new UserListAdapter(Objects.requireNonNull(getActivity()), data, getLevel(), null)));
    }

    // reloads from the server and shows the speakers again when they changed
    @Override
    protected void onProgressHidden() {
        speakersService.load(new ResultCallback<UserList>() {
            @Override
            public void onSuccess(UserList data) {
                // Skipped when detached, since showSpeakers reads getView(), and when the new list
                // equals the stored one.
                if (isAttached() && !speakers.equals(data)) {
                    showSpeakers(data);
                }
            }

            // Load errors are ignored, and the shown list stays.
            @Override
            public void onError(List<String> errors) {
            }
        });
    }

    @Override
    public void onRefresh(ComponentEvent event) {
        onProgressHidden();
        // Completes the event at once, without waiting for the load begun above.
        event.complete();
    }
}
