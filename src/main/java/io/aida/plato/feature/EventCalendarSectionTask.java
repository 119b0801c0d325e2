package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.RecordStore;
import io.aida.plato.models.EventAttendance;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Feedback;
import io.aida.plato.util.Refreshable;

/**
 * Refresh step for an EventCalendar feature. It reloads event RSVPs and event ratings for this
 * feature id and level.
 */
final class EventCalendarSectionTask implements Refreshable {
   final Context appContext;
   final Feature feature;
   final OrganisationLevel organisationLevel;

   @Override
   public final void refresh() {
      RecordStore<EventAttendance> eventAttendance =
              new EventRsvps(appContext,
                      feature.getId(),
                      organisationLevel);

      RecordStore<Feedback> eventFeedback =
              new EventRatings(appContext,
                      feature.getId(),
                      organisationLevel);
      // Both stores are constructed before either loads. Attendance always loads before feedback.
      eventAttendance.load();
      eventFeedback.load();
   }
   EventCalendarSectionTask(Context context, Feature feature, OrganisationLevel level) {
      appContext = context;
      this.feature = feature;
      organisationLevel = level;
   }

}
