/*
 * Supplies the notification-specific URLs that the inherited ItemRepositoryBase asks for. Each URL
 * is formed by putting the item id into a "notifications/<id>/..." pattern and passing it to the
 * level's single-argument buildJsonUrl. The superclass receives a UserNotificationLikesRepository
 * for the attendee identity of this context and level. No feature id is taken, unlike the
 * DataLoader-based features.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.AccessChecks;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.UserNotificationLikesRepository;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class NotificationInteractions extends ItemRepositoryBase {
    @Override
    protected String buildDetailUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        // Detail requests point at the comments list; for example, "n5" gives
        // "notifications/n5/comments".
        OrganisationLevel level = getLevel();
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        Object[] objArr = new Object[]{itemId};
        String format = String.format("notifications/%s/comments", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(format);
    }

    @Override
    protected String buildItemUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        // Item requests point at the likes list; for example, "n5" gives "notifications/n5/likes".
        OrganisationLevel level = getLevel();
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        Object[] objArr = new Object[]{itemId};
        String format = String.format("notifications/%s/likes", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(format);
    }

    @Override
    protected String buildUnlikeUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = getLevel();
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        Object[] objArr = new Object[]{itemId};
        String format = String.format("notifications/%s/like", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(format);
    }

    @Override
    protected String buildCommentUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        // This uses the singular "comment" segment; for example, "n5" gives
        // "notifications/n5/comment".
        OrganisationLevel level = getLevel();
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        Object[] objArr = new Object[]{itemId};
        String format = String.format("notifications/%s/comment", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(format);
    }

    @Override
    protected String buildLikeUrl(String itemId) {
        Intrinsics.checkParameterIsNotNull(itemId, "itemId");
        OrganisationLevel level = getLevel();
        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
        Object[] objArr = new Object[]{itemId};
        String format = String.format("notifications/%s/unlike", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
        return level.buildJsonUrl(format);
    }

    public NotificationInteractions(Context context, OrganisationLevel level) {
        // The attendee identity is looked up before the null checks below run, since the
        // superclass call must come first.
        super(context, level, new UserNotificationLikesRepository(context, level, AccessChecks.INSTANCE.getAttendeeIdentity(context, level)));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }
}
