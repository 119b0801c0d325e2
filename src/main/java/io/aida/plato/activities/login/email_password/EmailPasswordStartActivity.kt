/*
 * Shows the entry screen for email and password accounts, offering sign up, log in or, when the
 * config allows, skipping login. loadData inflates the layout, binds the views and decides whether
 * the skip button shows; when the app config says login is not required, it opens
 * EmailPasswordLoginActivity at once and finishes. setupViews and refresh read the fields bound
 * there, so loadData must run first. Activity results are forwarded to a Facebook CallbackManager
 * created in loadData.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
import android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
import android.widget.Button
import android.widget.TextView
import com.facebook.CallbackManager
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.login.SplashBaseActivity
import io.aida.plato.util.IntentBuilder

class EmailPasswordStartActivity : SplashBaseActivity() {
    private lateinit var callbackManager : CallbackManager
    private lateinit var skipButton: Button
    private lateinit var signupButton: Button
    private lateinit var loginButton: Button
    private lateinit var overlay: View
    private lateinit var overlayText: TextView
    private lateinit var loginContainer: View

    /**
     * Forwards each activity result to the Facebook callback manager after the base class has
     * handled it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    public override fun setupViews() {
        // Skipping shows the overlay with a skipping message and moves on via openNextScreen
        // without logging in.
        skipButton.setOnClickListener {
            overlayText.text = localiser.getString("login.labels.skipping_login")
            overlay.visibility = View.VISIBLE
            openNextScreen()
        }

        // This screen is not finished here, so Back from sign-up returns to it.
        signupButton.setOnClickListener {
            val signupActivity = Intent(this@EmailPasswordStartActivity, EmailPasswordSignupActivity::class.java)
            IntentBuilder(signupActivity)
                    .withLevel(level)
                    .apply()
            startActivity(signupActivity)
        }
        loginButton.setOnClickListener { startLoginActivity(true) }
    }

    public override fun loadData() {
        setContentView(R.layout.email_password_start)
        callbackManager = CallbackManager.Factory.create()

        skipButton = findViewById(R.id.skip_login) as Button
        signupButton = findViewById(R.id.signup) as Button
        loginButton = findViewById(R.id.login) as Button
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById(R.id.overlay_text) as TextView
        loginContainer = findViewById(R.id.login_container)

        // The handler is used only to reach the app whose config controls the skip button and
        // whether login is required.
        val facebookInteractionHandler = level.createHandler(this)
        val app = facebookInteractionHandler.app
        if (app.appConfig.skipLoginVisible) {
            skipButton.visibility = View.VISIBLE
        } else {
            skipButton.visibility = View.GONE
        }

        // With login not required, the login screen opens with isChild false and this screen
        // finishes, so it does not stay on the back stack.
        if (!app.appConfig.loginRequired()) {
            startLoginActivity(false)
            finish()
        }
    }

    @TargetApi(LOLLIPOP)
    public override fun refresh() {
        if (AppConfig.sdkInt() >= LOLLIPOP) {
            window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.getHighlightColor()
        }
        skipButton.setTypeface(regularTypeface)
        themer.applyAccentButtonStyle(listOf(signupButton, loginButton))
        themer.applyCardStyle(loginContainer, listOf(skipButton), ArrayList())

        skipButton.hint = localiser.getString("login.labels.skip")
        signupButton.hint = localiser.getString("login.labels.create_account")
        loginButton.hint = localiser.getString("login.labels.login")
        overlayText.text = localiser.getString("login.labels.logging_in")
    }

    /**
     * Opens EmailPasswordLoginActivity with the current level and the isChild flag. The login
     * button passes true and the no-login-required path passes false, and each caller decides
     * whether to finish.
     */
    private fun startLoginActivity(isChild: Boolean) {
        val loginActivity = Intent(this@EmailPasswordStartActivity, EmailPasswordLoginActivity::class.java)
        IntentBuilder(loginActivity)
                .withLevel(level)
                .putBoolean("isChild", isChild)
                .apply()

        startActivity(loginActivity)
    }
}
