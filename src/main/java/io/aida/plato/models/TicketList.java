package io.aida.plato.models;

import java.util.ArrayList;

// The tickets of an organisation
public class TicketList extends ArrayList<Ticket> {

    /**
     * Starts empty; callers add the tickets.
     */
    public TicketList() {
    }
}
