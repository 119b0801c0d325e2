/*
 * Shows search results as cards and turns a tap into opening that organisation. Each holder keeps
 * the App it is bound to, and its click calls openOrganisation. That method makes sure the
 * organisation is in the current level's stored list, closes the search and starts
 * PreSplashActivity with the chosen organisation's level. The constructor rejects a null value for
 * every argument, so the adapter's fields are never null.
 */
package io.aida.plato.autoload;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.components.search.SearchComponent;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.feature.OrganisationService;
import io.aida.plato.models.App;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.util.IntentBuilder;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

// The events found by the search code. Tapping one adds it to the user's events, closes the search and opens it.
public final class SubOrganisationSearchAdapter extends RecyclerView.Adapter<SubOrganisationSearchAdapter.ResultViewHolder> {
    private final Context context;
    private final OrganisationList organisations;
    private final OrganisationLevel level;
    private final String featureId;
    private final SearchComponent searchComponent;
    private final LayoutInflater inflater;
    private final ThemeStyler styler;

    public final class ResultViewHolder extends BaseViewHolder {
        /**
         * Set on bind; until then a tap does nothing.
         */
        private App organisation;
        private final TextView name;
        private final TextView shortDescription;
        private final ImageView icon;
        private final View card;

        public ResultViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            this.name = (TextView) view.findViewById(R.id.title);
            this.shortDescription = (TextView) view.findViewById(R.id.short_desc);
            this.icon = (ImageView) view.findViewById(R.id.app_icon);
            this.card = view.findViewById(R.id.card);
            // Styling is applied once, when the holder is created, not on each bind.
            SubOrganisationSearchAdapter.this.styler.applyCardStyle(this.card, Arrays.asList(this.shortDescription), Arrays.asList(this.name));
            this.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Ignores taps on a holder that has not been bound yet.
                    if (ResultViewHolder.this.organisation != null) {
                        SubOrganisationSearchAdapter.this.openOrganisation(ResultViewHolder.this.organisation);
                    }
                }
            });
        }
    }

    public SubOrganisationSearchAdapter(Context context, OrganisationList organisations, OrganisationLevel level, String featureId, SearchComponent searchComponent) {
        // Each check throws at once when its argument is null, naming the parameter.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(organisations, "organisations");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(searchComponent, "searchComponent");
        this.context = context;
        this.organisations = organisations;
        this.level = level;
        this.featureId = featureId;
        this.searchComponent = searchComponent;
        this.inflater = LayoutInflater.from(context);
        this.styler = new ThemeStyler(context, level);
    }

    @Override
    public int getItemCount() {
        return this.organisations.size();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultViewHolder(this.inflater.inflate(R.layout.sub_organisation_grid_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        App app = this.organisations.get(position);
        holder.organisation = app;
        holder.name.setText(app.getName());
        // The short description and the icon URL come from the app's store config.
        holder.shortDescription.setText(app.getStoreConfig().getShortDescription());
        // Picasso fetches the icon asynchronously and puts it into the recycled view.
        Picasso.get().load(app.getStoreConfig().getIconUrl()).into(holder.icon);
    }

    // Adds the event to the user's events unless it is there already, then opens it.
    private void openOrganisation(App organisation) {
        // The repository is scoped to the current level's organisation id; that is the
        // organisation list that is checked and extended.
        OrganisationRepository repository = new OrganisationRepository(this.context, this.level.getOrganisationId(), this.level);
        // The chosen organisation's own level, used both to store it and to open it.
        OrganisationLevel organisationLevel = organisation.getLevel();
        // Only an organisation not already in the list is added and stored, so repeated taps don't
        // create duplicates.
        if (!repository.getOrganisations().containsOrganisationId(organisation)) {
            repository.addOrganisation(organisation, false);
            new OrganisationService(this.context, organisationLevel).storeOrganisation(organisation);
        }
        // The search is closed before the new screen starts.
        this.searchComponent.closeSearch();
        Intent intent = new Intent(this.context, PreSplashActivity.class);
        IntentBuilder intentBuilder = new IntentBuilder(intent);
        // The level travels as JSON under "level" for PreSplashActivity to start from.
        intentBuilder.putString("level", organisationLevel.toJson());
        intentBuilder.apply();
        this.context.startActivity(intent);
    }
}
