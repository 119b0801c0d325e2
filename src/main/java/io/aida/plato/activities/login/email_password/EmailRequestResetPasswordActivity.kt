/*
 * Lets the user request a password-reset code by email and then moves on to the screen where that
 * code is entered. loadData inflates the layout, binds the views and pre-fills the email from the
 * launching intent. setupViews then wires the reset button, the keyboard Done action and the
 * enter-code button to those views, so it relies on loadData having run first. refresh colours the
 * status bar and styles and labels the views. Both a successful request and the enter-code button
 * end in openResetPasswordActivity, which passes the trimmed email on and closes this screen.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.login.SplashBaseActivity
import io.aida.plato.feature.ResultCallback2
import io.aida.plato.feature.UserAuthService
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import java.util.Arrays

class EmailRequestResetPasswordActivity : SplashBaseActivity() {

    /**
     * Made visible when a request starts; onStatus hides it again, while onResult leaves it
     * because the screen is closed right after.
     */
    private lateinit var overlay: View
    private lateinit var emailField: EditText
    private lateinit var resetButton: Button
    private lateinit var enterCodeButton: Button
    /**
     * Built in loadData with the inherited level; every reset request goes through it.
     */
    private lateinit var resetPresenter: UserAuthService
    private lateinit var loginContainer: View


    /**
     * Passes the trimmed email under the key "email", which EmailResetPasswordActivity reads in
     * its own loadData. finish() takes this screen off the back stack, so Back from the next
     * screen does not return here.
     */
    private fun openResetPasswordActivity() {

        val intent = Intent(this@EmailRequestResetPasswordActivity, EmailResetPasswordActivity::class.java)
        val builder = IntentBuilder(intent)
        builder.setLevel(level)
        builder.putString("email", emailField.text.toString().trim())
        builder.build()
        startActivity(intent)
        finish()
    }
    private fun requestPasswordReset(){

        val text = emailField.text.toString().trim()
        // Trimming with it <= ' ' strips spaces and control characters, so an input of "  "
        // becomes empty and only shows the validation toast. No check on the email's format
        // happens here.
        if(text.trim { it <= ' ' }.isNotEmpty() && StringUtils.isNotEmpty(text.trim { it <= ' ' })){
            overlay.visibility = View.VISIBLE
            // Disabled so a second tap cannot start another request while one runs; both callbacks
            // enable it again.
            resetButton.isEnabled = false
            resetPresenter.requestPasswordReset(text, object : ResultCallback2<Boolean> {
                // The status is ignored on success: a long toast says the code was sent, then the
                // user moves on to enter it.
                override fun onResult(status: Int, result: Boolean) {
                    resetButton.isEnabled = true
                    ToastUtil.showLongToast(this@EmailRequestResetPasswordActivity, localiser.getString("forgot_password.message.token_sent"))
                    openResetPasswordActivity()
                }

                override fun onStatus(status: Int) {
                    overlay.visibility = View.GONE
                    resetButton.isEnabled = true
                    // 403 gets the account-locked message; any other failure status gets the
                    // generic error.
                    if(status == 403){
                        ToastUtil.showToast(this@EmailRequestResetPasswordActivity, localiser.getString("login.message.full_locked"))
                    }else{
                        ToastUtil.showToast(this@EmailRequestResetPasswordActivity, localiser.getString("forgot_password.message.error"))
                    }
                }
            })
        }else{
            ToastUtil.showAlertToast(this, localiser.getString("forgot_password.message.validation"))
        }
    }

    override fun setupViews() {

        resetButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                requestPasswordReset()
            }
        })

        emailField.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Done action submits. Returning false leaves the event unconsumed, so
                // the default handling of the action still runs.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    requestPasswordReset()
                }
                return false
            }
        })

        // Lets a user who already has a code skip the request and go straight to entering it.
        enterCodeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                openResetPasswordActivity()
            }
        })
    }

    override fun loadData() {

        setContentView(R.layout.email_request_reset_password)

        resetPresenter = UserAuthService(this, level)

        resetButton = findViewById(R.id.reset) as Button
        enterCodeButton = findViewById(R.id.enter_code) as Button
        emailField = findViewById(R.id.email) as EditText
        overlay = findViewById(R.id.overlay)
        val overlayText = findViewById(R.id.overlay_text) as TextView
        loginContainer = findViewById(R.id.login_container)

        // The !! requires the launching intent to carry extras. A missing "email" key falls back
        // to "", which leaves the field empty.
        val text = intent.extras!!.getString("email", "")
        emailField.setText(text)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun refresh() {
        // The status-bar colour can only be set from Lollipop on, so older devices keep their
        // default bar.
        if(AppConfig.AndroidVersion.currentSdk() >= Build.VERSION_CODES.LOLLIPOP){
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor = themer.getHighlightColor()
            }
        }

        themer.applyAccentButtonStyle(Arrays.asList(resetButton))
        // The email field and the enter-code button are both styled as text views inside the card.
        themer.applyCardStyle(loginContainer, Arrays.asList<TextView>(emailField, enterCodeButton), ArrayList())

        emailField.hint = localiser.getString("login.labels.email")
        enterCodeButton.text = localiser.getString("forgot_password.labels.enter_code")
        resetButton.text = localiser.getString("forgot_password.labels.request")
    }
}
