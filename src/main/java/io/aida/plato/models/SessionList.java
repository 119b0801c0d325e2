/*
 * Keeps Session2 objects parsed from JSON, sorted by their natural order, and answers questions
 * about them: lookup by item id, the tracks in use, the distinct start days, and filtering by
 * tracks. Filtering returns a new SessionList and leaves this one unchanged.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Collections;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.functional.CollectionOps;
import io.aida.plato.functional.Predicate;
import io.aida.plato.util.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class SessionList extends BaseList<Session2> {

    public SessionList(@NotNull Collection<Session2> collection) {
        super(collection);
    }

    @NotNull
    @Override
    public SessionList filterByTracks(@NotNull final Attendance tracks) {
        // A session is kept when some given track is found in its tracks by contains. An empty
        // tracks argument keeps nothing, because the loop never runs and the test returns false.
        Collection sessions = CollectionOps.filter(this, new Predicate<Session2>() {
            @Override
            public boolean test(Session2 input) {

                for (ColoredTitle track : tracks) {

                    if (input.getTracks().contains(track))
                        return true;

                }

                return false;
            }
        });

        return new SessionList(sessions);
    }


    public SessionList(@NotNull JSONArray jsonArray) {
        int length = jsonArray.length();

        for (int i = 0; i < length; ++i) {
            JSONObject object = JsonHelper.INSTANCE.getJsonObjectAt(jsonArray, i);
            if (object == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            this.add(new Session2(object));
        }

        // Sorts once, after all sessions are added, using Session2's own comparison.
        Collections.sort(this);
    }

    @Nullable
    public final Session2 findByItemId(@NotNull String itemId) {
        // Linear search that returns the first session whose item id equals the argument, or null
        // when none matches.
        Iterator iterator = this.iterator();

        Session2 session2;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            session2 = (Session2) iterator.next();
        } while (!Intrinsics.areEqual(session2.getItemId(), itemId));

        return session2;
    }

    @NotNull
    public final Attendance collectTracks() {
        // Gathers each non-null track once, in the order it is first met across sessions.
        // Duplicates are found with contains, so equality follows ColoredTitle's equals.
        Attendance tracks = new Attendance();
        Iterator sessionIterator = this.iterator();

        while (sessionIterator.hasNext()) {
            Session2 session2 = (Session2) sessionIterator.next();
            Iterator trackIterator = session2.getTracks().iterator();

            while (trackIterator.hasNext()) {
                ColoredTitle track = (ColoredTitle) trackIterator.next();
                if (track != null && !tracks.contains(track)) {
                    tracks.add(track);
                }
            }
        }

        return tracks;
    }

    public SessionList() {
    }

    // The days the sessions take place on, in order (the agenda shows a tab for each)
    public final ArrayList<Date> getItems() {
        // Duplicates are dropped by equals and the rest are sorted ascending. For start days D2,
        // D1, D2, this yields [D1, D2].
        ArrayList<Date> days = new ArrayList<>();
        for (Session2 session : this) {
            Date day = session.getStartDay();
            if (!days.contains(day)) {
                days.add(day);
            }
        }
        Collections.sort(days);
        return days;
    }


}
