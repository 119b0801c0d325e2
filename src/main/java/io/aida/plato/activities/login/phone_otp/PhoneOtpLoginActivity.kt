/*
 * Lets the user request a phone OTP. The country code and number are joined and sent to
 * UserAuthService.requestPhoneConfirmation, and on success PhoneConfirmActivity opens with that
 * number. It also offers a skip that goes straight to completeLogin when the organisation allows
 * it, and a contact-support button that is hidden when support is disabled. loadData inflates the
 * layout, sets skip visibility and plays the entry animation. setupViews wires the buttons, and
 * refresh applies theme and localised text.
 */
package io.aida.plato.activities.login.phone_otp

import android.annotation.TargetApi
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.hbb20.CountryCodePicker
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.feature.ResultCallback2
import io.aida.plato.feature.UserAuthService
import io.aida.plato.login.ContactSupport
import io.aida.plato.login.SplashBaseActivity
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.ToastUtil
import app.ui.ids.ViewIds
import java.util.Arrays

class PhoneOtpLoginActivity : SplashBaseActivity() {

    private lateinit var userService: UserAuthService

    override fun setupViews() {
        findViewById<Button>(ViewIds.login).setOnClickListener { requestOtp() }
        // Skipping swaps the overlay's requesting-OTP text for the skipping label before showing
        // it. It then calls completeLogin with no phone check.
        findViewById<Button>(ViewIds.skip_login).setOnClickListener {
            findViewById<TextView>(ViewIds.overlay_text).text = localiser.getString("login.labels.skipping_login")
            findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.VISIBLE
            completeLogin()
        }
        findViewById<Button>(ViewIds.have_trouble).setOnClickListener { ContactSupport.openContactSupport(this, level) }
        // Visibility is set in both branches, so the button follows the current setting whatever
        // the layout default is.
        if (!organisation.settings.isContactSupportEnabled) {
            findViewById<Button>(ViewIds.have_trouble).visibility = View.GONE
        } else {
            findViewById<Button>(ViewIds.have_trouble).visibility = View.VISIBLE
        }
    }

    override fun loadData() {
        setContentView(R.layout.phone_otp_login)
        setTitle("Login with Phone and OTP")
        userService = UserAuthService(this, level)
        // The skip button follows the same both-ways rule, driven by the organisation's skip-login
        // setting.
        if (level.createHandler(this).organisation.settings.isSkipLoginEnabled) {
            findViewById<Button>(ViewIds.skip_login).visibility = View.VISIBLE
        } else {
            findViewById<Button>(ViewIds.skip_login).visibility = View.GONE
        }
        // Slides the card up from below over 1000 ms each time loadData runs.
        YoYo.with(Techniques.SlideInUp).duration(1000).playOn(findViewById<LinearLayout>(ViewIds.login_container))
    }

    @TargetApi(21)
    override fun refresh() {
        if (AppConfig.AndroidVersion.currentSdk() >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.primaryTextColor
        }
        findViewById<EditText>(ViewIds.phone).typeface = regularTypeface
        themer.applyAccentButtonStyle(Arrays.asList(findViewById<Button>(ViewIds.login)))
        // The phone field, skip button and support button are styled as card text. The list is
        // typed TextView because EditText and Button both extend it.
        themer.applyCardStyle(findViewById<LinearLayout>(ViewIds.login_container),
                Arrays.asList<TextView>(findViewById<EditText>(ViewIds.phone),
                        findViewById<Button>(ViewIds.skip_login),
                        findViewById<Button>(ViewIds.have_trouble)),
                arrayListOf())
        findViewById<CountryCodePicker>(ViewIds.country_code).setContentColor(themer.contentColor)
        findViewById<EditText>(ViewIds.phone).hint = localiser.getString("login.labels.phone")
        findViewById<Button>(ViewIds.login).text = localiser.getString("email_otp.labels.request")
        findViewById<Button>(ViewIds.have_trouble).text = localiser.getString("login.labels.contact_support")
        findViewById<Button>(ViewIds.skip_login).text = localiser.getString("login.labels.skip")
        // This is the default overlay text for an OTP request. The skip handler overwrites it.
        findViewById<TextView>(ViewIds.overlay_text).text = localiser.getString("email_otp.labels.requesting_otp")
    }

    private fun requestOtp() {
        val countryCode = findViewById<CountryCodePicker>(ViewIds.country_code).selectedCountryCodeWithPlus.trim()
        val phoneNumber = findViewById<EditText>(ViewIds.phone).text.toString().trim()
        // Parts that are blank after trimming show a validation toast, and no request is made.
        if (phoneNumber.isBlank() || countryCode.isBlank()) {
            ToastUtil.showAlertToast(this, localiser.getString("login.message.validation"))
            return
        }

        findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.VISIBLE
        val fullPhoneNumber = countryCode + phoneNumber
        userService.requestPhoneConfirmation(fullPhoneNumber, object : ResultCallback2<Boolean> {
            override fun onResult(responseCode: Int, result: Boolean) {
                // A long toast confirms the OTP was sent, then the confirm screen replaces this
                // one.
                ToastUtil.showLongToast(this@PhoneOtpLoginActivity, localiser.getString("email_otp.message.otp_sent"))
                openConfirmScreen()
            }

            // The overlay is hidden so the user can try again. A 403 shows the locked message, and
            // every other code shows the generic OTP error.
            override fun onStatus(responseCode: Int) {
                findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                if (responseCode == 403) {
                    ToastUtil.showToast(this@PhoneOtpLoginActivity, localiser.getString("login.message.full_locked"))
                } else {
                    ToastUtil.showToast(this@PhoneOtpLoginActivity, localiser.getString("email_otp.message.error"))
                }
            }
        })
    }

    private fun openConfirmScreen() {
        // Rebuilds the number from the views with the same concatenation requestOtp uses. For
        // example, "+91" and "9876543210" give "+919876543210", passed under "phone" for
        // PhoneConfirmActivity.
        val countryCode = findViewById<CountryCodePicker>(ViewIds.country_code).selectedCountryCodeWithPlus.trim()
        val phoneNumber = findViewById<EditText>(ViewIds.phone).text.toString().trim()
        val intent = Intent(this, PhoneConfirmActivity::class.java)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.withLevel(level)
        intentBuilder.putString("phone", countryCode + phoneNumber)
        intentBuilder.apply()
        // finish removes this screen from the back stack, so Back from the confirm screen does not
        // return here.
        startActivity(intent)
        finish()
    }
}
