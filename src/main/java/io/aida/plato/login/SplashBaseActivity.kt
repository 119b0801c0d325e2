/*
 * Base screen for the splash and login flow. On each resume it looks up the organisation's
 * configured splash image in the level's splash directory and, if that file exists, loads it into
 * the background view. Subclasses use the protected helpers to show login errors or to finish
 * login by flagging the profile for completion, routing to the terms check and closing this
 * screen.
 */
package io.aida.plato.login

import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.PreferenceStore
import io.aida.plato.activities.splash.SplashRouter
import io.aida.plato.feature.OrganisationService
import io.aida.plato.base.BaseActivity2
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ToastUtil
import io.sentry.Sentry
import java.io.File

abstract class SplashBaseActivity : BaseActivity2() {

    private var splashBackground: ImageView? = null
    private var imageDir:File? = null


    override fun onResume() {
        super.onResume()
        splashBackground = findViewById<View>(R.id.splash_bg) as ImageView
        val appService = OrganisationService(this, level)
        val organisation = appService.organisation
        try {
            imageDir = FileUtils.getMainSplashDir(this, level)
            val splashFile = File(imageDir, organisation.storeConfig.splashImage)
            // If the file is absent, the layout's own background stays. Any exception while
            // resolving the directory or config is sent to Sentry instead of failing the resume.
            if (splashFile.exists())
                Picasso.get()
                        .load(splashFile)
                        .into(splashBackground)
        } catch (e: Exception) {
            Sentry.capture(e)
        }

    }


    protected fun showLoginError(code: Int) {
        // Only 403 shows the locked-account message; every other code shows the generic error.
        if (code == 403) {
            ToastUtil.showToast(this, localiser.getString("login.message.locked"))
        } else {
            ToastUtil.showToast(this, localiser.getString("login.message.error"))
        }
    }

    protected fun openNextScreen() {
        PreferenceStore.setShouldCompleteProfile(this, level, true)
        SplashRouter.INSTANCE.navigate(SplashRouter.INSTANCE.checkTerms, this, level)
        // Finishing after navigating takes this screen off the back stack.
        finish()
    }

    protected fun completeLogin() = openNextScreen()

    protected fun onResetSucceeded() = openNextScreen()


}
