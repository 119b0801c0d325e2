/*
 * Shows one GPS check-in task and enables the check-in button only while the device is within the
 * task's check-in radius. onCreate parses the task and challenge from JSON intent extras, builds
 * the repository and location listener, disables the button and styles the views. Location
 * permission is requested about one second after creation and again on every restart. Once fine
 * and coarse permission are both held and GPS is on, location updates and the last known fix feed
 * updateDistance, which toggles the button and shows the distance rounded to two decimals. onStop
 * removes the listener, and tapping check-in saves a completed ChallengeAnswer and closes the
 * screen.
 */
package io.aida.plato.activities.challenges.gpscheckin

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.InsetDrawable
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.thoughtworks.live2018.R
import io.aida.plato.activities.navigation.NavigationActivity2
import io.aida.plato.components.geo.GeoUtils
import io.aida.plato.feature.ChallengeTaskRepository
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeAnswer
import io.aida.plato.models.ChallengeTask
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.json.JsonHelper
import io.aida.plato.util.json.JsonObjectBuilder
import android.widget.Button
import de.hdodenhof.circleimageview.CircleImageView
import java.math.BigDecimal
import java.util.Arrays
import java.util.Date

class ChallengeTaskGpsCheckinModalActivity : NavigationActivity2() {

    /**
     * Dexter asks only for fine location, but the checks below also require coarse location before
     * LocationManager is used. Because only the granted callback is overridden, a denial leaves
     * the button disabled and shows nothing.
     */
    private fun requestLocationPermission() {
        Dexter.withActivity(this@ChallengeTaskGpsCheckinModalActivity)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(object : BasePermissionListener() {

                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        if(ContextCompat.checkSelfPermission(this@ChallengeTaskGpsCheckinModalActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this@ChallengeTaskGpsCheckinModalActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                // Delivers a fix at most every 1000 ms and only after at least 1
                                // metre of movement; each fix reaches updateDistance through
                                // locationListener.
                                locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, locationListener);

                                // The last known fix gives a distance right away, before the first
                                // update arrives; when it is null, the button stays disabled until
                                // an update comes in.
                                val currentLocation = locationManager!!.getLastKnownLocation(locationManager!!.getBestProvider(Criteria(), false))
                                if(currentLocation != null) {
                                    this@ChallengeTaskGpsCheckinModalActivity.updateDistance(currentLocation.latitude, currentLocation.longitude)
                                }
                            } else {
                                showEnableGpsDialog()
                            }
                        }
                    }
                }).check()
    }

    private fun showEnableGpsDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(this@ChallengeTaskGpsCheckinModalActivity.localiser.getString("global.message.enable_gps"))
        // The dialog cannot be dismissed without a choice. OK opens the system location settings,
        // and onRestart asks for permission again when the user returns, which picks up GPS if it
        // was just turned on.
        builder.setCancelable(false)
        builder.setPositiveButton(this@ChallengeTaskGpsCheckinModalActivity.localiser.getString("global.labels.ok"), DialogInterface.OnClickListener{ dialog, which ->
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            this@ChallengeTaskGpsCheckinModalActivity.startActivity(intent)
        })
        builder.setNegativeButton(this@ChallengeTaskGpsCheckinModalActivity.localiser.getString("global.labels.cancel"), CancelClickListener)
        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun getToolbarTitle(): String {
        return challengeTask!!.getTitle()
    }

    /**
     * These getters call findViewById on every access instead of caching the view.
     */
    private val check_in: Button? get() = findViewById(R.id.check_in)
    private val task_image: CircleImageView? get() = findViewById(R.id.task_image)
    private val distanceView: TextView? get() = findViewById(R.id.distance)

    private var locationIcon: Bitmap? = null
    private var taskImageDrawable: InsetDrawable? = null

    override fun getLayoutResId(): Int {
        return R.layout.challenge_task_gps
    }

    private var challengeTask: ChallengeTask? = null
    private var challenge: Challenge? = null
    private lateinit var featureId: String
    private var checkinPresenter: ChallengeTaskRepository? = null
    private var locationManager: LocationManager? = null
    private var locationListener: LocationListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extras feature_id, challenge_task and challenge are required; without extras or
        // feature_id, the !! here throws.
        val arguments = intent.extras!!
        featureId = arguments.getString("feature_id")!!

        challengeTask = ChallengeTask(JsonHelper.parseJsonObject(arguments.getString("challenge_task")))
        challenge = Challenge(JsonHelper.parseJsonObject(arguments.getString("challenge")))

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        checkinPresenter = ChallengeTaskRepository(this, featureId, challenge!!.getIdentity(), level)

        setupToolbar()

        locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                val lat = location.latitude
                val lng = location.longitude
                updateDistance(lat, lng)
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}

        }

        // Check-in starts disabled until a location within the radius is known.
        disableCheckIn()
        initViews()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The first permission request is delayed by 1000 ms after onPostCreate instead of being
        // made in onCreate.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                requestLocationPermission()
            }
        }, 1000)
    }

    override fun onStop() {
        // Stops GPS updates while the screen is not visible; onRestart registers them again
        // through requestLocationPermission.
        locationManager!!.removeUpdates(locationListener)
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        requestLocationPermission()
    }

    override fun onBackAction() {
        handleBack()
    }

    override fun closeWithAnimation() {
        finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }

    override fun bindCheckInClick() {
        check_in!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val builder = JsonObjectBuilder()
                builder.putString("challenge_task_id", challengeTask!!.getId())
                builder.putBoolean("is_complete", true)
                // Milliseconds are divided by 1000 with integer division, so 12345 ms is stored as
                // 12 seconds.
                builder.putLong("timestamp", Date().time / 1000)
                val checkIn = ChallengeAnswer(builder.getJson())
                checkinPresenter!!.saveAnswer(checkIn)
                // The screen closes as soon as the answer is handed to the repository, without
                // waiting for any result.
                finish()
            }
        })
    }

    override fun disableCheckIn() {
        check_in!!.setEnabled(false)
        check_in!!.setAlpha(0.5f)
    }

    override fun initViews() {

        if (challenge!!.hasCover()) {
            // Only the first cover image is used as the background.
            themer.loadImageBackground(rootView, challenge!!.cover.images.get(0))
        } else {
            themer.applyGradientBackground(rootView)
        }

        themer.applyAccentButtonStyle(Arrays.asList(check_in!!))
        themer.applyAccentTextStyle(Arrays.asList(distanceView!!), arrayListOf<TextView>())

        //task image
        locationIcon = ImageUtils.createIcon(this, R.drawable.location_black_filled, themer.secondaryTextColor)
        // Pads the location icon by 16 dp on every side inside the circular image.
        taskImageDrawable = InsetDrawable(BitmapDrawable(resources, locationIcon), ImageUtils.dpToPx(this, 16))
        task_image!!.setImageDrawable(taskImageDrawable)
        task_image!!.setBorderColor(themer.whiteColor)
        distanceView!!.setTextColor(themer.whiteColor)
    }

    /**
     * Compares the device position with the task location, and feeds the distance from
     * GeoUtils.distanceBetween straight into the radius check and the label.
     */
    private fun updateDistance(lat: Double, lng: Double) {
        val location = challengeTask!!.getLocation()!!
        val x = location.lat
        val y = location.lng
        val distance = GeoUtils.distanceBetween(lat, lng, x!!, y!!)
        // The comparison is strict: with a radius of 50, a distance of 49.99 enables check-in,
        // while exactly 50 disables it.
        if(distance < challengeTask!!.getCheckinRadius()) {
            check_in!!.setEnabled(true)
            check_in!!.setAlpha(1f)
        } else {
            check_in!!.setEnabled(false)
            check_in!!.setAlpha(.5f)
        }
        // Building the BigDecimal from the string form keeps the printed digits. HALF_UP then
        // turns 12.345 into 12.35, and toFloat drops trailing zeros, so 12.30 is shown as 12.3.
        var bg = BigDecimal(distance.toString())
        bg = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
        distanceView!!.text = "${bg.toFloat()} ${localiser.getString("checkin_task.labels.distance")}"

    }

}
