/*
 * A background job appends the device's current location to today's attendance punch record while
 * the user is punched in but not yet punched out. doWork checks that the job's date is today and
 * loads today's PunchRecord. If location permission or location services are missing, it notifies
 * the user and logs a telemetry status instead. Otherwise it requests high-accuracy updates on a
 * dedicated HandlerThread and blocks on a CountDownLatch until either the location callback or
 * LocationTimeoutTask counts it down. The fields let the callback and the timeout reach the same
 * client, callback, latch and thread so either can end the wait.
 */
package io.aida.plato.background

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.provider.Settings

import androidx.core.app.NotificationCompat.Builder
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.WorkManager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.thoughtworks.live2018.R

import io.sentry.Sentry

import io.aida.plato.OrganisationLevel
import io.aida.plato.feature.AttendanceFeature
import io.aida.plato.feature.AttendanceTelemetryFeature
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.utils.DateUtil
import io.aida.plato.util.Refreshable
import io.aida.plato.util.SafeRunner
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonObjectBuilder
import io.aida.plato.models.DataItem
import io.aida.plato.models.PunchRecord

import io.nlopez.smartlocation.SmartLocation

import java.util.Date
import java.util.concurrent.CountDownLatch

class AttendanceWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * Assigned in doWork before updates are requested, then passed to removeLocationUpdates by
     * both the callback and LocationTimeoutTask, so it must be set before either can run.
     */
    private var locationCallback: LocationCallback? = null

    private var locationClient: FusedLocationProviderClient? = null

    private var locationRequest: LocationRequest?=null

    private var handlerThread : HandlerThread?=null

    /**
     * Holds a count of one, so whichever of the first recorded fix or the timeout counts down
     * first releases doWork; a later countDown at zero has no effect.
     */
    private var latch: CountDownLatch? = null

    private var looper: Looper? = null

    override fun doWork(): Result {

        // All values come from the job's input data; platform_id, domain_id, organisation_id and
        // feature_id are dereferenced with !!, so the worker throws if any of them is absent.
        val jobId = inputData.getString("job_id")

        val date = inputData.getString("date")

        val organisationId = inputData.getString("organisation_id")

        val platformId = inputData.getString("platform_id")

        val domainId = inputData.getString("domain_id")

        val featureId = inputData.getString("feature_id")

        val level = OrganisationLevel.factory.create(platformId!!,domainId!!,organisationId!!)

        val todayDate = DateUtil.toYearMonthDay(Date())

        // A job enqueued for another day cancels all work under its unique job_id and reports
        // success, so nothing is recorded against a different day's record. The comparison is
        // between the two strings DateUtil.toYearMonthDay returns.
        if(todayDate != date) {
            WorkManager.getInstance().cancelUniqueWork(jobId!!)
            return Result.success()
        }

        val feature = AttendanceFeature(applicationContext, featureId!!, level)

        // Today's record is looked up by the same date string; when no record exists or
        // punchOutTime is already set, the method falls through to success without requesting a
        // location.
        var punchRecord = feature.findById(DateUtil.toYearMonthDay(Date()))

        if ( punchRecord != null && punchRecord!!.punchOutTime == null) {

            // Work continues if either fine or coarse location is granted; only when both are
            // denied does it notify and log PERMISSIONS DENIED.
            if (ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    applicationContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            ) {

                showPermissionNotification(level)

                saveStatus(featureId,level,"PERMISSIONS DENIED")

                return Result.success()

            }

            val gpsInfo = SmartLocation.with(applicationContext).location().state()

            if(!gpsInfo.locationServicesEnabled()) {

                showGpsNotification(level)

                saveStatus(featureId,level,"GPS OFF")

                return Result.success()
            }

            // Updates are delivered on this thread's looper because the worker thread is about to
            // block on the latch and could not run the callback itself.
            val handlerThread = HandlerThread("Location Fetch Thread", Process.THREAD_PRIORITY_BACKGROUND)

            this.handlerThread = handlerThread

            handlerThread.start()

            val looper = handlerThread.looper

            this.looper = looper

            locationClient = LocationServices.getFusedLocationProviderClient(applicationContext)

            locationRequest = LocationRequest.create()

            locationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

            // Updates are requested every 20000 ms, but they are removed as soon as a non-null fix
            // has been recorded.
            locationRequest!!.setInterval(20000)

            locationCallback = object: LocationCallback() {

                override fun onLocationResult(locationResult: LocationResult?) {

                    if (locationResult == null) return

                    // Every non-null location in a batch is recorded and counts the latch down, so
                    // a batch holding two fixes triggers two saves.
                    for(location in locationResult!!.locations) {

                        if(location != null) {

                            SafeRunner.run(object : Refreshable {
                                override fun refresh() {
                                    ToastUtil.show(applicationContext, "Got Location")
                                }
                            })

                            recordLocation(location, punchRecord!!, feature)

                            latch!!.countDown()

                            locationClient?.removeLocationUpdates(locationCallback!!)
                        }
                    }
                }
            }

            // The latch is created before requestLocationUpdates so that a callback arriving at
            // once never finds it null.
            latch = CountDownLatch(1)

            locationClient!!.requestLocationUpdates(locationRequest, locationCallback!!, looper)

            val handler = Handler(looper)

            // Gives up waiting for a location fix after ten minutes
            handler.postDelayed(LocationTimeoutTask(featureId, level), 10 * 60 * 1000)

            try {

                // Blocks until a location arrives or the timeout fires
                latch!!.await()

                // On the fix path the thread is still alive here. quitSafely drops messages due in
                // the future, which discards the pending timeout so GPS TIMEOUT is not logged
                // after a successful fix. On the timeout path the task has already quit the
                // thread.
                if(handlerThread!=null && handlerThread!!.isAlive())
                    handlerThread!!.quitSafely()

            } catch(e : Exception) {

                // An interrupted or failed wait is reported to Sentry, and the job still returns
                // success.
                Sentry.capture(e)

            }

        }

        return Result.success()
    }

    /**
     * Builds a new record rather than changing the old one. It copies item_id, punch_in_time,
     * route_id and route_locations, and appends {time, lat, lng} to the existing location array.
     * time is the wall clock at recording, not the fix's own timestamp.
     */
    private fun recordLocation(location: Location, record :PunchRecord, feature:AttendanceFeature) {

        val locationObjectBuilder = JsonObjectBuilder()

        locationObjectBuilder.putLong("time", System.currentTimeMillis())

        locationObjectBuilder.putDouble("lat", location.getLatitude())

        locationObjectBuilder.putDouble("lng", location.getLongitude())

        val locationObject = locationObjectBuilder.json

        val locations = record.toLocationsJson()
        locations.addObject(locationObject)

        val newPunchRecordBuilder = JsonObjectBuilder()

        newPunchRecordBuilder.putString("item_id", record.itemId)

        newPunchRecordBuilder.putString("punch_in_time", record.punchInTime)

        newPunchRecordBuilder.putString("route_id", record.routeId)

        newPunchRecordBuilder.putArray("location", locations.array)

        newPunchRecordBuilder.putArray("route_locations", record.toRouteLocationsJson().array)

        val newPunchRecordObject = newPunchRecordBuilder.json

        feature.save(PunchRecord(newPunchRecordObject))
    }

    /**
     * Appends {time, data: status} to today's telemetry item, creating one keyed by today's date
     * if none exists, and saves it under the same item_id. For example, a second GPS OFF on the
     * same day leaves a data array of two entries.
     */
    private fun saveStatus(featureId: String, level: OrganisationLevel, status : String) {

        val statusFeature = AttendanceTelemetryFeature(applicationContext, featureId, level)

        val dateString = DateUtil.toYearMonthDay(Date())

        var todayTelemetryItem = statusFeature.findById(dateString)

        if(todayTelemetryItem == null) {

            val newJsonObjectBuilder = JsonObjectBuilder()

            newJsonObjectBuilder.putString("item_id", DateUtil.toYearMonthDay(Date()))

            val newJsonObject = newJsonObjectBuilder.json

            todayTelemetryItem = DataItem(newJsonObject)

        }

        val punchRecordStatusObjectBuilder = JsonObjectBuilder()
        punchRecordStatusObjectBuilder.putLong("time", System.currentTimeMillis())
        punchRecordStatusObjectBuilder.putString("data", status)
        val punchRecordStatusObject = punchRecordStatusObjectBuilder.json

        val punchRecordStatusArray = todayTelemetryItem!!.toJson()
        punchRecordStatusArray.addObject(punchRecordStatusObject)

        val newDataItemBuilder = JsonObjectBuilder()
        newDataItemBuilder.putString("item_id", todayTelemetryItem!!.itemId)
        newDataItemBuilder.putArray("data", punchRecordStatusArray.getArray())
        val newDataItemObject = newDataItemBuilder.json

        statusFeature.save(DataItem(newDataItemObject))

    }

    /**
     * The notification's tap opens the system location settings. Its id is the current time in
     * milliseconds truncated to Int, so each call posts a separate notification rather than
     * replacing the previous one.
     */
    private fun showGpsNotification(level: OrganisationLevel) {

        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

        val pendingIntent = TaskStackBuilder.create(applicationContext)
            .addNextIntent(intent)
            .getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT)

        val manager = applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = applicationContext.packageName + "_default"

        val builder = Builder(applicationContext, channelId)

        builder.setContentTitle("Turn On GPS")

        val localizedStrings = LocalizedStrings(applicationContext, level)

        val message = localizedStrings.getString("global.message.enable_gps")

        builder.setContentText(message)

        builder.setSmallIcon(R.drawable.ic_stat_ic_notification)

        builder.setContentIntent(pendingIntent)

        val notification = builder.build()

        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        manager.notify(Date().time.toInt(), notification)
    }

    /**
     * The tap opens this package's app-details settings screen, where the location permission can
     * be granted. It is posted on the same channel and with the same id scheme as the GPS
     * notification.
     */
    private fun showPermissionNotification(level: OrganisationLevel) {

        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", applicationContext.packageName, null)
        intent.setData(uri)

        val pendingIntent = TaskStackBuilder.create(applicationContext)
            .addNextIntent(intent)
            .getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT)

        val manager = applicationContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId = applicationContext.packageName + "_default"

        val builder = Builder(applicationContext, channelId)

        builder.setContentTitle("Need permission to access location")

        val localizedStrings = LocalizedStrings(applicationContext, level)

        val message = localizedStrings.getString("global.message.give_location_permission")

        builder.setContentText(message)

        builder.setSmallIcon(R.drawable.ic_stat_ic_notification)

        builder.setContentIntent(pendingIntent)

        val notification = builder.build()

        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        manager.notify(Date().time.toInt(), notification)
    }

    /**
     * Posted with a delay on the HandlerThread's looper, so it runs only if the thread has not
     * been quit first. It stops updates, releases doWork, quits the thread and logs GPS TIMEOUT.
     * Because countDown comes before saveStatus, doWork can return while the status is still being
     * written on this thread.
     */
    private inner class LocationTimeoutTask(private val featureId: String, private val level: OrganisationLevel)
        : Runnable {
        override fun run() {

            SafeRunner.run(object : Refreshable {

                override fun refresh() {

                    locationClient?.removeLocationUpdates(locationCallback!!)

                    latch!!.countDown()

                    handlerThread!!.quitSafely()

                    saveStatus(featureId,level,"GPS TIMEOUT")
                }
            })
        }
    }

    companion object
}
