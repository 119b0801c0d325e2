/*
 * Drives a login screen that asks for an email address, asks UserAuthService to send a one-time
 * code to it, and on success passes the trimmed address to EmailConfirmActivity and closes.
 * loadData inflates the layout and creates the service, setupViews wires the request, skip and
 * support buttons, and refresh applies theme and localised texts. Views come through
 * findCachedView, and an overlay covers the form while a request or skip runs.
 */
package io.aida.plato.activities.login.email_otp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.login.email_password.EmailConfirmActivity;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.App;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.login.ContactSupport;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class EmailOtpLoginActivity extends SplashBaseActivity {
    /**
     * View cache keyed by id, created lazily by findCachedView.
     */
    private HashMap _$_findViewCache;

    private UserAuthService userService;

    public static final void access$openConfirm(EmailOtpLoginActivity receiver) {
        receiver.openConfirm();
    }

    public static final void access$requestOtp(EmailOtpLoginActivity receiver) {
        receiver.requestOtp();
    }

    /**
     * Validates the address, shows the overlay and asks the server for a code; the outcome arrives
     * later through the callback.
     */
    private final void requestOtp() {
        EditText editText = (EditText) findCachedView(ViewIds.email);
        String emailAddr = editText.getText().toString().trim();
        if (emailAddr.trim().isEmpty() || !StringUtils.isValidEmail(emailAddr.trim())) {
            ToastUtil.showAlertToast(this, getLocaliser().getString(("login.message.validation")));
            return;
        }

        // Only onStatus hides this again; on success the activity finishes with it still shown.
        RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
        overlay.setVisibility(View.VISIBLE);
        userService.requestEmailConfirmation(emailAddr, new ResultCallback2<Boolean>() {
            @Override
            public void onResult(int statusCode, Boolean data) {
                    // Neither statusCode nor the Boolean is inspected here: any onResult shows the
                    // sent message and moves on to the confirm screen.
                    ToastUtil.showLongToast(EmailOtpLoginActivity.this, getLocaliser().getString(("email_otp.message.otp_sent")));
                    openConfirm();
            }

            @Override
            public void onStatus(int statusCode) {
                RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
                overlay.setVisibility(View.GONE);
                // A 403 status shows the full_locked message; any other status shows the generic
                // code-request error.
                if(statusCode == 403) {
                    ToastUtil.showToast(EmailOtpLoginActivity.this, getLocaliser().getString(("login.message.full_locked")));
                } else {
                    ToastUtil.showToast(EmailOtpLoginActivity.this, getLocaliser().getString(("email_otp.message.error")));
                }
            }
        });
    }

    /**
     * Opens EmailConfirmActivity carrying the level and the address under the "email" extra, then
     * finishes so back navigation does not return to this form.
     */
    private final void openConfirm() {
        Intent intent = new Intent(this, EmailConfirmActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);

        builder.withLevel(getLevel());
        // The address is read again from the field and trimmed as in requestOtp, so it matches the
        // requested address unless the field was edited meanwhile.
        builder.putString("email", ((EditText) findCachedView(ViewIds.email)).getText().toString().trim());
        builder.apply();
        startActivity(intent);
        finish();
    }

    @Override
    public void setupViews() {
        ((Button) findCachedView(ViewIds.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                requestOtp();
            }
        });

        ((Button) findCachedView(ViewIds.skip_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Replaces the overlay text set by refresh with the skipping label before showing
                // it, then leaves through the inherited openNextScreen without any login request.
                TextView overlay_text = (TextView) findCachedView(ViewIds.overlay_text);
                overlay_text.setText(getLocaliser().getString("login.labels.skipping_login"));
                RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
                overlay.setVisibility(View.VISIBLE);
                openNextScreen();
            }
        });

        ((Button) findCachedView(ViewIds.have_trouble)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ContactSupport.INSTANCE.openSupport(EmailOtpLoginActivity.this, getLevel());
            }
        });

        // The support button is shown only when the organisation's AppConfig.canChangeName() is
        // true.
        if (getOrganisation().getAppConfig().canChangeName()) {
            findCachedView(ViewIds.have_trouble).setVisibility(View.VISIBLE);
        } else {
            findCachedView(ViewIds.have_trouble).setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {
        // The layout must be inflated before any findCachedView call, since findViewById finds
        // nothing until then.
        setContentView(R.layout.email_otp_login);
        setTitle("Login with Email and Pin");

        userService = new UserAuthService(this, getLevel());

        App app = this.getLevel().createHandler(this).getApp();
        if (app.getAppConfig().getVisibleFieldGroups()) {
            findCachedView(ViewIds.skip_login).setVisibility(View.VISIBLE);
        } else {
            findCachedView(ViewIds.skip_login).setVisibility(View.GONE);
        }
        YoYo.with(Techniques.SlideInUp)
                .duration(1000)
                .playOn(findCachedView(ViewIds.login_container));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void refresh() {
        int version = AppConfig.Companion.getSdkVersion();
        // The status bar calls below need API 21, as the TargetApi annotation declares.
        if (version >= 21) {
            // Draw the status bar background ourselves, in the theme colour, instead of translucent.
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            Window window = this.getWindow();
            window.setStatusBarColor(this.getThemer().getHighlightColor());
        }

        ((EditText) findCachedView(ViewIds.email)).setTypeface(this.getRegularTypeface());
        // The request button gets the accent style; the card style covers the email field and the
        // skip and support buttons, with an empty list as third argument.
        this.getThemer().applyAccentButtonStyle(Arrays.asList((Button) findCachedView(ViewIds.login)));
        this.getThemer().applyCardStyle((LinearLayout) findCachedView(ViewIds.login_container),
                Arrays.<TextView>asList((EditText) findCachedView(ViewIds.email), (Button) findCachedView(ViewIds.skip_login),
                        (Button) findCachedView(ViewIds.have_trouble)), new ArrayList());
        ((EditText) findCachedView(ViewIds.email)).setHint(getLocaliser().getString("login.labels.email"));
        ((Button) findCachedView(ViewIds.login)).setText(getLocaliser().getString("email_otp.labels.request"));
        ((Button) findCachedView(ViewIds.have_trouble)).setText(getLocaliser().getString("login.labels.contact_support"));
        ((Button) findCachedView(ViewIds.skip_login)).setText(getLocaliser().getString("login.labels.skip"));

        TextView overlay_text = (TextView) findCachedView(ViewIds.overlay_text);
        overlay_text.setText(getLocaliser().getString("email_otp.labels.requesting_otp"));
    }

    public static final OrganisationLevel access$getComponent$p(EmailOtpLoginActivity $this) {
        return $this.getLevel();
    }

    public static final LocalizedStrings access$getStrings$p(EmailOtpLoginActivity $this) {
        return $this.getLocaliser();
    }

    public static final void access$openNextScreen(EmailOtpLoginActivity $this) {
        $this.openNextScreen();
    }


    /**
     * Looks each view up once and serves later calls from the map: the first call for
     * ViewIds.email runs findViewById and stores the result, and the second returns the stored
     * View.
     */
    public View findCachedView(int _id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(_id);
        // A null lookup is stored but still reads back as null, so the search is repeated on the
        // next call, for example after setContentView.
        if (view == null) {
            view = findViewById(_id);
            _$_findViewCache.put(_id, view);
        }
        return view;
    }
}
