/*
 * Completes a password reset using the emailed code, the email and a new password. loadData
 * inflates the layout, binds the views and stores any email handed over by
 * EmailRequestResetPasswordActivity. setupViews then copies that email into its field and wires
 * the confirm button and the password field's Done action to submitPasswordReset. That method
 * validates the three inputs and sends them through UserAuthService. Success goes to
 * onResetSucceeded, and failures show a toast chosen by status. refresh colours the status bar and
 * styles and labels the views.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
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
import io.aida.plato.models.User
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil
import java.util.Arrays

class EmailResetPasswordActivity : SplashBaseActivity() {

    /**
     * Set in loadData and read in setupViews, so loadData must come first. It stays null when the
     * intent has no "email" extra.
     */
    private var pendingEmail: String? = null
    private lateinit var confirmButton: Button
    private lateinit var codeField: EditText
    private lateinit var emailField: EditText
    private lateinit var passwordField: EditText
    private lateinit var overlay: View
    private lateinit var loginContainer: View
    private lateinit var resetPresenter: UserAuthService


    /**
     * Only the email is trimmed before sending. The code and the password go out exactly as typed,
     * although any of them that is blank after trimming fails validation.
     */
    private fun submitPasswordReset() {

        val code = codeField.text.toString()
        val email = emailField.text.toString().trim()
        val password = passwordField.text.toString()

        // All three must be non-blank: for example a code of "123456", an email of "a@b" and a
        // password of "   " fail, and only the validation toast appears.
        val valid = code.trim { it <= ' ' }.isNotEmpty() &&
                password.trim { it <= ' ' }.isNotEmpty() &&
                email.trim { it <= ' ' }.isNotEmpty() &&
                StringUtils.isNotEmpty(email.trim { it <= ' ' })
        if(valid){
            overlay.visibility = View.VISIBLE
            // The returned User is not used here; any successful result leads to onResetSucceeded.
            resetPresenter.resetPasswordWithCode(code, email, password, object : ResultCallback2<User> {
                override fun onResult(status: Int, data: User) {
                    onResetSucceeded()
                }

                override fun onStatus(status: Int) {
                    overlay.visibility = View.GONE
                    // 403 maps to the locked message; every other failure status shows the generic
                    // reset error.
                    if(status == 403){
                        ToastUtil.showToast(this@EmailResetPasswordActivity, localiser.getString("reset_password.message.locked"))
                    }else{
                        ToastUtil.showToast(this@EmailResetPasswordActivity, localiser.getString("reset_password.message.error"))
                    }
                }
            })
        }else{
            ToastUtil.showAlertToast(this, localiser.getString("reset_password.message.validation"))
        }

    }


    override fun setupViews() {

        // Pre-fills only when an email was handed over, so a null or empty value leaves whatever
        // the field already holds.
        if(StringUtils.isNotEmpty(pendingEmail)){
            emailField.setText(pendingEmail)
        }
        confirmButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                submitPasswordReset()
            }
        })

        passwordField.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Done on the password field, the last input, submits the form. Returning false
                // leaves the action to the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    submitPasswordReset()
                }
                return false
            }
        })
    }

    override fun loadData() {

        setContentView(R.layout.email_reset_password)

        // The !! requires extras on the launching intent, though the "email" key itself may be
        // absent.
        pendingEmail = intent.extras!!.getString("email")

        resetPresenter = UserAuthService(this, level)

        confirmButton = findViewById(R.id.confirm) as Button
        codeField = findViewById(R.id.code) as EditText
        emailField = findViewById(R.id.email) as EditText
        passwordField = findViewById(R.id.password) as EditText
        overlay = findViewById(R.id.overlay)
        // The overlay's text view is looked up but kept only as a local.
        val overlayText = findViewById(R.id.overlay_text) as TextView
        loginContainer = findViewById(R.id.login_container)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun refresh() {
        // Status-bar colouring needs Lollipop or later, so older versions skip it.
        if(AppConfig.AndroidVersion.currentSdk() >= Build.VERSION_CODES.LOLLIPOP){
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor = themer.getHighlightColor()
            }
        }

        themer.applyAccentButtonStyle(Arrays.asList(confirmButton))
        // Passes the three input fields to the card styling together with the container.
        themer.applyCardStyle(loginContainer, Arrays.asList<TextView>(codeField, emailField, passwordField), ArrayList())

        emailField.hint = localiser.getString("reset_password.labels.email")
        codeField.hint = localiser.getString("reset_password.labels.code")
        passwordField.hint = localiser.getString("reset_password.labels.new_password")
        confirmButton.text = localiser.getString("reset_password.labels.reset")
    }
}
