/*
 * Shows a set of tickets in a RecyclerView. The full TicketList is never changed: filter copies
 * the matching tickets into visibleTickets, and all adapter positions index that copy. Check-in
 * logs are grouped by ticket id once, in the constructor, so each bind and each tap looks up one
 * ticket's logs in that map instead of scanning every log. A tap on a card passes the bound
 * ticket, its logs as JSON, the organisation id and the location id to TMTicketActivity.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.App;
import io.aida.plato.models.LogList;
import io.aida.plato.models.Ticket;
import io.aida.plato.models.TicketList;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonArrayBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// An event's tickets with how many of each party checked in; filter(query) narrows them by name or code.
// Tapping a ticket opens it for check-in.
final class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.TicketViewHolder> {
    private final TMTicketsActivity activity;
    private final OrganisationLevel level;
    private final TicketList tickets;
    /**
     * Built once from the logs given to the constructor, keyed by ticket id. A ticket with no logs
     * has no entry, so lookups for it return null.
     */
    private final HashMap<String, LogList> logsByTicket;
    private final App organisation;
    private final String locationId;
    /**
     * The tickets shown right now. getItemCount and onBindViewHolder read positions from this
     * list, not from tickets.
     */
    private final List<Ticket> visibleTickets = new ArrayList<>();
    private final LayoutInflater inflater;
    private final ThemeStyler styler;

    final class TicketViewHolder extends BaseViewHolder {
        /**
         * Set on each bind, so the click listener opens the ticket this recycled view shows at
         * that moment. It is null until the first bind, and a tap before then does nothing.
         */
        private Ticket ticket;
        private final View card;
        private final TextView name;
        private final TextView ticketType;
        private final TextView checkedIn;
        private final TextView registered;

        TicketViewHolder(View view) {
            super(view);
            this.card = view.findViewById(R.id.card);
            this.name = (TextView) view.findViewById(R.id.name);
            this.ticketType = (TextView) view.findViewById(R.id.ticket_type);
            this.checkedIn = (TextView) view.findViewById(R.id.checked_in_count);
            this.registered = (TextView) view.findViewById(R.id.registered_count);
            // Styling runs once per view holder rather than on every bind.
            TicketsAdapter.this.styler.applyCardStyle(this.card, Arrays.asList(this.ticketType, this.registered), Arrays.asList(this.name, this.checkedIn));
            this.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (TicketViewHolder.this.ticket != null) {
                        TicketsAdapter.this.openTicket(TicketViewHolder.this.ticket);
                    }
                }
            });
        }
    }

    TicketsAdapter(TMTicketsActivity activity, OrganisationLevel level, TicketList tickets, LogList ticketLogs, App organisation, String locationId) {
        this.activity = activity;
        this.level = level;
        this.tickets = tickets;
        this.logsByTicket = ticketLogs.groupByTicket();
        this.organisation = organisation;
        this.locationId = locationId;
        this.inflater = LayoutInflater.from(activity);
        this.styler = new ThemeStyler(activity, level);
        // Fills visibleTickets with every ticket, so the list is not empty before the first
        // search.
        this.filter("");
    }

    public final void filter(String query) {
        // The list is rebuilt from the full ticket set on each call. A new query therefore
        // replaces the last one instead of narrowing an already filtered list, and an empty query
        // brings every ticket back.
        this.visibleTickets.clear();
        for (Object item : this.tickets) {
            Ticket ticket = (Ticket) item;
            if (query.isEmpty() || ticket.matchesQuery(query)) {
                this.visibleTickets.add(ticket);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.visibleTickets.size();
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TicketViewHolder(this.inflater.inflate(R.layout.tm_ticket_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        Ticket ticket = this.visibleTickets.get(position);
        // Null for a ticket that has no logs, in which case the count shows 0. Otherwise the count
        // is the logs' sumAll.
        LogList logs = this.logsByTicket.get(ticket.getId());
        holder.ticket = ticket;
        holder.name.setText(ticket.getFullName());
        holder.ticketType.setText(ticket.getTicketType().getName());
        holder.checkedIn.setText(String.valueOf(logs != null ? logs.sumAll() : 0));
        holder.registered.setText(ticket.getPartySize());
    }

    private void openTicket(Ticket ticket) {
        LogList logs = this.logsByTicket.get(ticket.getId());
        Intent intent = new Intent(this.activity, TMTicketActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.withLevel(this.level);
        builder.putString("organisation_id", this.organisation.getId());
        builder.putString("tm_ticket", ticket.toString());
        // A ticket without logs gets an empty JSON array here, so the extra is never missing.
        builder.putString("tm_ticket_logs", logs != null ? logs.toString() : new JsonArrayBuilder().build().toString());
        builder.putString("location_id", this.locationId);
        builder.apply();
        this.activity.startActivity(intent);
    }
}
