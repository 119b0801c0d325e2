/*
 * Gathers every schedule entry the signed-in user has committed to across the organisation level's
 * features, sorts them and hands them to a callback off the calling thread. load starts an
 * AsyncJob whose background step calls collectItems through collectItemsOf, and ResultForwarder
 * passes the result to the callback. collectItems walks the flattened feature list once and, by
 * feature type, joins stored responses with loaded content. Accepted RSVPs are matched to agenda
 * sessions, attending entries to calendar events, and schedule entries to presentations. With no
 * current user the list is empty.
 */
package io.aida.plato.feature;

import com.arasthel.asyncjob.AsyncJob;
import android.content.Context;


import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.presentations.PresentationOptions;
import io.aida.plato.content.base.RecordStore;
import io.aida.plato.models.AgendaItem;
import io.aida.plato.models.BaseList;
import io.aida.plato.models.CalendarIndex;
import io.aida.plato.models.Event2;
import io.aida.plato.models.EventAttendance;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Presentation;
import io.aida.plato.models.PresentationList;
import io.aida.plato.models.Session;
import io.aida.plato.models.Session2;
import io.aida.plato.models.SessionList;
import io.aida.plato.models.SessionStatus;
import io.aida.plato.repository.EventCalendarRepository;
import io.aida.plato.repository.PresentationRepository;
import io.aida.plato.repository.SessionRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class ScheduleItemsLoader {

	private final Context context;
	private final OrganisationLevel level;
	/**
	 * Consulted only to tell whether a user is signed in.
	 */
	private final UserAuthService itemStore;

	// Collects the agenda sessions, event attendances and presentation schedules the user signed up for
	private final BaseList<Session> collectItems() {
		BaseList<Session> result;
		// Without a signed-in user no feature is read and an empty list is returned.
		if (this.itemStore.getCurrentUser() != null) {
			ArrayList<Feature> agendaItems = this.level.createHandler(this.context).getContent().getFeatures().flatten();
			BaseList<Session> allItems = new BaseList<>();

			Iterator agendaItemIter = agendaItems.iterator();
			while (agendaItemIter.hasNext()) {
				Feature feature = (Feature) agendaItemIter.next();
				// Each feature matches at most one of the three type checks below; features of any
				// other type add nothing.
				if (Intrinsics.areEqual((Object) feature.getType(), (Object) "Agenda")) {
					RecordStore<SessionStatus> statuses = new RsvpFeature(this.context, feature.getId(), this.level);
					SessionList sessions = (new SessionRepository(this.context, feature.getId(), this.level)).load();

					Iterator sessionStatusIter = statuses.getItems().iterator();
					while (sessionStatusIter.hasNext()) {
						SessionStatus status = (SessionStatus) sessionStatusIter.next();
						// Only yes responses count, and a response whose session is missing from
						// the loaded list is skipped.
						boolean statusYes = status.isStatusYes();
						if (statusYes) {
							Session2 session = sessions.findByItemId(status.getItemId());
							if (session != null) {
								// The session is tagged with the id of the agenda feature it came
								// from.
								session.setFeatureId(feature.getId());
								allItems.add(session);
							}
						}
					}
				}

				if (Intrinsics.areEqual((Object) feature.getType(), (Object) "EventCalendar")) {
					RecordStore eventAttendances = new EventRsvps(this.context, feature.getId(), this.level);
					CalendarIndex eventTimes = (new EventCalendarRepository(this.context, feature.getId(), this.level)).load();
					Iterator iterator = eventAttendances.getItems().iterator();

					while (iterator.hasNext()) {
						EventAttendance status = (EventAttendance) iterator.next();
						boolean attending = status.isAttending();
						if (attending) {
							Event2 event = eventTimes.findEvent(status.getItemId());
							// An event missing from the loaded calendar falls back to the copy
							// held on the attendance record; if both are null, the entry is
							// skipped.
							if (event == null) {
								event = status.getEvent();
							}
							if (event != null) {
								event.setFeatureSelectionId(feature.getId());
								allItems.add(event);
							}
						}
					}
				}

				if (Intrinsics.areEqual((Object) feature.getType(), (Object) "Presentations")) {
					PresentationOptions options = new PresentationOptions(feature.getConfig());
					// Presentation features contribute only when their config enables the
					// schedule.
					if (options.showsSchedule()) {
						RecordStore scheduleItems = new PresentationScheduleFeature(this.context, feature.getId(), this.level);
						PresentationList presentations = (new PresentationRepository(this.context, feature.getId(), this.level)).load();
						Iterator iterator = scheduleItems.getItems().iterator();

						while (iterator.hasNext()) {
							AgendaItem item = (AgendaItem) iterator.next();
							// Schedule entries whose presentation is not found are dropped; kept
							// ones get that Presentation attached.
							Presentation presentation = presentations.findPresentation(item.getItemId());
							if (presentation != null) {
								allItems.add(item);
								item.setPresentation(presentation);
							}
						}
					}
				}
			}

			// Sessions, events and agenda items are sorted together by their natural ordering.
			Collections.sort(allItems);
			result = allItems;
		} else {
			result = new BaseList<>();
		}

		return result;
	}

	public final void load(ResultCallback<BaseList<Session>> callback) {
		Intrinsics.checkParameterIsNotNull(callback, "callback");
		AsyncJob.AsyncJobBuilder loader = new AsyncJob.AsyncJobBuilder<>();
		loader.doInBackground(new AsyncJob.AsyncAction<BaseList<Session>>() {
			@Override
			public final BaseList<Session> doAsync() {
				// The anonymous class reaches the private collectItems through the static
				// collectItemsOf bridge.
				return collectItemsOf(ScheduleItemsLoader.this);
			}
		});

		// The collected list reaches the caller's callback through ResultForwarder once the
		// background step finishes.
		loader.doWhenFinished(new ResultForwarder(callback));
		loader.create().start();
	}

	public ScheduleItemsLoader(Context context, OrganisationLevel level) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(level, "level");

		this.context = context;
		this.level = level;
		// The auth service is built once per loader and reused on every load.
		this.itemStore = new UserAuthService(this.context, this.level);
	}

	public static final BaseList collectItemsOf(ScheduleItemsLoader $this) {
		return $this.collectItems();
	}
}
