/*
 * Recycler adapter that shows Post2 posts as forum post cards. Filtering and sorting come from
 * FilterableSortedAdapter, which receives the post list, item listener and layout. The constructor
 * prepares an inflater, a ThemeStyler for the level and the App resolved through the level's
 * handler. Each card holder is created with the level, context, styler and bottom sheet. Every
 * bind puts the holder into text-only mode before binding the post.
 */
package io.aida.plato.activities.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.timeline.TimelineSettings;
import io.aida.plato.components.likes.FilterableSortedAdapter;
import io.aida.plato.components.likes.ItemListener;
import io.aida.plato.models.App;
import io.aida.plato.models.ArticleList;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Post2;
import io.aida.plato.base.ThemeStyler;

public final class ForumPostsAdapter extends FilterableSortedAdapter<Post2, ForumCommentViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final ThemeStyler themeHelper;
    private final App features;
    private final OrganisationLevel level;
    private final BottomSheetLayout bottomSheet;

    @Override
    public ForumCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.forum_post_card, parent, false);
        return new ForumCommentViewHolder(view, this.level, this.context, this.themeHelper, true, this.bottomSheet);
    }

    @Override
    public void onBindViewHolder(ForumCommentViewHolder holder, int position) {
        // The position indexes the filtered, sorted visible items, not the full post list, so
        // hidden posts do not take up positions.
        Post2 article = (Post2)this.getVisibleItems().get(position);
        // Set on every bind, before the item is bound, so a recycled holder is reset to text-only
        // mode each time.
        holder.showTextOnly();
        holder.bindItem(position, article);
    }

    public ForumPostsAdapter(Context context, OrganisationLevel level,
                             String featureId, ArticleList posts,
                             ItemListener listener, View layout,
                             BottomSheetLayout bottomSheet) {
        super(context, level, posts, listener, layout);
        this.context = context;
        this.level = level;
        this.bottomSheet = bottomSheet;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        this.inflater = layoutInflater;
        this.themeHelper = new ThemeStyler(this.context, this.level);
        // The App is resolved once per adapter through the level's handler and looked up by
        // feature id just below.
        this.features = this.level.createHandler(this.context).getApp();

        Feature feature = this.features.getFeature(featureId);
        new TimelineSettings(feature.getConfig());
    }
}
