/*
 * Shows a loading screen for the organisation level passed as JSON in the launching intent, and
 * prepares that level's content before opening ContainerSplashActivity. onCreate parses the level,
 * builds the helpers, styles the views and calls loadContent. loadContent starts a timed progress
 * animation and runs an access check, which can first copy the current user from AppConfig.level
 * into the requested level. The storage permission step then runs FileDownloadTask and
 * ImageDownloadTask in sequence. On success the bar is filled and the next screen opens; every
 * failure path goes through showErrorState, whose retry button restarts loadContent.
 */
package io.aida.plato.activities.container.splash

import android.Manifest
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.splash.FileDownloadTask
import io.aida.plato.activities.splash.ImageDownloadTask
import io.aida.plato.base.LocalizedStrings
import io.aida.plato.base.ThemeStyler
import io.aida.plato.feature.Callback
import io.aida.plato.feature.OrganisationService
import io.aida.plato.feature.ResultCallback2
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.App
import io.aida.plato.models.User
import io.aida.plato.util.AccessGuard
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Refreshable
import io.aida.plato.util.json.JsonHelper
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import java.util.Arrays

class PreSplashActivity : AppCompatActivity() {

    private var appIcon: ImageView? = null
    private var appName: TextView? = null
    private var messageView: TextView? = null
    private var retryButton: Button? = null
    private var progressBar: MaterialProgressBar? = null
    private var containerView: View? = null
    private var loadingContainer: View? = null

    private var extras: Bundle? = null
    private var level: OrganisationLevel? = null
    private var layoutHelper: ThemeStyler? = null
    private var appInfo: App? = null
    private var loadTask: FileDownloadTask? = null
    private var syncTask: ImageDownloadTask? = null
    private var stringResolver: LocalizedStrings? = null
    /**
     * Percentage from 0 to 100, rounded for the bar. Ticks stop raising it at 90, only the final
     * success sets 100, and showErrorState resets it to 0.
     */
    private var progress: Float = 0.toFloat()
    /**
     * Replaced on every tick, so it always holds the Handler with the pending tick. Calling
     * removeCallbacksAndMessages on it therefore cancels the loop.
     */
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extras = this.intent.extras
        // The "level" extra must be present. The !! calls throw if the extras or the string are
        // missing.
        level = OrganisationLevel.factory.fromJson(JsonHelper.parseJsonObject(extras!!.getString("level")!!))
        stringResolver = LocalizedStrings(this, level!!)
        // The organisation for this level supplies the name and icon that showHeader displays.
        appInfo = OrganisationService(this, level ?: throw RuntimeException("Cannot work without a level")).organisation
        layoutHelper = ThemeStyler(this, level!!)
        setContentView(R.layout.container_pre_splash)
        findViews()
        setupViews()
        showHeader()
        loadContent()
        // Retry only appears after an error. It restarts the whole sequence, including the access
        // check and the user sync, not just the downloads.
        retryButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                retryButton!!.visibility = View.GONE
                messageView!!.text = stringResolver!!.getString("splash.message.wait")
                loadContent()
            }
        })
    }

    override fun onDestroy() {
        // Cancels the pending tick, so the runnable does not touch the views after the activity is
        // gone.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun showErrorState() {
        // Stops the animation before resetting, so a late tick cannot move the bar off 0 while the
        // error is shown.
        handler?.removeCallbacksAndMessages(null)
        progress = 0f
        refreshProgressBar()
        retryButton!!.visibility = View.VISIBLE
        messageView!!.text = stringResolver!!.getString("splash.message.error")
    }

    private fun showHeader() {
        appName!!.text = appInfo!!.name
        Picasso.get().load(appInfo!!.storeConfig.imageUrl).into(appIcon)
    }

    private fun refreshProgressBar() {
        progressBar!!.progress = Math.round(progress)
    }

    /**
     * Each tick posts itself again after 500 ms on the thread that created the Handler. Pace from
     * 0: 15 ticks (7.5 s) reach 30 in steps of 2, 40 more (20 s) reach 70 in steps of 1, and 40
     * more (20 s) reach 90 in steps of 0.5.
     */
    private fun scheduleProgressTick() {
        handler = Handler()
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                // Advance the progress more slowly as it gets closer to the end
                if (progress < 30) {
                    progress += 2
                } else if (progress < 70) {
                    progress += 1
                } else if (progress < 90) {
                    progress += 0.5f
                }
                refreshProgressBar()
                // Keeps rescheduling even at 90, where no branch adds anything. Only
                // removeCallbacksAndMessages ends the loop.
                scheduleProgressTick()
            }
        }, 500)
    }

    private fun findViews() {
        appIcon = findViewById(R.id.app_icon) as ImageView
        appName = findViewById(R.id.app_name) as TextView
        messageView = findViewById(R.id.message) as TextView
        retryButton = findViewById(R.id.retry) as Button
        progressBar = findViewById(R.id.progress) as MaterialProgressBar
        containerView = findViewById(R.id.container)
        loadingContainer = findViewById(R.id.loading_container)
    }

    private fun setupViews() {
        layoutHelper!!.applyGradientBackground(containerView!!)
        // appName and messageView are handed over as the card's text views; the second list is
        // passed empty.
        layoutHelper!!.applyCardStyle(loadingContainer!!, Arrays.asList<TextView>(appName, messageView), ArrayList())
        layoutHelper!!.applyAccentButtonStyle(Arrays.asList(retryButton!!))
        // Every listed state maps to the accent color, so the progress tint stays the same
        // whatever state the bar is in.
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_pressed))
        val colors = intArrayOf(layoutHelper!!.accentColor, layoutHelper!!.accentColor, layoutHelper!!.accentColor, layoutHelper!!.accentColor)
        val colorStateList = ColorStateList(states, colors)
        progressBar!!.progressTintList = colorStateList
    }

    private fun loadContent() {
        // Starts before the access check, so the bar already moves during the user sync and the
        // permission prompt.
        scheduleProgressTick()
        AccessGuard.runIfAllowedOrElse(
                this,
                level,
                object : Refreshable {
                    @Override
                    override fun refresh() {
                        requestStoragePermission()
                    }
                },
                object : Refreshable {
                    @Override
                    override fun refresh() {
                        // The user copy only happens when the requested level differs from the
                        // app's own level and that organisation isTypeOne.
                        if (getLevel() != AppConfig.level) {
                            val config = OrganisationService(
                                    this@PreSplashActivity, AppConfig.level
                            ).organisation
                            if (config.isTypeOne) {
                                val user = UserAuthService(
                                        this@PreSplashActivity,
                                        AppConfig.level
                                ).currentUser

                                val userService = UserAuthService(this@PreSplashActivity, getLevel()!!)
                                // Copies the app-level current user into this level's auth
                                // service, and throws if there is no current user. Success
                                // continues to the permission step; any status callback shows the
                                // error state.
                                userService.updateBaseUser(user!!, object : ResultCallback2<User> {
                                    @Override
                                    override fun onResult(status: Int, data: User) {
                                        requestStoragePermission()
                                    }

                                    @Override
                                    override fun onStatus(status: Int) {
                                        showErrorState()
                                    }
                                })
                                // Without this return, the permission request below would also run
                                // at once and the download chain could start twice.
                                return
                            }
                        }
                        requestStoragePermission()
                    }
                }
        )
    }

    private fun requestStoragePermission() {
        // A denied permission ends in the error state. Only a granted permission starts the
        // downloads.
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : BasePermissionListener() {
                    @Override
                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        super.onPermissionDenied(response)
                        showErrorState()
                    }

                    @Override
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {

                        // The image download is created inside the file download's success
                        // callback, so it never begins unless the file download succeeds.
                        loadTask = FileDownloadTask(
                                this@PreSplashActivity,
                                getLevel()!!,
                                object : Callback<Boolean> {
                                    @Override
                                    override fun onSuccess(result: Boolean) {
                                        syncTask = ImageDownloadTask(
                                                this@PreSplashActivity,
                                                getLevel()!!,
                                                object : Callback<Boolean> {
                                                    @Override
                                                    override fun onSuccess(result: Boolean) {
                                                        // Ends the tick loop before setting 100. Otherwise
                                                        // it would keep posting after the activity hands
                                                        // off.
                                                        handler?.removeCallbacksAndMessages(null)
                                                        progress = 100f
                                                        refreshProgressBar()
                                                        val containerSplashIntent = Intent(
                                                                this@PreSplashActivity, ContainerSplashActivity::class.java
                                                        )
                                                        val intentBuilder = IntentBuilder(containerSplashIntent)
                                                        // Passes the level under the same "level" JSON extra
                                                        // that onCreate reads here, so the next screen gets
                                                        // the same organisation.
                                                        intentBuilder.putString("level", getLevel()!!.toJson())
                                                        intentBuilder.apply()
                                                        startActivity(containerSplashIntent)
                                                        // Closes this screen so Back does not return to the
                                                        // loader.
                                                        finish()
                                                    }

                                                    @Override
                                                    override fun onError(errors: List<String>) {
                                                        showErrorState()
                                                    }
                                                })
                                        syncTask!!.execute(0)
                                    }

                                    @Override
                                    override fun onError(errors: List<String>) {
                                        showErrorState()
                                    }
                                })
                        loadTask!!.execute(0)
                    }
                }).check()
    }

    /**
     * Used by the anonymous callbacks. It returns the nullable field, so callers apply !! to it.
     */
    protected fun getLevel(): OrganisationLevel? {
        return level
    }
}
