/*
 * Confirms a user's email address with a code sent to them, then continues into the app. loadData
 * reads the email from the launching intent and binds the views; setupViews and refresh depend on
 * those lateinit fields, so they must run after it. Submitting a code shows the overlay and calls
 * UserAuthService.confirmEmail. On success the next screen opens. On failure the overlay is hidden
 * and a toast distinguishes a locked account (status 403) from any other error.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.login.SplashBaseActivity
import io.aida.plato.feature.ResultCallback2
import io.aida.plato.feature.UserAuthService
import io.aida.plato.models.User
import io.aida.plato.util.ToastUtil
import java.util.ArrayList
import java.util.Arrays

class EmailConfirmActivity : SplashBaseActivity() {

    private lateinit var overlay : View
    private lateinit var overlayText: TextView
    private lateinit var loginContainer: View
    private lateinit var userService: UserAuthService
    private lateinit var codeInput : EditText
    private lateinit var resetButton : Button
    /**
     * Set only from the "email" intent extra and required by submitCode, which dereferences it
     * with !!.
     */
    private var email: String? = null

    override fun loadData() {
        setContentView(R.layout.email_confirm)
        val extras= intent.extras
        // The launching intent must carry extras, and should include an "email" entry for
        // submitCode to use.
        email = extras!!.getString("email")
        userService = UserAuthService(this, level)
        resetButton = findViewById(R.id.reset)
        codeInput = findViewById(R.id.code)
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById(R.id.overlay_text)
        loginContainer = findViewById(R.id.login_container)
    }

    private fun submitCode() {
        val code = codeInput.text.toString()
        // Trimming drops characters at or below a space, so input such as "  \t" counts as empty
        // and is never sent; a non-blank code is sent without trimming.
        if(code.trim { it <= ' ' }.isEmpty()){
            ToastUtil.showAlertToast(this, localiser.getString("confirm_email.message.validation"))
            return
        }
        overlay.visibility = View.VISIBLE
        userService.confirmEmail(code, email!!, object : ResultCallback2<User> {
            override fun onResult(status: Int, response: User) {
                proceedAfterConfirm()
            }
            override fun onStatus(status: Int) {
                getOverlay().visibility = View.GONE
                // A 403 status maps to the locked message; every other status gets the generic
                // confirmation error.
                if(status == 403)
                    ToastUtil.showToast(this@EmailConfirmActivity, getLocalizer().getString("confirm_email.message.locked"))
                else
                    ToastUtil.showToast(this@EmailConfirmActivity, getLocalizer().getString("confirm_email.message.error"))

            }
        })
    }

    override fun setupViews() {
        resetButton.setOnClickListener {
            onSubmitClicked()
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun refresh() {

        if (AppConfig.AndroidVersion.sdkVersion() >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.highlightColor
        }

        themer.applyAccentButtonStyle(Arrays.asList(resetButton))
        themer.applyCardStyle(loginContainer, Arrays.asList<TextView>(codeInput), ArrayList())
        codeInput.hint = localiser.getString("confirm_email.labels.code")
        resetButton.text = localiser.getString("confirm_email.labels.confirm")
        overlayText.text = localiser.getString("email_otp.labels.confirming_otp")

    }

    private companion object{
        /**
         * Extensions forwarding to the activity's own members, used from the click listener and
         * the confirmation callback.
         */
        fun EmailConfirmActivity.onSubmitClicked() = submitCode()
        fun EmailConfirmActivity.proceedAfterConfirm() = openNextScreen()
        fun EmailConfirmActivity.getOverlay() = overlay
        fun EmailConfirmActivity.getLocalizer() = localiser
    }
}
