/*
 * Reads the organisation level from the intent's "level" JSON extra, then uses the other extras to
 * clear notifications and record a push open, and builds the theme styler and localised strings
 * from that level. The level, themer and localiser are lateinit, so subclasses can use them only
 * after super.onCreate has returned. The activity is subscribed to the default EventBus from
 * onStart until onStop.
 */
package io.aida.plato.base

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.service.notification.StatusBarNotification
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.PreferenceStore
import io.aida.plato.components.fragments.DummyFragment
import io.aida.plato.feature.AnalyticsService
import io.aida.plato.models.Tracking
import io.aida.plato.util.json.JsonHelper
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter

abstract class BaseActivity : AppCompatActivity() {
    protected lateinit var themer: ThemeStyler
    protected lateinit var level: OrganisationLevel
    protected lateinit var localiser: LocalizedStrings
    protected var extras: Bundle? = null

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        extras = intent.extras
        // Both non-null assertions mean the intent must carry extras with a "level" string;
        // without them creation throws.
        val levelJson = extras!!.getString("level")!!
        level = OrganisationLevel.factory.fromJson(JsonHelper.parseJsonObject(levelJson))

        // -1 marks "no id": an extra of 42 cancels notification 42, and a missing extra cancels
        // nothing.
        val closeNotificationId = extras!!.getInt("close_notification_id", -1)
        if (closeNotificationId != -1) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(closeNotificationId)
        }

        // If user clicked on a push notification then track this
        val trackPush = extras!!.getBoolean("track_push", false)
        val notificationId = extras!!.getString("notification_id", null)
        // Tracking happens only when "track_push" is true and a "notification_id" string is
        // present.
        if (trackPush && notificationId != null) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val analyticsService = AnalyticsService(this, level)
            analyticsService.track(
                    Tracking.create(
                            "Notification", PreferenceStore.getAttendeeIdentity(this, level),
                            null, notificationId)
            )
            // Reading the active notifications from NotificationManager needs API 23 or later, so
            // older devices skip the group cleanup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Check if this is only notification in the group, if so cancel group
                val activeNotifications = ArrayList<StatusBarNotification>()
                for (sbn in manager.activeNotifications) {
                    if (level.organisationKey == sbn.notification.group) {
                        activeNotifications.add(sbn)
                    }
                }
                // With exactly one active notification in the organisation's group, the
                // notification whose id is organisationKey.hashCode() is cancelled; with none or
                // two or more, nothing is.
                if (activeNotifications.size == 1) {
                    manager.cancel(level.organisationKey.hashCode())
                }
            }
        }

        // Built before the status bar block, which reads its highlightColor.
        themer = ThemeStyler(this, level)

        if (AppConfig.AndroidVersion.sdkInt >= 21) {
            // The status bar colour takes effect only with system bar backgrounds drawn and
            // translucent status cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.highlightColor
        }

        localiser = LocalizedStrings(this, level)
    }


    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so events reach this activity only while it is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Gives the class a public onEvent method, which greenrobot EventBus requires before register
     * accepts the subscriber.
     */
    fun onEvent(f: DummyFragment) {
    }


    /**
     * Callers set the returned adapter on the RecyclerView; it forwards to the given adapter and
     * adds a scale-in animation to items.
     */
    fun wrapAdapter(adapter: RecyclerView.Adapter<*>): ScaleInAnimationAdapter {
        val wrappedComponentAdapter = ScaleInAnimationAdapter(adapter)
        return wrappedComponentAdapter
    }
}
