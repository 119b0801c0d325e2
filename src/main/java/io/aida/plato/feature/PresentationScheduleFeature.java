/*
 * Stores a user's presentation schedule entries as AgendaItem records and keeps a local reminder
 * in step with each one. scheduleReminder first saves the item through IdentifiedFeature and
 * cancels any reminder already set for that item id. It then schedules a new reminder whose extras
 * carry the level, the feature id and the item for SendPresentationScheduleReminder.
 */
package io.aida.plato.feature;

import android.content.Context;
import android.os.Bundle;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.activities.presentations.SendPresentationScheduleReminder;
import io.aida.plato.components.reminders.ReminderScheduler;
import io.aida.plato.content.base.IdentifiedFeature;
import io.aida.plato.models.ActivityItem;
import io.aida.plato.models.AgendaItem;
import io.aida.plato.repository.PresentationSchedulesRepository;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationScheduleFeature extends IdentifiedFeature<AgendaItem> {
	@Override
	public String getItemUrl(String itemId) {
		Intrinsics.checkParameterIsNotNull(itemId, "itemId");
		return this.getLevel().buildJsonUrl(this.getFeatureId(), String
		.format("/presentations/%s/schedule", new Object[]{itemId}));
	}

	// Replaces any pending reminder with one 30 minutes before the scheduled time
	public void scheduleReminder(AgendaItem item) {
		Intrinsics.checkParameterIsNotNull(item, "item");
		// The item is saved before any reminder work, so it is stored even if scheduling fails
		// afterwards.
		super.save(item);
		ReminderScheduler scheduler = new ReminderScheduler(this.getContext());
		// Cancelling by reminder type, item id and receiver class first keeps at most one reminder
		// per item when the same item is scheduled again.
		scheduler.cancel(ActivityItem.Companion.getReminderType(), item.getItemId(), SendPresentationScheduleReminder.class);
		Bundle extras = new Bundle();
		// The level travels as its JSON text and the item as its toString text, so both fit in
		// string extras.
		extras.putString("level", this.getLevel().toJson());
		extras.putString("feature_id", this.getFeatureId());
		extras.putString("presentation_schedule", item.toString());
		long scheduleDate = item.getScheduledDate().getTime();
		// 1800000 ms is 30 minutes: an item scheduled at 10:00 gets a reminder at 09:30.
		long reminderDate = scheduleDate - (long)1800000;
		scheduler.schedule(new Date(reminderDate), ActivityItem.Companion.getReminderType(), item.getItemId(), SendPresentationScheduleReminder.class, extras);
	}

	public PresentationScheduleFeature(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new PresentationSchedulesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(featureId, "featureId");
		Intrinsics.checkParameterIsNotNull(level, "level");
	}
}
