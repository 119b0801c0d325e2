/*
 * Drives a timeline list of cards: it builds each card from the timeline feature's settings, binds
 * filtered timeline items to cards, and coordinates video playback across cards. The constructor
 * looks up the organisation and the feature's config once, and onCreateViewHolder passes the
 * comment, like and share flags into every card it creates. Bound cards are tracked both by
 * position and in a list of distinct cards. That lets onItemsMoved and checkLoadMore stop every
 * video, and lets onItemsMoved start one inside a given range.
 */
package io.aida.plato.activities.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.likes.FilterableSortedAdapter;
import io.aida.plato.components.likes.ItemListener;
import io.aida.plato.components.likes.TimelineCard;
import io.aida.plato.models.App;
import io.aida.plato.models.Feature;
import io.aida.plato.models.TimelineItem;
import io.aida.plato.models.TimelineItemList;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class TimelineAdapter extends FilterableSortedAdapter<TimelineItem, TimelineCard<TimelineItem>> {

    /**
     * Holds the last card bound at each adapter position; the entry is overwritten whenever
     * another card is bound to that position.
     */
    private final HashMap<Integer, TimelineCard<TimelineItem>> viewHolders;
    private final LayoutInflater inflater;
    private final ThemeStyler cardHelper;
    private final Context context;
    /**
     * Holds every distinct card that has been bound, so videos can be stopped even on cards now
     * showing other positions.
     */
    private final ArrayList<TimelineCard<TimelineItem>> boundHolders;
    private final TimelineSettings settings;
    private final App feature;
    private final io.aida.plato.OrganisationLevel level;
    private final BottomSheetLayout bottomSheet;

    public TimelineAdapter(Context context, io.aida.plato.OrganisationLevel level, String featureId, TimelineItemList timelineItems, ItemListener listener, View layout, BottomSheetLayout bottomSheet) {
        super(context, level, timelineItems, listener, layout);

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(timelineItems, "timelineItems");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Intrinsics.checkParameterIsNotNull(layout, "layout");
        Intrinsics.checkParameterIsNotNull(bottomSheet, "bottomSheet");

        this.context = context;
        this.level = level;
        this.bottomSheet = bottomSheet;

        viewHolders = new HashMap<>();
        boundHolders = new ArrayList<>();

        inflater = LayoutInflater.from(this.context);
        cardHelper = new ThemeStyler(this.context, this.level);
        // The organisation comes from a handler created for this level, and featureId must name
        // one of its features.
        feature = this.level.createHandler(this.context).getOrganisation();

        Feature timeline = feature.getFeature(featureId);
        // A null config falls back to an empty one inside TimelineSettings, so every flag then
        // takes its default.
        settings = new TimelineSettings(timeline.getConfig());
    }

    @Override
    public void onBindViewHolder(TimelineCard<TimelineItem> holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        // Positions index the filtered list, not the full item list.
        TimelineItem item = filtered().get(position);
        // Cards are recycled, so views left over from a previous item are reset before the new
        // item is bound.
        holder.resetViews();
        holder.bindItem(position, item);
        viewHolders.put(position, holder);

        // The contains check keeps each card in the list only once, even though it is bound many
        // times.
        if (!boundHolders.contains(holder)) {
            boundHolders.add(holder);
        }
    }

    @Override
    public void onItemsMoved(int fromPosition, int toPosition) {
        // A position of -1 means there is no valid range, so nothing is stopped or started.
        if (fromPosition == -1 || toPosition == -1) {
            return;
        }
        // Every video is stopped first, so this call starts at most one card.
        for(TimelineCard<TimelineItem> holder : boundHolders) {
            holder.stopVideo();
        }
        // Play the first card in the range that can play a video.
        for (int i = fromPosition; i <= toPosition; i++) {
            TimelineCard<TimelineItem> holder = viewHolders.get(i);

            // Positions with no card are skipped. For example, with the range 2..5, no card at 2,
            // playVideo false at 3 and true at 4, playback starts at 4 and position 5 is never
            // tried.
            if (holder != null && holder.playVideo() || i == toPosition) {
                break;
            }
        }
    }

    /**
     * Stops the video on every card that has been bound, whatever position it now shows.
     */
    public void checkLoadMore() {
        for(TimelineCard<TimelineItem> holder : boundHolders) {
            holder.stopVideo();
        }
    }

    @Override
    public TimelineCard<TimelineItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");

        // attachToRoot is false because the list attaches the view itself.
        View view = inflater.inflate(R.layout.adaptive_card, parent, false);
        Intrinsics.checkExpressionValueIsNotNull((Object) view, "view");
        // The settings flags decide whether each card shows comments, likes and share.
        return new TimelineCard<>(view, level, context, cardHelper, true, true, settings.isShowComments(), settings.isShowLikes(), settings.isShowShare(), bottomSheet);
    }
}
