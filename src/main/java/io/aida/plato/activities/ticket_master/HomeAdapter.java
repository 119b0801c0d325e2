/*
 * Lists the organiser's events as cards. Each holder is styled once when it is created and gets
 * its click listener then. onBindViewHolder only stores the event in the holder and fills the
 * name, the short description and the Picasso-loaded icon. A tap passes the holder's current event
 * to openTickets, which stores the event in OrganisationRepository when it is absent and then
 * starts TMTicketsActivity.
 */
package io.aida.plato.activities.ticket_master;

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
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.OrganisationRepository;
import io.aida.plato.models.App;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.util.IntentBuilder;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

// The organiser's events. Tapping one keeps it among the level's organisations and opens its ticket list.
final class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.EventViewHolder> {
    private final TMHomeActivity activity;
    private final OrganisationLevel level;
    private final OrganisationList organisations;
    private final LayoutInflater inflater;
    private final ThemeStyler styler;

    final class EventViewHolder extends BaseViewHolder {
        /**
         * Set on every bind and read at click time, so a recycled holder opens the event it
         * currently shows. It stays null until the first bind, and a click before then does
         * nothing.
         */
        private App organisation;
        private final TextView name;
        private final TextView shortDescription;
        private final ImageView icon;
        private final View card;

        EventViewHolder(View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.title);
            this.shortDescription = (TextView) view.findViewById(R.id.short_desc);
            this.icon = (ImageView) view.findViewById(R.id.app_icon);
            this.card = view.findViewById(R.id.card);
            // Styling happens once per holder rather than on each bind, since it does not depend
            // on the event.
            HomeAdapter.this.styler.applyCardStyle(this.card, Arrays.asList(this.shortDescription), Arrays.asList(this.name));
            this.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (EventViewHolder.this.organisation != null) {
                        HomeAdapter.this.openTickets(EventViewHolder.this.organisation);
                    }
                }
            });
        }
    }

    HomeAdapter(TMHomeActivity activity, OrganisationLevel level, OrganisationList organisations) {
        // Kotlin's parameter checks make a null argument fail at construction rather than later
        // during binding.
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(organisations, "organisations");
        this.activity = activity;
        this.level = level;
        this.organisations = organisations;
        this.inflater = LayoutInflater.from(activity);
        this.styler = new ThemeStyler(activity, level);
    }

    @Override
    public int getItemCount() {
        return this.organisations.size();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(this.inflater.inflate(R.layout.sub_organisation_grid_card, parent, false));
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        App organisation = this.organisations.get(position);
        holder.organisation = organisation;
        holder.name.setText(organisation.getName());
        holder.shortDescription.setText(organisation.getStoreConfig().getShortDescription());
        Picasso.get().load(organisation.getStoreConfig().getIconUrl()).into(holder.icon);
    }

    // The ticket screens look the event up among the level's organisations, so it is stored there first.
    private void openTickets(App organisation) {
        OrganisationRepository repository = new OrganisationRepository(this.activity, this.level.getOrganisationId(), this.level);
        // The presence check keeps the same event from being added again on every tap.
        if (!repository.getOrganisations().containsOrganisationId(organisation)) {
            repository.addOrganisation(organisation, false);
        }
        // The ticket screen is started with the level and the event's id written through
        // IntentBuilder, and apply() is called before the intent is passed to startActivity.
        Intent intent = new Intent(this.activity, TMTicketsActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.withLevel(this.level);
        builder.putString("organisation_id", organisation.getId());
        builder.apply();
        this.activity.startActivity(intent);
    }
}
