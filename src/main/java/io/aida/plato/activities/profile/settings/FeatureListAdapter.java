/*
 * RecyclerView adapter that lists features, showing each one's name and icon, and opens
 * FeatureConfigModalActivity for a feature when its row is tapped. onCreateViewHolder inflates
 * my_briefcase_item and returns only TitleViewHolder instances, which apply card styling once when
 * they are built. onBindViewHolder stores the Feature on the holder before filling the title and
 * icon. The click listener, installed once in the holder's constructor, reads that stored Feature
 * at tap time, so a recycled row opens the feature it was last bound to. The level is used both
 * for theming and as an extra on the launch intent.
 */
package io.aida.plato.activities.profile.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.fragments.FeatureFragmentFactory;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureList;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureListAdapter extends RecyclerView.Adapter<FeatureListAdapter.FeatureViewHolder> {
    /**
     * Used for inflating rows, building the styler and icons, creating the launch intent and
     * calling startActivity.
     */
    private final Context context;
    private final FeatureList features;
    private final LayoutInflater inflater;
    /**
     * Holds the OrganisationLevel; it is given to the ThemeStyler and written into each launch
     * intent through withLevel.
     */
    private final OrganisationLevel session;
    /**
     * One ThemeStyler built in the constructor and shared by every row for card styling and icons.
     */
    private final ThemeStyler viewHelper;

    public FeatureListAdapter(Context context2, FeatureList featureList, OrganisationLevel organisationLevel) {
        Intrinsics.checkParameterIsNotNull(context2, "context");
        Intrinsics.checkParameterIsNotNull(featureList, "features");
        Intrinsics.checkParameterIsNotNull(organisationLevel, "level");
        this.context = context2;
        this.features = featureList;
        this.session = organisationLevel;
        LayoutInflater from = LayoutInflater.from(this.context);
        Intrinsics.checkExpressionValueIsNotNull((Object) from, "LayoutInflater.from(context)");
        this.inflater = from;
        this.viewHelper = new ThemeStyler(this.context, this.session);
    }

    @Override
    public int getItemCount() {
        // Reads the size of the FeatureList held by reference, so the count follows that list's
        // current size.
        return this.features.size();
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder featureViewHolder, int i2) {
        Intrinsics.checkParameterIsNotNull(featureViewHolder, "holder");
        // The feature must be stored first, because the title, the icon and later the click
        // handler all read it back from the holder.
        featureViewHolder.setFeature((Feature) this.features.get(i2));
        // The cast holds because onCreateViewHolder creates only TitleViewHolder instances.
        RecyclerView.ViewHolder viewHolder = (TitleViewHolder) featureViewHolder;
        View itemView = viewHolder.itemView;
        Intrinsics.checkExpressionValueIsNotNull((Object) itemView, "h.itemView");
        TextView textView = (TextView) itemView.findViewById(ViewIds.title);
        Intrinsics.checkExpressionValueIsNotNull((Object) textView, "h.itemView.title");
        Feature feature = featureViewHolder.getFeature();
        // A null entry from the list throws NullPointerException instead of binding an empty row.
        if (feature != null) {
            textView.setText(feature.getName());
            View itemView2 = viewHolder.itemView;
            Intrinsics.checkExpressionValueIsNotNull((Object) itemView2, "h.itemView");
            FeatureFragmentFactory featureFragmentFactory = FeatureFragmentFactory.INSTANCE;
            Context context2 = this.context;
            ThemeStyler themeStyler = this.viewHelper;
            Feature feature2 = featureViewHolder.getFeature();
            // The icon comes from FeatureFragmentFactory with the context, the shared styler, the
            // feature and true; the row's image view must be an AspectImageView.
            if (feature2 != null) {
                ((AspectImageView) itemView2.findViewById(ViewIds.image)).setImageBitmap(featureFragmentFactory.getFeatureIcon(context2, themeStyler, feature2, true));
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup viewGroup, int i2) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // With attachToRoot set to false, the parent only supplies layout params and RecyclerView
        // adds the view itself.
        View inflate = this.inflater.inflate(R.layout.my_briefcase_item, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull((Object) inflate, "inflater.inflate(R.layou…case_item, parent, false)");
        return new TitleViewHolder(inflate);
    }

    /**
     * Inner class, so the click handler can reach the adapter's context and level; the bound
     * feature lives here between binds.
     */
    public abstract class FeatureViewHolder extends BaseViewHolder {
        private Feature feature;

        public FeatureViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(FeatureListAdapter.this.context, FeatureConfigModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.withLevel(FeatureListAdapter.this.session);
                    Feature feature = FeatureViewHolder.this.getFeature();
                    // Before any bind, the feature is null and "feature_id" is written as null,
                    // which FeatureConfigModalActivity.onCreate rejects when it checks the extra.
                    intentBuilder.putString("feature_id", feature != null ? feature.getId() : null);
                    // The builder wraps the same Intent object that is started next, and apply
                    // runs before startActivity.
                    intentBuilder.apply();
                    FeatureListAdapter.this.context.startActivity(intent);
                }
            });
        }

        public final Feature getFeature() {
            return this.feature;
        }

        public final void setFeature(Feature feature2) {
            this.feature = feature2;
        }
    }

    public final class TitleViewHolder extends FeatureViewHolder {
        public TitleViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            // Runs once per holder, from the constructor, after super has installed the click
            // listener, so styling is not repeated on each bind.
            bindTitle();
        }

        /**
         * applyCardStyle receives the row view, a one-element list containing the title TextView,
         * and an empty second list.
         */
        public void bindTitle() {
            ThemeStyler themeStyler = FeatureListAdapter.this.viewHelper;
            View view = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull((Object) view, "itemView");
            TextView[] textViewArr = new TextView[1];
            View view2 = this.itemView;
            Intrinsics.checkExpressionValueIsNotNull((Object) view2, "itemView");
            textViewArr[0] = (TextView) view2.findViewById(ViewIds.title);
            List list = Arrays.asList(textViewArr);
            Intrinsics.checkExpressionValueIsNotNull((Object) list, "Arrays.asList(itemView.title)");
            themeStyler.applyCardStyle(view, list, new ArrayList());
        }
    }
}
