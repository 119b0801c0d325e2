/*
 * Runs an OpenID Connect sign-in through AppAuth, with an option to skip login or contact support.
 * Pressing login builds an authorization-code request from the organisation's login settings and
 * opens it in a custom tab. The result returns through onActivityResult, which exchanges the code
 * for tokens and passes them to UserAuthService.loginWithOidc. A full-screen overlay is shown
 * while this runs and hidden on every failure path. The activity moves on through openNextScreen
 * when login succeeds or is skipped.
 */
package io.aida.plato.activities.login.active_directory

import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.ids.ViewIds
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.login.ContactSupport
import io.aida.plato.login.SplashBaseActivity
import io.aida.plato.feature.ResultCallback2
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.User
import io.aida.plato.util.ToastUtil
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenResponse
import java.util.ArrayList
import java.util.Date

class OpenLoginActivity : SplashBaseActivity() {

    /**
     * Created in onCreate and bound to this activity; it both launches the browser request and
     * performs the token exchange.
     */
    private lateinit var authService: AuthorizationService
    private lateinit var userService: UserAuthService

    /**
     * Shared failure handler: hides the progress overlay so the login buttons are usable again,
     * then shows the localised error toast.
     */
    private fun displayLoginError(){
        findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
        ToastUtil.showToast(this,localiser.getString("login.message.error"))
    }

    /**
     * Does nothing beyond a toast when the configured endpoints are incomplete, so the overlay is
     * never shown for a request that cannot be built.
     */
    private fun launchAuthorization() {
        val configuration = organisation.loginSettings.openIdConfiguration
        if (!configuration.isComplete){
            ToastUtil.showToast(this, "Invalid Login Configuration")
            return
        }
        findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.VISIBLE

        val authServiceConfig = AuthorizationServiceConfiguration(
            Uri.parse(configuration.authorizationEndpoint),
            Uri.parse(configuration.tokenEndpoint))

        // "code" selects the authorization-code flow, which is why onActivityResult must still
        // trade the returned code for tokens.
        val authRequestBuilder = AuthorizationRequest
            .Builder(
                authServiceConfig,
                configuration.clientId,
                "code",
                Uri.parse(configuration.redirectUrl)
            )

        // Claims are stored comma-separated, but an OAuth scope is space-delimited, so
        // "openid,email,profile" becomes "openid email profile".
        val claims = configuration.claims.replace(",", " ")
        authRequestBuilder.setScope(claims)

        val authRequest = authRequestBuilder.build()
        val customTabsIntent =  authService.createCustomTabsIntentBuilder().also {
            it.setToolbarColor(themer.highlightColor)
        }
        .build()
        // AUTH_REQUEST_CODE tags this launch so onActivityResult handles only the authorization
        // result.
        startActivityForResult(
            authService.getAuthorizationRequestIntent(authRequest,customTabsIntent),
            AUTH_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AUTH_REQUEST_CODE) {
            // A null intent yields neither a response nor an exception and is treated as a failed
            // login below.
            val authorization = if (data != null) AuthorizationResponse.fromIntent(data) else null

            val ex = if (data != null) AuthorizationException.fromIntent(data) else null

            // Failure when the provider returned an error or no response could be read; only a
            // parsed response carries the code needed for the exchange.
            if (ex != null || authorization == null){
                findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                displayLoginError()
            }else{
                // The token exchange runs asynchronously and reports back through this callback,
                // so the overlay stays visible until it answers.
                authService.performTokenRequest(authorization.createTokenExchangeRequest(), object: AuthorizationService.TokenResponseCallback {
                    override fun onTokenRequestCompleted(tokenResponse: TokenResponse?, authException: AuthorizationException?) {
                        if(tokenResponse != null){
                            // A missing refresh token is passed as an empty string, and the expiry
                            // is converted from epoch milliseconds into a Date.
                            userService.loginWithOidc(tokenResponse.idToken!!,tokenResponse.accessToken!!, tokenResponse.refreshToken ?: "",
                                Date(tokenResponse.accessTokenExpirationTime!!), object : ResultCallback2<User>{
                                    override fun onResult(status: Int, response: User) {
                                        proceedToApp()
                                    }
                                    // Called when the backend login does not produce a user; the
                                    // overlay is hidden so the user can retry.
                                    override fun onStatus(status: Int) {
                                        findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                                        ToastUtil.showToast(this@OpenLoginActivity, "Unable to login. Please contact administrator if problem persists")
                                    }
                                })
                        }else{
                            findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                            showLoginError()
                        }
                    }
                })
            }
        }
    }

    override fun setupViews() {
        // Skipping swaps the overlay text to the skipping message before showing it, then
        // continues into the app without authenticating.
        findViewById<Button>(ViewIds.skip_login).setOnClickListener {
           findViewById<TextView>(ViewIds.overlay_text).text = localiser.getString("login.labels.skipping_login")
            findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.VISIBLE
            proceedToApp()
        }
        findViewById<Button>(ViewIds.login).setOnClickListener {
            startLogin()
        }
        findViewById<Button>(ViewIds.have_trouble).setOnClickListener {
            ContactSupport.show(this, getAppComponent())
        }
    }

    override fun loadData() {
        // Inflates the layout first, because the view lookups below and in setupViews and refresh
        // depend on it.
        setContentView(R.layout.oauth_login)
        userService = UserAuthService(this, level)
        // The skip button appears only when the organisation's login settings enable skipping.
        findViewById<Button>(ViewIds.skip_login).visibility = if(organisation.loginSettings.isSkipLoginEnabled ) View.VISIBLE else View.GONE
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun refresh() {

        // Status bar colouring needs API 21; drawing the system bar background and clearing
        // translucency are both needed for statusBarColor to apply.
        if (AppConfig.AndroidVersion.sdkVersion() >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.highlightColor
        }

        findViewById<Button>(ViewIds.skip_login).typeface = regularTypeface
        findViewById<Button>(ViewIds.skip_login).hint = localiser.getString("login.labels.skip")
        findViewById<Button>(ViewIds.login).text= localiser.getString("login.labels.login")
        findViewById<TextView>(ViewIds.overlay_text).text = localiser.getString("login.labels.logging_in")

        themer.applyAccentButtonStyle(listOf(findViewById<Button>(ViewIds.login)))

        themer.applyCardStyle(findViewById<LinearLayout>(ViewIds.login_container), listOf(findViewById<Button>(ViewIds.skip_login)), ArrayList())
    }

    private companion object {
        // request code of the authorization flow
        const val AUTH_REQUEST_CODE = 1015

        /**
         * Each extension forwards to the named member of the activity; getAppComponent returns
         * level, which is handed to ContactSupport.
         */
        fun OpenLoginActivity.proceedToApp() = openNextScreen()
        fun OpenLoginActivity.startLogin() = launchAuthorization()
        fun OpenLoginActivity.showLoginError() = displayLoginError()
        fun OpenLoginActivity.getAppComponent() = level
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authService  = AuthorizationService(this)

    }
}
