package io.aida.plato.components.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Date;

/**
 * Schedules a reminder: at the given time the given BroadcastReceiver gets an intent with the given extras.
 * A reminder is known by its type and item id, so scheduling it again replaces it and cancel takes it away.
 */
public final class ReminderScheduler {
    private final Context context;

    public ReminderScheduler(Context context) {
        this.context = context;
    }

    public void schedule(Date date, String type, String itemId, Class<?> receiver, Bundle extras) {
        Intent intent = reminderIntent(type, itemId, receiver);
        intent.putExtras(extras);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager().set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
    }

    public void cancel(String type, String itemId, Class<?> receiver) {
        Intent intent = reminderIntent(type, itemId, receiver);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            alarmManager().cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private Intent reminderIntent(String type, String itemId, Class<?> receiver) {
        Intent intent = new Intent(context, receiver);
        intent.setData(Uri.parse("reminder://" + Uri.encode(type) + "/" + Uri.encode(itemId)));
        return intent;
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
