/*
 * Collects a country code and phone number, asks UserAuthService to start a phone-OTP signup for
 * the combined number, and on success hands that number to HiveMonkPhoneEnterPinActivity and
 * closes itself. loadData inflates the layout and builds the service, setupViews wires the button
 * and logo, and refresh applies theme colours, typefaces and localised labels. The overlay is
 * shown while the request runs and is hidden again only when the request fails.
 */
package io.aida.plato.activities.login.phone_otp

import android.annotation.TargetApi
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import com.hbb20.CountryCodePicker
import com.squareup.picasso.Picasso
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.feature.ResultCallback2
import io.aida.plato.feature.UserAuthService
import io.aida.plato.login.SplashBaseActivity
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.ToastUtil
import app.ui.ids.ViewIds

class HiveMonkPhoneOtpSignupActivity : SplashBaseActivity() {

    /**
     * Assigned in loadData from this activity and its level, and used only by submitPhone.
     */
    lateinit var userService: UserAuthService

    override fun setupViews() {
        findViewById<Button>(ViewIds.login).setOnClickListener { submitPhone() }
        val logoUrl = organisation.branding.logoUrl
        // A null or blank branding logo URL falls back to the launcher icon, so the logo view
        // always gets an image.
        if (logoUrl.isNullOrBlank()) {
            Picasso.get().load(R.mipmap.ic_launcher).into(findViewById<ImageView>(ViewIds.logo))
        } else {
            Picasso.get().load(logoUrl).into(findViewById<ImageView>(ViewIds.logo))
        }
    }

    @TargetApi(21)
    override fun refresh() {
        // On API 21 and above, statusBarColor only shows if FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // set and FLAG_TRANSLUCENT_STATUS is cleared. Below 21 the status bar keeps its theme
        // look.
        if (AppConfig.AndroidVersion.currentSdk() >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.primaryTextColor
        }
        themer.applyGradientBackground(findViewById<View>(ViewIds.container) as RelativeLayout)
        themer.applyAccentButtonStyle(listOf(findViewById<Button>(ViewIds.login)))
        themer.applyAccentTextStyle(listOf(findViewById<EditText>(ViewIds.phone)), emptyList())
        findViewById<EditText>(ViewIds.phone).setBackgroundColor(themer.clearColor)
        findViewById<EditText>(ViewIds.phone).typeface = regularTypeface
        findViewById<Button>(ViewIds.login).typeface = boldTypeface
        // All three separators get the same withAlpha(lightTextColor, 0.4f) colour, so they match.
        findViewById<View>(ViewIds.bottom_sep).setBackgroundColor(ImageUtils.withAlpha(themer.lightTextColor, 0.4f))
        findViewById<View>(ViewIds.top_sep).setBackgroundColor(ImageUtils.withAlpha(themer.lightTextColor, 0.4f))
        findViewById<View>(ViewIds.ver_sep).setBackgroundColor(ImageUtils.withAlpha(themer.lightTextColor, 0.4f))
        findViewById<CountryCodePicker>(ViewIds.country_code).setContentColor(themer.lightTextColor)
        findViewById<EditText>(ViewIds.phone).hint = localiser.getString("login.labels.phone")
        findViewById<Button>(ViewIds.login).text = localiser.getString("login.labels.continue")
        findViewById<EditText>(ViewIds.phone).requestFocus()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun loadData() {
        setContentView(R.layout.hm_phone_otp_login)
        userService = UserAuthService(this, level)
    }

    /**
     * Passes the level and the full number under "phone" to the PIN screen. finish then removes
     * this screen, so Back from the PIN screen does not return here.
     */
    private fun openPinScreen(phoneNumber: String) {
        val intent = Intent(this, HiveMonkPhoneEnterPinActivity::class.java)
        val intentBuilder = IntentBuilder(intent)
        intentBuilder.withLevel(level)
        intentBuilder.putString("phone", phoneNumber)
        intentBuilder.apply()
        startActivity(intent)
        finish()
    }

    private fun submitPhone() {
        val countryCode = findViewById<CountryCodePicker>(ViewIds.country_code).selectedCountryCodeWithPlus.trim()
        val phoneNumber = findViewById<EditText>(ViewIds.phone).text.toString().trim()
        // Both parts are trimmed first, so input of only spaces counts as empty and nothing is
        // sent.
        if (phoneNumber.isBlank() || countryCode.isBlank()) {
            ToastUtil.showAlertToast(this, localiser.getString("login.message.validation"))
            return
        }

        findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.VISIBLE
        // The picker code already includes the plus sign, so "+44" and "7700900123" become
        // "+447700900123" with no separator.
        val fullPhoneNumber = countryCode + phoneNumber
        // On success it opens the PIN screen with the same combined number without reading the
        // Boolean result. The overlay stays visible because this activity then finishes.
        userService.signupWithPhoneOtp(fullPhoneNumber, object : ResultCallback2<Boolean> {
            override fun onResult(responseCode: Int, result: Boolean) {
                openPinScreen(fullPhoneNumber)
            }

            override fun onStatus(responseCode: Int) {
                findViewById<RelativeLayout>(ViewIds.overlay).visibility = View.GONE
                // A 403 shows the locked message, and any other status code shows the generic
                // phone error.
                if (responseCode == 403) {
                    ToastUtil.showToast(this@HiveMonkPhoneOtpSignupActivity, localiser.getString("login.message.full_locked"))
                } else {
                    ToastUtil.showToast(this@HiveMonkPhoneOtpSignupActivity, localiser.getString("login.message.phone_error"))
                }
            }
        })
    }
}
