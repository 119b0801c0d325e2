/*
 * Shows a feature group's sub-features as grid cells and opens the tapped one. Each cell is built
 * in code: a vertical LinearLayout with an icon above a name of at most two lines. Binding fills
 * the icon and name for a position and sets the tap to start the modal intent that
 * FeatureFragmentFactory creates. One ThemeStyler, made in the constructor, supplies the icon
 * theme and the text colour for every cell.
 */
package io.aida.plato.featuregroups;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureList;

/**
 * The cells of a feature group's grid: each sub-feature's icon and name; a tap opens that feature.
 */
public final class FeatureGroupsAdapter extends RecyclerView.Adapter<FeatureGroupsAdapter.FeatureHolder> {
    private final FragmentActivity activity;
    private final OrganisationLevel level;
    private final FeatureList features;
    private final ThemeStyler themer;

    public FeatureGroupsAdapter(FragmentActivity activity, OrganisationLevel level, FeatureList features) {
        this.activity = activity;
        this.level = level;
        this.features = features;
        this.themer = new ThemeStyler(activity, level);
    }

    @Override
    public FeatureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are given in dp and turned into pixels with the screen density: at density 2.0,
        // padding 12 becomes 24 px and the icon 40 becomes 80 px.
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        int padding = Math.round(12 * density);
        cell.setPadding(padding, padding, padding, padding);
        // The cell is a direct child of the RecyclerView, so it needs RecyclerView.LayoutParams;
        // MATCH_PARENT makes it fill its column's width.
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(activity);
        int size = Math.round(40 * density);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(activity);
        name.setGravity(Gravity.CENTER);
        name.setMaxLines(2);
        cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FeatureHolder(cell, icon, name);
    }

    @Override
    public void onBindViewHolder(FeatureHolder holder, int position) {
        final Feature feature = features.get(position);
        holder.icon.setImageBitmap(FeatureFragmentFactory.instance.getFeatureIcon(activity, themer, feature, false));
        holder.name.setText(feature.getName());
        holder.name.setTextColor(themer.getPrimaryTextColor());
        // The listener is set again on every bind, so a recycled cell opens the feature it shows
        // now, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(FeatureFragmentFactory.instance.createFeatureModalIntent(activity, level, feature));
            }
        });
    }

    @Override
    public int getItemCount() {
        // One cell for each feature in the list.
        return features.size();
    }

    /**
     * Holds the icon and name views made in onCreateViewHolder, so binding does not have to look
     * them up again.
     */
    static final class FeatureHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        FeatureHolder(View itemView, ImageView icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
        }
    }
}
