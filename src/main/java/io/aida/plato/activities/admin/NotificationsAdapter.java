/*
 * Feeds a RecyclerView with notification items, each drawn as a TimelineCard inflated from the
 * adaptive card layout. The constructor builds a styler, a notification service and a
 * localized-string source from one context and level, and every card shares them. Unless the
 * adapter is read-only, each card gets a status callback that asks the service to send that item.
 * A successful send calls the owner's listener and shows a success toast; a failed one only shows
 * an error toast. Binding looks up the item by position and rebinds the reused card.
 */
package io.aida.plato.activities.admin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.likes.TimelineCard;
import io.aida.plato.feature.NotificationService;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.ActivityItem;
import io.aida.plato.models.PostList;
import io.aida.plato.util.ToastUtil;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationsAdapter extends RecyclerView.Adapter<TimelineCard<ActivityItem>> {
    private final Context context;
    /**
     * The list is kept as passed in. getItemCount and onBindViewHolder read it on every call, so
     * the RecyclerView must be told about any change made to it.
     */
    private final PostList notifications;
    /**
     * Fixed at construction. When true, cards get no status callback, so this adapter never sends
     * a notification.
     */
    private final boolean readOnly;
    private final OrganisationLevel level;
    private final NotificationApplyListener callback;
    private final LayoutInflater inflater;
    private final ThemeStyler cardFactory;
    private final NotificationService notificationService;
    private LocalizedStrings renderer;

    /**
     * Every reference argument is checked for null first and rejected with an exception. readOnly
     * is a primitive and needs no check.
     */
    public NotificationsAdapter(Context context, PostList notifications, boolean readOnly, OrganisationLevel level, NotificationsAdapter.NotificationApplyListener callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(notifications, "notifications");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.context = context;
        this.notifications = notifications;
        this.readOnly = readOnly;
        this.level = level;
        this.callback = callback;
        LayoutInflater from = LayoutInflater.from(this.context);
        Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(context)");
        this.inflater = from;
        this.cardFactory = new ThemeStyler(this.context, this.level);
        this.notificationService = new NotificationService(this.context, this.level);
        this.renderer = new LocalizedStrings(this.context, this.level);
    }

    /**
     * Static accessors through which the anonymous callbacks in onCreateViewHolder reach this
     * adapter's private fields.
     */
    public static final NotificationApplyListener access$getCallback$p(NotificationsAdapter adapter) {
        return adapter.callback;
    }

    public static final Context access$getContext$p(NotificationsAdapter adapter) {
        return adapter.context;
    }

    public static final NotificationService access$getNotificationService$p(NotificationsAdapter adapter) {
        return adapter.notificationService;
    }

    public interface NotificationApplyListener {
        void apply();
    }

    @Override
    public int getItemCount() {
        return this.notifications.size();
    }

    protected final LocalizedStrings getRenderer() {
        return this.renderer;
    }

    @Override
    public TimelineCard<ActivityItem> onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // attachToRoot is false because the RecyclerView adds the card to its parent itself.
        View inflate = this.inflater.inflate(R.layout.adaptive_card, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou\u2026tive_card, parent, false)");
        TimelineCard<ActivityItem> timelineCard = new TimelineCard<ActivityItem>(inflate, this.level, this.context, this.cardFactory, false, false, true, true, true, null);
        // The callback is set once per holder, not on each bind. It acts on the item passed to
        // onSuccess rather than on a captured position.
        if (!this.readOnly) {
            // Tapping a card sends that notification out
            timelineCard.setStatusCallback(new ResultCallback<ActivityItem>() {
                @Override
                public void onSuccess(ActivityItem data) {
                    Intrinsics.checkParameterIsNotNull(data, "data");
                    // The item's id goes to the service without a null check. The outcome comes
                    // back through a second callback.
                    access$getNotificationService$p(NotificationsAdapter.this).sendNotification(data.getId(), new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean sent) {
                            // The owner's listener runs only after a successful send, before the
                            // success toast.
                            access$getCallback$p(NotificationsAdapter.this).apply();
                            ToastUtil.showSuccess(access$getContext$p(NotificationsAdapter.this), NotificationsAdapter.this.getRenderer().getString("admin.message.noti_success"));
                        }

                        @Override
                        public void onError(List<String> errors) {
                            // On failure the listener is not called, the error list is ignored,
                            // and only a fixed localized message is shown.
                            ToastUtil.showError(access$getContext$p(NotificationsAdapter.this), NotificationsAdapter.this.getRenderer().getString("admin.message.noti_failed"));
                        }
                    });
                }

                @Override
                public void onError(List<String> errors) {
                }
            });
        }
        return timelineCard;
    }

    @Override
    public void onBindViewHolder(TimelineCard<ActivityItem> timelineCard, int i) {
        Intrinsics.checkParameterIsNotNull(timelineCard, "holder");
        // The position must lie in 0 to getItemCount() minus one. The element is checked for null
        // before it is cast to ActivityItem.
        Object obj = this.notifications.get(i);
        Intrinsics.checkExpressionValueIsNotNull(obj, "notifications[position]");
        ActivityItem notification = (ActivityItem) obj;
        // Cleared before binding because a holder is reused across positions and may still show
        // the previous item's state.
        timelineCard.resetViews();
        timelineCard.bindItem(i, notification);
    }
}
