/*
 * Shows one card per location of an event with its check-in counts. The constructor groups the
 * ticket logs and the pending logs by location id once, so each bind needs only two map lookups.
 * The counts are a snapshot of the logs given, and new logs need a new adapter. Cards are styled
 * once per holder.
 */
package io.aida.plato.activities.ticket_master;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.App;
import io.aida.plato.models.LocationItem;
import io.aida.plato.models.LocationList4;
import io.aida.plato.models.LogList;

import java.util.Arrays;
import java.util.HashMap;

// Check-ins per location of an event: adults and kids checked in, and how many check-ins still wait to be synced.
final class TicketAnalyticsAdapter extends RecyclerView.Adapter<TicketAnalyticsAdapter.LocationStatsViewHolder> {
    private final TMAnalyticsActivity activity;
    private final LocationList4 locations;
    private final HashMap<String, LogList> logsByLocation;
    private final HashMap<String, LogList> pendingByLocation;
    private final LayoutInflater inflater;
    private final ThemeStyler styler;

    final class LocationStatsViewHolder extends BaseViewHolder {
        private final View card;
        private final TextView title;
        private final TextView adults;
        private final TextView kids;
        private final TextView pending;

        LocationStatsViewHolder(View view) {
            super(view);
            this.card = view.findViewById(R.id.card);
            this.title = (TextView) view.findViewById(R.id.title);
            this.adults = (TextView) view.findViewById(R.id.adults_status);
            this.kids = (TextView) view.findViewById(R.id.kids_status);
            this.pending = (TextView) view.findViewById(R.id.status);
            TicketAnalyticsAdapter.this.styler.applyCardStyle(this.card, Arrays.asList(this.adults, this.kids, this.pending), Arrays.asList(this.title));
        }
    }

    TicketAnalyticsAdapter(TMAnalyticsActivity activity, App organisation, LocationList4 locations, LogList ticketLogs, LogList pendingLogs) {
        this.activity = activity;
        this.locations = locations;
        // Grouping here rather than in onBindViewHolder avoids scanning every log for every row.
        this.logsByLocation = ticketLogs.groupByLocation();
        this.pendingByLocation = pendingLogs.groupByLocation();
        this.inflater = LayoutInflater.from(activity);
        this.styler = new ThemeStyler(activity, TicketMasterBaseActivity.getComponent(activity));
    }

    @Override
    public int getItemCount() {
        return this.locations.size();
    }

    @Override
    public LocationStatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationStatsViewHolder(this.inflater.inflate(R.layout.tm_analytics_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationStatsViewHolder holder, int position) {
        LocationItem location = this.locations.get(position);
        // A location with no logs has no entry in either map, so each count falls back to 0. For
        // example, a location with check-ins but nothing pending shows "Not synced: 0".
        LogList logs = this.logsByLocation.get(location.getId());
        LogList pending = this.pendingByLocation.get(location.getId());
        // sumDuration adds up the adults of the logs, sumPoints the kids
        int adults = logs != null ? logs.sumDuration() : 0;
        int kids = logs != null ? logs.sumPoints() : 0;
        // The unsynced figure counts pending log entries, not people: two pending entries of three
        // adults each show 2.
        int unsynced = pending != null ? pending.size() : 0;
        holder.title.setText(location.getTitle());
        holder.adults.setText("Adults: " + adults);
        holder.kids.setText("Kids: " + kids);
        holder.pending.setText("Not synced: " + unsynced);
    }
}
