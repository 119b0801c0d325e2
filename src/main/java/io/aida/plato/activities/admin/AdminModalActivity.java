/*
 * Fetches the pending announcements and, when the app has a "Polls" feature, the pending polls
 * into two lists, and starts SendNotificationActivity for a new announcement. Both lists are
 * fetched again on every onResume. Each adapter's apply callback fetches its own list again, so
 * the screen shows a fresh fetch after an item is acted on. Without a polls feature the polls list
 * is hidden and never loaded.
 */
package io.aida.plato.activities.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.activities.navigation.NavigationActivity2;
import io.aida.plato.activities.timeline.SendNotificationActivity;
import io.aida.plato.feature.NotificationService;
import io.aida.plato.feature.PollsService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Feature;
import io.aida.plato.models.PollList;
import io.aida.plato.models.PostList;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;

import java.util.List;

/**
 * The organiser's tools, opened from the timeline's admin button: the announcements and the polls that are not
 * published yet (a tap on one publishes it: NotificationsAdapter, PollsAdapter), and a new announcement
 * (the primary action opens SendNotificationActivity).
 */
public final class AdminModalActivity extends NavigationActivity2 {
    /**
     * Request code matched in onActivityResult, so that only a successful return from
     * SendNotificationActivity reloads the announcements there.
     */
    private static final int NEW_NOTIFICATION = 2001;

    private RecyclerView notificationsList;
    private RecyclerView pollsList;
    private NotificationService notificationService;
    private Feature pollsFeature;

    private void loadNotifications() {
        // Asks for the announcements with published false. On success a fresh NotificationsAdapter
        // replaces the old one, and its apply listener calls this method again so the list is
        // rebuilt after the adapter acts on an item.
        notificationService.updatePublished(false, new ResultCallback<PostList>() {
            @Override
            public void onSuccess(PostList notifications) {
                notificationsList.setAdapter(new NotificationsAdapter(AdminModalActivity.this, notifications, false, getLevel(), new NotificationsAdapter.NotificationApplyListener() {
                    @Override
                    public void apply() {
                        loadNotifications();
                    }
                }));
            }

            @Override
            public void onFailure(List<String> errors) {
                ToastUtil.showToast(AdminModalActivity.this, getLocaliser().getString("admin.message.loading_failed"));
            }
        });
    }

    private void loadPolls() {
        // Without a polls feature there is no feature id to query, so nothing is loaded.
        if (pollsFeature == null) {
            return;
        }
        // Captured once, so that the service and the adapter built on success use the same feature
        // id.
        final String featureId = pollsFeature.getId();
        new PollsService(this, featureId, getLevel()).setPublished(false, new ResultCallback<PollList>() {
            @Override
            public void onSuccess(PollList polls) {
                pollsList.setAdapter(new PollsAdapter(AdminModalActivity.this, polls, false, getLevel(), featureId, new PollsAdapter.PollApplyListener() {
                    @Override
                    public void apply() {
                        loadPolls();
                    }
                }));
            }

            @Override
            public void onFailure(List<String> errors) {
                ToastUtil.showToast(AdminModalActivity.this, getLocaliser().getString("admin.message.loading_failed"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationService = new NotificationService(this, getLevel());
        // findViews hides the polls list and loadPolls returns early while this is null.
        pollsFeature = currentApp().getFeatureByType("Polls");
        showPrimaryAction();
        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first showing and every return to this screen.
        loadNotifications();
        loadPolls();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NEW_NOTIFICATION && resultCode == RESULT_OK) {
            loadNotifications();
        }
    }

    @Override
    protected void findViews() {
        notificationsList = findViewById(R.id.list);
        pollsList = findViewById(R.id.polls);
        notificationsList.setLayoutManager(new LinearLayoutManager(this));
        pollsList.setLayoutManager(new LinearLayoutManager(this));
        // GONE rather than INVISIBLE, so the hidden polls list takes no space in the layout.
        pollsList.setVisibility(pollsFeature != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void applyStyles() {
        getThemer().applyGradientBackground(findViewById(R.id.container));
    }

    @Override
    protected void onPrimaryAction() {
        Intent intent = new Intent(this, SendNotificationActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.withLevel(getLevel());
        builder.apply();
        startActivityForResult(intent, NEW_NOTIFICATION);
        afterPrimaryAction();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.admin;
    }

    @Override
    protected String getToolbarTitle() {
        String title = getLocaliser().getString("admin.action");
        // Falls back to the fixed "Admin" title when the localised string is empty.
        return title.isEmpty() ? "Admin" : title;
    }
}
