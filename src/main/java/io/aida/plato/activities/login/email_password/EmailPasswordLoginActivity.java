/*
 * Signs a user in with email and password through UserAuthService, then either continues to the
 * next screen for a confirmed account or sends an unconfirmed one to EmailConfirmActivity with the
 * address. loadData inflates the layout, creates the service and hides the skip button for child
 * launches or when the app config says so; setupViews wires login, keyboard done, password reset,
 * support and skip; refresh applies theme and localised texts. A full-screen overlay covers the
 * form while a login or skip runs, and views are fetched through the memoising findCachedView.
 */
package io.aida.plato.activities.login.email_password;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.App;
import io.aida.plato.models.User;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.login.ContactSupport;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class EmailPasswordLoginActivity extends SplashBaseActivity {
    /**
     * View cache keyed by id, filled lazily by findCachedView.
     */
    private HashMap _$_findViewCache;
    
    private UserAuthService userService;

    /**
     * Static forwarders exposing the level, submitLogin and openNextScreen to code outside the
     * class; the anonymous listeners below call them.
     */
    public static final OrganisationLevel access$getComponent(EmailPasswordLoginActivity receiver) {
        return receiver.getLevel();
    }

    public static final void access$invokeSubmitLogin(EmailPasswordLoginActivity receiver) {
        receiver.submitLogin();
    }

    public static final void access$invokeSkipLogin(EmailPasswordLoginActivity receiver) {
        receiver.openNextScreen();
    }

    /**
     * Reads both fields, validates them, then shows the overlay and starts the asynchronous login;
     * the outcome is handled entirely in the callback.
     */
    private final void submitLogin() {
        final String email = ((EditText) findCachedView(ViewIds.email)).getText().toString().trim();
        // The password is not trimmed, so " pw " is sent with its spaces; only the emptiness check
        // below trims it.
        final String password = ((EditText) findCachedView(ViewIds.password)).getText().toString();

        // An all-space password or email fails here, as does an address rejected by
        // StringUtils.isValidEmail; the alert is shown and no request is made.
        if (email.trim().isEmpty() || password.trim().isEmpty() || !StringUtils.isValidEmail(email.trim())) {
            ToastUtil.showAlertToast(this, getLocaliser().getString("login.message.validation"));
            return;
        }

        // onResult does not hide this overlay; only onStatus does.
        RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
        overlay.setVisibility(View.VISIBLE);
        userService.loginWithEmailPassword(email, password, new ResultCallback2<User>() {
            @Override
            public void onResult(int statusCode, User data) {
                // A confirmed user goes straight on through openNextScreen; an unconfirmed one is
                // told a code was sent and must confirm the address first.
                if (data.isConfirmed()) {
                    EmailPasswordLoginActivity.access$invokeSkipLogin(EmailPasswordLoginActivity.this);
                } else {
                    ToastUtil.showLongToast(EmailPasswordLoginActivity.this, getLocaliser().getString("login.message.code_sent"));
                    Intent intent = new Intent(EmailPasswordLoginActivity.this, EmailConfirmActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.withLevel(getLevel());
                    // Uses the trimmed email captured before the request, not the field's current
                    // text.
                    builder.putString("email", email);
                    builder.apply();
                    startActivity(intent);
                    // Finishing removes the login form from the back stack, so Back from the
                    // confirm screen does not return here.
                    finish();
                }

            }

            @Override
            public void onStatus(int statusCode) {
                RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
                overlay.setVisibility(View.GONE);
                // Showing the error for each status is left to the inherited showLoginError.
                access$invokeLoginError(EmailPasswordLoginActivity.this, statusCode);
            }
        });
    }

    @Override
    public void setupViews() {
            ((Button) findCachedView(ViewIds.login)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    EmailPasswordLoginActivity.access$invokeSubmitLogin(EmailPasswordLoginActivity.this);
                }
            });
            ((EditText) findCachedView(ViewIds.password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // 6 is the keyboard's "done" action.
                    if (actionId == 6) {
                        EmailPasswordLoginActivity.access$invokeSubmitLogin(EmailPasswordLoginActivity.this);
                    }
                    // Returning false leaves the event unconsumed, so the keyboard's own handling
                    // of the action still runs after the submit.
                    return false;
                }
            });
            ((Button) findCachedView(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Opens the reset request screen with the email text as typed, untrimmed, and
                    // finishes this one.
                    Intent intent = new Intent(EmailPasswordLoginActivity.this, EmailRequestResetPasswordActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.withLevel(getLevel());
                    builder.putString("email", ((EditText) findCachedView(ViewIds.email)).getText().toString());
                    builder.apply();
                    startActivity(intent);
                    finish();
                }
            });
            ((Button) findCachedView(ViewIds.have_trouble)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ContactSupport.INSTANCE.openSupport(EmailPasswordLoginActivity.this, getLevel());
                }
            });
            // Support is offered only when the organisation's AppConfig.canChangeName() is true.
            if (getOrganisation().getAppConfig().canChangeName()) {
                findCachedView(ViewIds.have_trouble).setVisibility(View.VISIBLE);
            } else {
                findCachedView(ViewIds.have_trouble).setVisibility(View.GONE);
            }
            ((Button) findCachedView(ViewIds.skip_login)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Overwrites the logging-in text that refresh set, then shows the overlay and
                    // leaves without contacting the server.
                    TextView overlay_text = (TextView) findCachedView(ViewIds.overlay_text);
                    overlay_text.setText(EmailPasswordLoginActivity.access$getStrings$p(EmailPasswordLoginActivity.this).getString("login.labels.skipping_login"));
                    RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
                    overlay.setVisibility(View.VISIBLE);
                    openNextScreen();
                }

            });
    }

    @Override
    public void loadData() {
        setContentView(R.layout.email_password_login);
        // The service is bound to the current level; submitLogin relies on it being set here.
        userService = new UserAuthService(this, getLevel());
        App app = this.getLevel().createHandler(this).getApp();
        Intent intent = this.getIntent();
        // Skip is hidden when the launching intent marks this as a child screen or the app config
        // reports getVisibleFieldGroups() as false; isChild defaults to false when the key is
        // absent.
        if (intent.getExtras().getBoolean("isChild", false) || !app.getAppConfig().getVisibleFieldGroups()) {
            findCachedView(ViewIds.skip_login).setVisibility(View.GONE);
            // 17 is Gravity.CENTER: the reset button stands alone without the skip button.
            ((Button) findCachedView(ViewIds.reset)).setGravity(17);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void refresh() {
        int version = AppConfig.Companion.getSdkVersion();
        if (version >= 21) {
            // Draw the status bar background ourselves, in the theme colour, instead of translucent.
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            Window window = this.getWindow();
            window.setStatusBarColor(this.getThemer().getHighlightColor());
        }

        this.getThemer().applyAccentButtonStyle(Arrays.asList((Button) findCachedView(ViewIds.login)));
        // The email and password fields and the reset, skip and support buttons all get the card
        // style; the third argument is an empty list.
        this.getThemer().applyCardStyle((LinearLayout) findCachedView(ViewIds.login_container),
                Arrays.<TextView>asList((EditText) findCachedView(ViewIds.email), (EditText) findCachedView(ViewIds.password),
                        (Button) findCachedView(ViewIds.reset), (Button) findCachedView(ViewIds.skip_login),
                        (Button) findCachedView(ViewIds.have_trouble)), new ArrayList());
        ((EditText) findCachedView(ViewIds.email)).setHint(getLocaliser().getString(("login.labels.email")));
        ((EditText) findCachedView(ViewIds.password)).setHint(getLocaliser().getString(("login.labels.password")));
        ((Button) findCachedView(ViewIds.login)).setText(getLocaliser().getString(("login.labels.login")));
        ((Button) findCachedView(ViewIds.skip_login)).setText(getLocaliser().getString(("login.labels.skip")));
        ((Button) findCachedView(ViewIds.reset)).setText(getLocaliser().getString(("login.labels.forgot_password")));

        TextView overlay_text = (TextView) findCachedView(ViewIds.overlay_text);
        // Default overlay text while logging in; the skip handler overwrites it.
        overlay_text.setText(getLocaliser().getString("login.labels.logging_in"));
        ((Button) findCachedView(ViewIds.have_trouble)).setText(getLocaliser().getString("login.labels.contact_support"));
    }

    /**
     * Static accessors for the localised strings and for showing a login error from the callbacks.
     */
    public static final LocalizedStrings access$getStrings$p(EmailPasswordLoginActivity $this) {
        return $this.getLocaliser();
    }

    public static final void access$invokeLoginError(EmailPasswordLoginActivity $this, int statusCode) {
        $this.showLoginError(statusCode);
    }

    /**
     * Serves each id from the cache after the first findViewById; a null result is stored but
     * reads back as null, so that id is searched again on the next call.
     */
    public View findCachedView(int _id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(_id);
        if (view == null) {
            view = findViewById(_id);
            _$_findViewCache.put(_id, view);
        }
        return view;
    }
}
