/*
 * Turns a scheduled-presentation broadcast into a local notification. onReceive rebuilds the
 * agenda item and organisation level from JSON string extras, builds a back stack of the home
 * activity followed by the item's modal, and looks the presentation up in its repository to get
 * its title for the message. The notification id is the current time truncated to an Int; the same
 * id is passed to the modal as close_notification_id and used as the pending-intent request code.
 */
package io.aida.plato.activities.presentations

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
import io.aida.plato.models.AgendaItem
import io.aida.plato.repository.PresentationRepository
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonHelper
import java.util.Date

class SendPresentationScheduleReminder : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        val featureId = intent.getStringExtra("feature_id")

        val scheduledItemString = intent.getStringExtra("presentation_schedule")
        val scheduledItemJson = JsonHelper.parseJsonObject(scheduledItemString)
        val scheduledItem = AgendaItem(scheduledItemJson)

        // The level extra is required; if it is missing, the !! throws before any notification is
        // built.
        val levelJson = JsonHelper.parseJsonObject(intent.getStringExtra("level")!!)
        val level = OrganisationLevel.factory.fromJson(levelJson)
        val notificationId = Date().time.toInt()

        //Create the intent that’ll fire when the user taps the notification//

        val viewIntent = Intent(context, FeatureItemModalActivity::class.java)
        viewIntent.addCategory("Simple")

        IntentBuilder(viewIntent)
                .withLevel(level)
                .putString("feature_id", featureId)
                .putInt("close_notification_id", notificationId)
                .putString("item_id", scheduledItem.itemId)
                .apply()

        val homeActivityClass = AppConfig.AndroidVersion.resolveHomeActivity(context, level)
        val backIntent = Intent(context, homeActivityClass)
        // TaskStackBuilder puts this home intent beneath the modal, so pressing Back from the
        // modal returns to the home activity.
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        IntentBuilder(backIntent)
                .withLevel(level)
                .apply()

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent = TaskStackBuilder.create(context)
                .addNextIntent(backIntent)
                .addNextIntent(viewIntent)
                .getPendingIntent(notificationId,
                        PendingIntent.FLAG_ONE_SHOT)

        //find our presentation so we can build a notification message//
        val presentationRepositoryFactory = PresentationRepository(context, scheduledItem.featureId!!, level)
        // Presentation and slideshow are asserted non-null further down, so an item id missing
        // from the loaded repository throws instead of posting a notification.
        val presentation = presentationRepositoryFactory.load().findPresentation(scheduledItem.itemId)

        //build our notification//
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Seconds until the scheduled start, in whole seconds; with integer division by 60, 1,500
        // s gives 25 minutes, 119 s gives 1, and 2,400 s gives 30.
        val secondsDiff = (scheduledItem.scheduledDate.time - Date().time) / 1000

        //the countdown shown in the message is capped at 30 minutes//
        val minutes = if (secondsDiff < 1800) secondsDiff / 60 else 30
        val text = "${presentation!!.slideshow!!.title} starts in $minutes minutes."
        // Notifications are posted to the channel id made from the package name with the suffix
        // "_default".
        val builder = NotificationCompat.Builder(context, context.packageName + "_default")
        builder.setContentTitle("Workout Reminder")
        val bigText = NotificationCompat.BigTextStyle()
        bigText.bigText(text)
        builder.setStyle(bigText)
        builder.setContentText(text)
        builder.setSmallIcon(R.drawable.ic_stat_ic_notification)
        builder.setContentIntent(pendingIntent)
        //Dismiss the notification once it is tapped//
        val notification = builder.build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        //send it to the phone//
        notificationManager.notify(notificationId, notification)

    }
}
