/*
 * Loads timeline items and reworks them before they reach the caller. loadItems wraps the caller's
 * dispatcher. When the base loader delivers items, posts whose ids are in the locally deleted list
 * are dropped, and a profile card is put first when the feature's timeline settings ask for it.
 * Whenever it is reached, the dispatch passes success as true, whatever flag the base loader gave.
 */
package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.timeline.TimelineSettings;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.App;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.Post2;
import io.aida.plato.models.ProfileItem;
import io.aida.plato.models.StringList;
import io.aida.plato.models.TimelineItem;
import io.aida.plato.models.TimelineItemList;
import io.aida.plato.repository.DeletedPostRepository;
import io.aida.plato.repository.TimelineItemRepository;

import java.util.Iterator;
import java.util.Objects;

public final class TimelineItemsFeed extends DataLoader<TimelineItemList> {
    public TimelineItemsFeed(Context context, String featureId, OrganisationLevel organisationLevel) {
        super(context, featureId, organisationLevel, new TimelineItemRepository(context, featureId, organisationLevel));
    }

    @Override
    protected String getPath() {
        return "timeline_items";
    }

    @Override
    public void loadItems(final GuardedDispatcher<TimelineItemList> callback) {
        // The wrapping dispatcher is bound to the same session as the caller's one.
        super.loadItems(new GuardedDispatcher<TimelineItemList>(callback.getSession()) {
            @Override
            public void onDispatch(boolean success, TimelineItemList localTimelineItems) {
                TimelineItemList timelineItemList2 = new TimelineItemList();
                Context context = TimelineItemsFeed.this.getContext();
                String featureId = TimelineItemsFeed.this.getFeatureId();
                // A null feature id throws NullPointerException, and nothing is dispatched.
                if (featureId != null) {
                    OrganisationLevel level = TimelineItemsFeed.this.getLevel();
                    DeletedPostRepository deletedPostRepository = new DeletedPostRepository(context, featureId, level);
                    StringList deletedIds = deletedPostRepository.getDeletedIds();
                    Iterator<TimelineItem> it = localTimelineItems.iterator();
                    // Posts deleted locally are hidden; the deleted list is cleared once none of them is left
                    boolean foundDeleted = false;
                    while (it.hasNext()) {
                        TimelineItem next = it.next();
                        // Only items whose type equals the post type are checked; items of other
                        // types stay in the list even if their id is in the deleted list.
                        if (Objects.equals(next.getType(), Post2.Companion.getType()) && deletedIds.contains(next.getId())) {
                            foundDeleted = true;
                        } else {
                            timelineItemList2.add(next);
                        }
                    }
                    if (!foundDeleted) {
                        deletedPostRepository.clearDeleted();
                    }
                    TimelineItemList timelineItemList3 = new TimelineItemList(timelineItemList2);
                    // The feature config comes from the app built for this level; a missing
                    // feature id or feature throws NullPointerException before dispatch.
                    App app = TimelineItemsFeed.this.getLevel().createHandler(TimelineItemsFeed.this.getContext()).getApp();
                    String appFeatureId = TimelineItemsFeed.this.getFeatureId();
                    if (appFeatureId == null) {
                        throw new NullPointerException();
                    }
                    Feature feature = app.getFeature(appFeatureId);
                    if (feature == null) {
                        throw new NullPointerException();
                    }
                    FeatureConfig config = feature.getConfig();
                    if (new TimelineSettings(config).isShowProfileCard()) {
                        // The ProfileItem goes at index 0, ahead of every filtered timeline item.
                        timelineItemList3.add(0, new ProfileItem());
                    }
                    // The caller gets the filtered list, with any profile card, in place of the
                    // loaded one.
                    callback.dispatch(true, timelineItemList3);
                    return;
                }
                throw new NullPointerException();
            }
        });
    }
}
