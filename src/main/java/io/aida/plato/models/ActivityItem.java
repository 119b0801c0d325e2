/*
 * Models a timeline notification read from json, and holds the static helpers that turn such
 * notifications into screens. The constructor reads every field once, with defaults for a missing
 * id, text, likes and comments, and the getters only return those values. getParsedUrl and
 * createIntent together turn the notification's link into an intent for an in-app feature screen.
 * open builds a notification on the device and shows it in the modal timeline activity. Notifier
 * posts a pushed message as a system notification, whose tap target comes from createIntent or,
 * failing that, from the app's launch screen.
 */
package io.aida.plato.models;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.thoughtworks.live2018.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.posts.TimelineItemModalActivity;
import io.aida.plato.components.fragments.FragmentFactory;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

// A notification of the timeline (sent by an admin, or shown at the end of a presentation): a card with
// a title, text, image or video, a tag and an action link
public final class ActivityItem extends JsonModel implements TimelineItem, ItemSource {

    /**
     * The item type string returned by getItemType and put into the intent by open. itemType and
     * the static type getters return this same value.
     */
    public static final String TYPE = "Notification";

    public static final String itemType = TYPE;

    /**
     * Exposed only through Companion.getReminderType.
     */
    private static final String REMINDER_TYPE = "PresentationSchedule";

    public static final Companion Companion = new Companion(null);

    /**
     * A single shared instance; Notifier holds no fields.
     */
    public static final Notifier notifier = new Notifier();

    private final String id;
    private final String identity;
    private final String title;
    private final String text;
    private final String imageUrl;
    private final String videoUrl;
    private final String sourceImageUrl;
    private final String actionLabel;
    private final String linkUrl;
    private final String linkLabel;
    private final String color;
    private final String tagText;
    private final Boolean pinned;
    private final Date time;
    private final Likes likes;
    private final int commentCount;
    private final UserList topLikers;

    public ActivityItem(JSONObject json) {
        super(json.toString());
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.id = JsonHelper.INSTANCE.optString(json, "id", "");
        // A missing identity falls back to the id, which itself defaults to an empty string.
        this.identity = JsonHelper.INSTANCE.optString(json, "identity", this.id);
        this.title = JsonHelper.INSTANCE.optString(json, "title", "");
        this.text = JsonHelper.INSTANCE.optString(json, "text", "");
        // Unlike id, title and text, these optional fields get no default value here.
        this.imageUrl = JsonHelper.INSTANCE.getString(json, "image_url");
        this.videoUrl = JsonHelper.INSTANCE.getString(json, "video_url");
        this.sourceImageUrl = JsonHelper.INSTANCE.getString(json, "source_image_url");
        this.actionLabel = JsonHelper.INSTANCE.getString(json, "action_label");
        this.linkUrl = JsonHelper.INSTANCE.getString(json, "link_url");
        this.linkLabel = JsonHelper.INSTANCE.getString(json, "link_label");
        this.color = JsonHelper.INSTANCE.getString(json, "color");
        this.tagText = JsonHelper.INSTANCE.getString(json, "tag_text");
        this.pinned = JsonHelper.INSTANCE.optBoolean(json, "is_pinned", false);
        this.time = JsonHelper.INSTANCE.getEpochDate(json, "time");
        // When likes or comments are absent, a default object with count 0 is read instead, so
        // both counts come out as 0.
        this.likes = new Likes(JsonHelper.INSTANCE.optJsonObject(json, "likes", new JsonObjectBuilder().putInt("count", 0).getJson()));
        this.commentCount = JsonHelper.INSTANCE.optInt(JsonHelper.INSTANCE.optJsonObject(json, "comments", new JsonObjectBuilder().putInt("count", 0).getJson()), "count", 0);
        this.topLikers = new UserList(JsonHelper.INSTANCE.getJsonArray(json, "top_likers"));
    }

    // The card's source icon until the notification's own image is loaded
    @Override
    public Integer getIconResId() {
        return R.drawable.ic_stat_ic_notification;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public final String getVideoUrl() {
        return videoUrl;
    }

    public final String getSourceImageUrl() {
        return sourceImageUrl;
    }

    public final String getActionLabel() {
        return actionLabel;
    }

    public final String getActionText() {
        return getActionLabel();
    }

    public final String getLinkUrl() {
        return linkUrl;
    }

    public final String getActionLink() {
        return getLinkUrl();
    }

    public final String getLinkLabel() {
        return linkLabel;
    }

    // The in-app link the notification points to, if its link is one
    public final ParsedUrl getParsedUrl() {
        // A non-empty link label wins over the link url; for example, an empty label with a set
        // url uses the url. With neither set, or when ParsedUrl rejects the link by throwing, the
        // result is null rather than an exception.
        String link = StringUtils.isNotEmpty(linkLabel) ? linkLabel : linkUrl;
        if (StringUtils.isEmpty(link)) {
            return null;
        }
        try {
            return new ParsedUrl(link);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final String getColor() {
        return color;
    }

    public final String getTagText() {
        return tagText;
    }

    public final Boolean isPinned() {
        return pinned;
    }

    @Override
    public Date getTime() {
        return time;
    }

    @Override
    public String getItemType() {
        return TYPE;
    }

    @Override
    public String getDescription() {
        return text;
    }

    @Override
    public UserList getTopLikers() {
        return topLikers;
    }

    @Override
    public int getLikeCount() {
        return likes.getCount();
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TimelineItem) {
            // Two items are equal only when their times compare equal and their ids match. An
            // object that is not a TimelineItem is never equal.
            return this.compareTo((TimelineItem) other) == 0 && Intrinsics.areEqual(getId(), ((TimelineItem) other).getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only the id, which is never null because it defaults to an empty string.
        return id.hashCode();
    }

    // Newest first
    @Override
    public int compareTo(TimelineItem other) {
        // Equal times give 0. Otherwise an earlier item ranks after a later one: this item at time
        // 10 against another at 20 returns 1, so sorting puts the newer item first.
        if (Intrinsics.areEqual(getTime(), other.getTime())) {
            return 0;
        }
        return getTime().before(other.getTime()) ? 1 : -1;
    }

    public static String typeName() {
        return TYPE;
    }

    public static String getTypeName() {
        return TYPE;
    }

    public static String activityType() {
        return TYPE;
    }

    public static String notificationType() {
        return TYPE;
    }

    // The screen an in-app link of type "f" (feature/item) leads to; null for other links
    public static Intent createIntent(Context context, ParsedUrl parsedUrl, OrganisationLevel level, String itemId, boolean newTask) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        // A null link, or one not of type F, gives null, so callers must handle the missing
        // intent.
        if (parsedUrl == null || !parsedUrl.isTypeF()) {
            return null;
        }
        // The link's path names the item when it is present; otherwise the given itemId is used.
        // The host selects the feature.
        String item = StringUtils.isNotEmpty(parsedUrl.getPath()) ? parsedUrl.getPath() : itemId;
        Intent intent = FragmentFactory.createFeatureIntent(context, level, parsedUrl.getHost(), item);
        // Needed when starting from a context that is not an activity, such as a notification tap.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent buildIntent(Context context, ParsedUrl parsedUrl, OrganisationLevel level, String itemId, boolean newTask) {
        return createIntent(context, parsedUrl, level, itemId, newTask);
    }

    // Shows a notification made on the device (e.g. at the end of a presentation) as a timeline item
    public static void open(Activity activity, OrganisationLevel level, String title, String text, String imageUrl,
                            String actionText, String actionLink, String id) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // The json uses the keys the constructor reads. Its time is in seconds: the millisecond
        // clock divided by 1000.
        JSONObject json = new JsonObjectBuilder()
                .putString("id", id)
                .putString("title", title)
                .putString("text", text)
                .putString("image_url", imageUrl)
                .putString("action_label", actionText)
                .putString("link_url", actionLink)
                .putLong("time", new Date().getTime() / 1000)
                .getJson();
        Intent intent = new Intent(activity, TimelineItemModalActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.withLevel(level);
        builder.putString("data", json.toString());
        builder.putString("type", TYPE);
        builder.apply();
        activity.startActivity(intent);
        // The calling activity closes once the modal has been started.
        activity.finish();
    }

    /**
     * Gives static access to the two type strings.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getType() {
            return TYPE;
        }

        public final String getReminderType() {
            return REMINDER_TYPE;
        }
    }

    // Shows a pushed message as a system notification; tapping it opens the app (or the item its link names)
    public static final class Notifier {
        private static final String CHANNEL_ID = "notifications";

        public final void show(Context context, String appId, String title, String message, String imageUrl,
                               String link, Bundle extras, String id) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a notification service, nothing is posted.
            if (manager == null) {
                return;
            }
            // From API 26 a notification needs a channel. Creating a channel that already exists
            // leaves it as it is, so this runs on every message.
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // an in-app link opens its screen; any other message opens the app at its start
            Intent intent = null;
            try {
                // Any RuntimeException from parsing the link or building the intent counts as
                // having no in-app link.
                intent = createIntent(context, new ParsedUrl(link), AppConfig.currentLevel(), id, true);
            } catch (RuntimeException e) {
                intent = null;
            }
            if (intent == null) {
                // Fallbacks in order: the in-app screen, then the app's launch screen, then an
                // empty intent, so a notification is still posted.
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }
            if (intent == null) {
                intent = new Intent();
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("app_id", appId);
            intent.putExtra("link", link);
            intent.putExtra("notification_id", id);
            // The extra bundle is added last, so its keys overwrite app_id, link or
            // notification_id if it repeats them.
            if (extras != null) {
                intent.putExtras(extras);
            }
            // The same id gives the same request code, so a repeated message replaces the earlier
            // notification and, through FLAG_UPDATE_CURRENT, the extras of its pending intent.
            // Without an id, the current time cut to an int gives a fresh code each time.
            int requestCode = id != null ? id.hashCode() : (int) System.currentTimeMillis();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The big text style shows the whole message when the notification is expanded, and
            // auto-cancel removes the notification once it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_ic_notification)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            manager.notify(requestCode, builder.build());
        }
    }
}
