/*
 * Shows a timeline feed as cards on top of FilterableSortedAdapter, which holds the feed, listener
 * and layout. Each new row inflates the adaptive_card layout into a TimelineCard that shares the
 * adapter's level, context and a single ThemeStyler. Binding takes the item at that position in
 * the filtered list, resets the card's views and binds the item to them.
 */
package io.aida.plato.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.likes.FilterableSortedAdapter;
import io.aida.plato.components.likes.ItemListener;
import io.aida.plato.components.likes.TimelineCard;
import io.aida.plato.models.TimelineItem;
import io.aida.plato.models.TimelineList;

public final class SocialFeedAdapter extends FilterableSortedAdapter<TimelineItem, TimelineCard<TimelineItem>> {
    private final LayoutInflater inflater;
    private final ThemeStyler helper;
    private final OrganisationLevel level;
    private final Context context;

    public SocialFeedAdapter(final Context context, final OrganisationLevel level, final TimelineList socialFeed, final ItemListener listener, final View layout) {
        super(context, level, socialFeed, listener, layout);
        this.level = level;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // One styler per adapter, passed to every card it creates.
        helper = new ThemeStyler(this.context, level);
        level.createHandler(this.context).getOrganisation();
    }

    @Override
    public void onBindViewHolder(final TimelineCard<TimelineItem> holder, final int position) {
        // Positions index the filtered list, not the full feed, so the item count reported to
        // RecyclerView must match the filtered size.
        final TimelineItem item = filtered().get(position);
        // RecyclerView reuses holders, so the card is reset before the new item is bound to it.
        holder.resetViews();
        holder.bindItem(position, item);
    }

    @Override
    public TimelineCard<TimelineItem> onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.adaptive_card, parent, false);
        return new TimelineCard<>(view, level, context, helper, true, false, true, true, true, null);
    }
}
