/*
 * Turns a session reminder broadcast into a notification that opens that session. The session,
 * organisation level and feature id come from the intent's extras as JSON strings and text.
 * Tapping it opens a task stack of the level's home activity with the session's modal activity on
 * top, so going back from the session returns to home.
 */
package io.aida.plato.activities.agenda

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.models.Session2
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonHelper
import java.util.Date

class SendSessionReminder : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // Both "session" and "level" extras must hold JSON that these models can parse.
        val session = Session2(JsonHelper.parseJsonObject(intent.getStringExtra("session")))
        val level = OrganisationLevel.factory.fromJson(JsonHelper.parseJsonObject(intent.getStringExtra("level")))
        val featureId = intent.getStringExtra("feature_id")
        val intentNotification = Intent(context, FeatureItemModalActivity::class.java)
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        IntentBuilder(intentNotification)
                .withLevel(level)
                .putString("feature_id", featureId)
                .putString("item_id", session.itemId).apply()
        val homeActivityName = AppConfig.AndroidVersion.resolveHomeActivity(context, level)
        val intentParent = Intent(context, homeActivityName)
        intentParent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        IntentBuilder(intentParent).withLevel(level)
                .apply()
        val resultPendingIntent: PendingIntent = TaskStackBuilder.create(context)
            .addNextIntent(intentParent)
            .addNextIntent(intentNotification)
            .getPendingIntent(session.itemId.hashCode(), PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val strings = LocalizedStrings(context, level)
        val title = session.title + " " + strings.getString("session.message.rsvp_start")
        var message = title
        // With a location the text reads title, the with-location phrase, then the location's
        // title; otherwise it repeats the title line.
        if ((session.location != null)) {
            message = session.title + " " + strings.getString("session.message.rsvp_start_with_location") + " " + session.location.title
        }
        val channelId = context.packageName + "_default"

        val builder = NotificationCompat.Builder(context, channelId)
                .setContentTitle(session.title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentIntent(resultPendingIntent)

        val notification = builder.build()
        // Auto-cancel removes the notification once it is tapped.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        // The id is the current time in milliseconds narrowed to Int, so it does not depend on the
        // session.
        notificationManager.notify(Date().time.toInt(), notification)
    }
}
