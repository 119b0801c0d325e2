/*
 * Collects a name, email and password, checks them locally, then sends a sign-up request through
 * UserAuthService and routes the user by the result. loadData inflates the layout and assigns the
 * lateinit views and service, so it must run before setupViews and refresh, which read those
 * fields. setupViews wires the sign-up button, the keyboard Done action and the switch to login,
 * while refresh applies theme colours and localised labels. A confirmed user goes straight on, an
 * unconfirmed one is sent to EmailConfirmActivity with the email, and a failure status restores
 * the button and shows an error toast.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
import android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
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
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtil

class EmailPasswordSignupActivity : SplashBaseActivity() {
    private lateinit var signUpClient : UserAuthService
    private lateinit var overlay: View
    private lateinit var signUpButton: Button
    private lateinit var emailField: EditText
    private lateinit var nameField: EditText
    private lateinit var passwordField: EditText
    private lateinit var loginButton: Button
    private lateinit var loginContainer : View

    /**
     * Shared by the sign-up button and the keyboard Done action. All three fields are trimmed, so
     * a password with leading or trailing spaces is sent without them; a blank field or a
     * malformed email stops here with one validation toast.
     */
    private fun validateAndSubmit() {
        var name = nameField.text.toString().trim()
        var email = emailField.text.toString().trim()
        var password = passwordField.text.toString().trim()

        if (StringUtils.isBlank(email) || StringUtils.isBlank(password) || StringUtils.isBlank(name) || !StringUtils.isValidEmail(email)) {
            ToastUtil.showAlertToast(this, localiser.getString("sign_up.message.validation"))
        } else {
            var domain = email.substring(email.indexOf('@') + 1)
            var allowedDomains = organisation.appConfig.allowedDomains
            // An empty allowedDomains list lets any domain through; otherwise the domain must
            // equal an entry, so "mail.example.org" is rejected when only "example.org" is listed.
            if (!allowedDomains.isEmpty() && !allowedDomains.contains(domain)) {
                ToastUtil.showAlertToast(this, localiser.getString("sign_up.message.validation_domain"))
            } else {
                // The overlay is shown and the button disabled while the request is in flight,
                // which keeps another tap on the button from sending a second sign-up.
                overlay.setVisibility(View.VISIBLE)
                signUpButton.alpha = 0.5f
                signUpButton.isEnabled = false
                signUpClient.signupWithEmailPassword(name, email, password, object : ResultCallback2<User> {
                    override fun onResult(status: Int, result: User) {
                        signUpButton.isEnabled = true
                        signUpButton.alpha = 1f

                        // A confirmed account continues to the next screen; otherwise the user is
                        // told a code was sent and is moved to EmailConfirmActivity, which
                        // receives the email and the current level.
                        if (result.isConfirmed) {
                            openNextScreen()
                        } else {
                            ToastUtil.showLongToast(this@EmailPasswordSignupActivity, localiser.getString("sign_up.message.code_sent"))
                            val emailConfirmActivity = Intent(this@EmailPasswordSignupActivity, EmailConfirmActivity::class.java)
                            IntentBuilder(emailConfirmActivity)
                                    .withLevel(level)
                                    .putString("email", email)
                                    .apply()
                            startActivity(emailConfirmActivity)
                            // Finishing takes the sign-up form off the back stack.
                            finish()
                        }
                    }

                    // Failure path: hides the overlay, re-enables the button and shows a generic
                    // error.
                    override fun onStatus(status: Int) {
                        overlay.setVisibility(View.GONE)
                        signUpButton.isEnabled = true
                        signUpButton.alpha = 1f
                        ToastUtil.showToast(this@EmailPasswordSignupActivity, localiser.getString("sign_up.message.error"))
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    public override fun setupViews() {
        signUpButton.setOnClickListener {
            validateAndSubmit()
        }

        passwordField.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateAndSubmit()
            }
            // Returning false leaves the action unconsumed, so the keyboard's default Done
            // handling still runs.
            return@OnEditorActionListener false
        })

        // Switching to login passes isChild true and finishes this screen, so Back does not return
        // to the sign-up form.
        loginButton.setOnClickListener {
            val loginActivity = Intent(this@EmailPasswordSignupActivity, EmailPasswordLoginActivity::class.java)
            IntentBuilder(loginActivity)
                    .withLevel(level)
                    .putBoolean("isChild", true)
                    .apply()

            startActivity(loginActivity)
            finish()
        }
    }

    public override fun loadData() {
        setContentView(R.layout.email_password_signup)

        signUpClient = UserAuthService(this, level)
        signUpButton = findViewById(R.id.sign_up) as Button
        loginButton = findViewById(R.id.login) as Button
        emailField = findViewById(R.id.email) as EditText
        nameField = findViewById(R.id.name) as EditText
        passwordField = findViewById(R.id.password) as EditText
        overlay = findViewById(R.id.overlay)
        val overlayText = findViewById(R.id.overlay_text) as TextView
        loginContainer = findViewById(R.id.login_container)
    }

    @TargetApi(LOLLIPOP)
    override fun refresh() {
        // The runtime check guards the status bar calls on older devices;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag cleared for
        // statusBarColor to take effect.
        if (AppConfig.sdkInt() >= LOLLIPOP) {
            window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.getHighlightColor()
        }
        themer.applyAccentButtonStyle(listOf(signUpButton))
        themer.applyCardStyle(loginContainer, listOf(emailField, passwordField, nameField, loginButton), ArrayList())

        emailField.hint = localiser.getString("sign_up.labels.email")
        passwordField.hint = localiser.getString("sign_up.labels.password")
        loginButton.text = localiser.getString("login.labels.login")
        signUpButton.hint = localiser.getString("sign_up.labels.sign_up")
        nameField.hint = localiser.getString("sign_up.labels.name")
    }
}
