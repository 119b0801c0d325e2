/*
 * Binds a list of forum categories to tile cards, each coloured with the category's own colour and
 * showing its image when it has one. A tap on a tile starts ForumPostsModalActivity for that
 * category, passing the level, the feature id and the category as a JSON string. Each view holder
 * keeps the category it was last bound to, and its click listener reads that field, so a recycled
 * tile opens the category it currently shows.
 */
package io.aida.plato.activities.forum;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.CategoryItem;
import io.aida.plato.models.CategoryList4;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonObjectBuilder;

/**
 * The forum's categories as coloured tiles; a tap opens the category's posts.
 */
public final class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    private final FragmentActivity activity;
    private final CategoryList4 categories;
    private final OrganisationLevel level;
    private final CategoryScrollListener scrollListener;
    private final View layout;
    private final String featureId;
    private final LayoutInflater inflater;
    private final ThemeStyler themer;

    public CategoriesAdapter(FragmentActivity activity, CategoryList4 categories, OrganisationLevel level,
                             CategoryScrollListener scrollListener, View layout, String featureId) {
        this.activity = activity;
        this.categories = categories;
        this.level = level;
        this.scrollListener = scrollListener;
        this.layout = layout;
        this.featureId = featureId;
        // The inflater and the theme styler are built once here from the activity and level, and
        // every tile shares them.
        this.inflater = LayoutInflater.from(activity);
        this.themer = new ThemeStyler(activity, level);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(inflater.inflate(R.layout.forum_category_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        CategoryItem category = categories.get(position);
        holder.category = category;
        holder.title.setText(category.getTitle());
        holder.card.setBackgroundColor(themer.parseColor(category.getColor()));
        // A category without an image URL hides the image view. Setting GONE here also keeps a
        // recycled tile from showing the previous category's picture, and the VISIBLE branch
        // undoes it for the next category that has one.
        if (StringUtils.isNotEmpty(category.getImageUrl())) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.get().load(category.getImageUrl()).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    public final class CategoryViewHolder extends BaseViewHolder {
        final View card;
        final ImageView image;
        final TextView title;
        CategoryItem category;

        CategoryViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            // The title colour does not depend on the category, so it is set once when the holder
            // is made rather than on every bind.
            title.setTextColor(themer.getWhiteColor());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder that has not been bound yet has no category, and the tap is
                    // ignored.
                    if (category == null) {
                        return;
                    }
                    // the posts screen reads the category as a named item
                    JsonObjectBuilder categoryJson = new JsonObjectBuilder();
                    categoryJson.putString("id", category.getId());
                    categoryJson.putString("name", category.getTitle());
                    categoryJson.putString("image_url", category.getImageUrl());
                    // The builder adds the level and the feature id, and the intent is started
                    // only after apply().
                    Intent intent = new Intent(activity, ForumPostsModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.withLevel(level);
                    builder.putString("feature_id", featureId);
                    builder.putString("category", categoryJson.getJson().toString());
                    builder.apply();
                    activity.startActivity(intent);
                }
            });
        }
    }
}
