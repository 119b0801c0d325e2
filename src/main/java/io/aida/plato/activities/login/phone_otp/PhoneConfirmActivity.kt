/*
 * Checks an OTP code typed by the user against the phone number passed in the intent extras under
 * "phone", through UserAuthService.confirmPhone, and calls completeLogin when the service reports
 * success. loadData inflates the email_confirm layout and fills the lateinit view fields and the
 * service. setupViews and refresh read those fields, so loadData must run before them or they
 * throw.
 */
package io.aida.plato.activities.login.phone_otp

import android.annotation.TargetApi
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.thoughtworks.live2018.R
import io.aida.plato.AppConfig
import io.aida.plato.feature.ResultCallback2
import io.aida.plato.feature.UserAuthService
import io.aida.plato.login.SplashBaseActivity
import io.aida.plato.models.User
import io.aida.plato.util.ToastUtil
import java.util.Arrays

class PhoneConfirmActivity : SplashBaseActivity() {

    private lateinit var userService: UserAuthService

    private lateinit var confirm: Button
    private lateinit var code: EditText
    private lateinit var loginContainer: View
    private lateinit var overlay: View
    /**
     * Read from the extras in loadData. verifyCode asserts it is non-null, so a start without a
     * "phone" extra fails on confirm.
     */
    private var phoneNumber: String? = null

    override fun setupViews() {
        confirm.setOnClickListener { verifyCode() }
    }

    override fun loadData() {
        setContentView(R.layout.email_confirm)
        // extras!! throws if the activity was started with no extras at all.
        phoneNumber = intent.extras!!.getString("phone")
        userService = UserAuthService(this, level)
        confirm = findViewById<Button>(R.id.reset)
        code = findViewById<EditText>(R.id.code)
        overlay = findViewById<View>(R.id.overlay)
        val overlayText = findViewById<TextView>(R.id.overlay_text)
        loginContainer = findViewById<View>(R.id.login_container)
    }

    @TargetApi(21)
    override fun refresh() {
        if (AppConfig.AndroidVersion.currentSdk() >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.primaryTextColor
        }
        themer.applyAccentButtonStyle(Arrays.asList(confirm))
        // The cast lets the EditText join the TextView list that applyCardStyle styles inside the
        // login container.
        themer.applyCardStyle(loginContainer, Arrays.asList(code as TextView), arrayListOf())
        code.hint = localiser.getString("confirm_email.labels.code")
        confirm.text = localiser.getString("confirm_email.labels.confirm")
    }

    private fun verifyCode() {
        val enteredCode = code.text.toString()
        // Trimming removes every character up to and including space, so a code made only of
        // spaces or control characters is rejected. The untrimmed text is what gets sent.
        if (enteredCode.trim { it <= ' ' }.isEmpty()) {
            ToastUtil.showAlertToast(this, localiser.getString("confirm_email.message.validation"))
            return
        }

        overlay.visibility = View.VISIBLE
        userService.confirmPhone(enteredCode, phoneNumber!!, object : ResultCallback2<User> {
            override fun onResult(responseCode: Int, data: User) {
                completeLogin()
            }

            override fun onStatus(responseCode: Int) {
                overlay.visibility = View.GONE
                // The overlay is hidden first so the user can retry. A 403 shows the locked
                // message, and any other status shows the generic error.
                if (responseCode == 403) {
                    ToastUtil.showToast(this@PhoneConfirmActivity, localiser.getString("confirm_email.message.locked"))
                } else {
                    ToastUtil.showToast(this@PhoneConfirmActivity, localiser.getString("confirm_email.message.error"))
                }
            }
        })
    }
}
