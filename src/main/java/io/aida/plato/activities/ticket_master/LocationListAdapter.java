/*
 * Lists an event's check-in locations as cards and ticks the chosen one. The chosen location id
 * lives in PreferenceStore under a level built from the event's platform, domain and id. Each bind
 * reads it to show or hide the tick, and a tap writes the tapped location's id there and closes
 * the activity. Holders get their styling and tinted tick icon once, when created.
 */
package io.aida.plato.activities.ticket_master;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.App;
import io.aida.plato.models.LocationItem;
import io.aida.plato.models.LocationItemList;
import io.aida.plato.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

// The check-in locations of an event; the current one is ticked. Tapping one makes it the check-in location.
final class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationViewHolder> {
    private final TMSelectLocationActivity activity;
    private final App organisation;
    private final LocationItemList locations;
    private final OrganisationLevel locationLevel;
    private final LayoutInflater inflater;
    private final ThemeStyler styler;

    final class LocationViewHolder extends BaseViewHolder {
        /**
         * Set on each bind, so the click listener made once in the constructor stores the location
         * the holder currently shows. A tap before the first bind does nothing.
         */
        private LocationItem location;
        private final View card;
        private final TextView title;
        private final ImageView icon;

        LocationViewHolder(View view) {
            super(view);
            this.card = view.findViewById(R.id.card);
            this.title = (TextView) view.findViewById(R.id.title);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            LocationListAdapter.this.styler.applyCardStyle(this.card, Arrays.asList(this.title), new ArrayList<TextView>());
            // The tick bitmap is tinted with the theme's accent color once per holder, and binding
            // only switches its visibility.
            this.icon.setImageBitmap(ImageUtils.getTintedBitmap(LocationListAdapter.this.activity, R.drawable.checked_black, LocationListAdapter.this.styler.getAccentColor()));
            this.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (LocationViewHolder.this.location != null) {
                        PreferenceStore.instance.setTmLocation(LocationListAdapter.this.activity, LocationListAdapter.this.locationLevel, LocationViewHolder.this.location.getId());
                        LocationListAdapter.this.activity.finish();
                    }
                }
            });
        }
    }

    LocationListAdapter(TMSelectLocationActivity activity, App organisation, LocationItemList locations) {
        this.activity = activity;
        this.organisation = organisation;
        this.locations = locations;
        // This level scopes the stored location to this one event, so each event keeps its own
        // chosen check-in location.
        this.locationLevel = OrganisationLevel.factory.create(organisation.getPlatformId(), organisation.getDomainId(), organisation.getId());
        this.inflater = LayoutInflater.from(activity);
        // Styling follows the ticket-master component level, not the event's level.
        this.styler = new ThemeStyler(activity, TicketMasterBaseActivity.getComponent(activity));
    }

    @Override
    public int getItemCount() {
        return this.locations.size();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(this.inflater.inflate(R.layout.tm_location_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        LocationItem location = (LocationItem) this.locations.get(position);
        holder.location = location;
        holder.title.setText(location.getTitle());
        // The stored id is read on every bind, so the tick follows the latest stored value.
        // Objects.equals also copes with no stored id: a null id ticks no row whose id is set.
        String selectedId = PreferenceStore.instance.getTmLocation(this.activity, this.locationLevel);
        // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not a
        // row is ticked.
        holder.icon.setVisibility(Objects.equals(selectedId, location.getId()) ? View.VISIBLE : View.INVISIBLE);
    }
}
