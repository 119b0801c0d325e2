/*
 * Runs the email and PIN sign-in screen. loadData sets the layout, creates the UserAuthService and
 * shows the skip button only when the app config allows it. setupViews wires the buttons and the
 * keyboard's done action, and refresh applies the theme, typefaces and localised texts. A login or
 * PIN request shows a full-screen overlay while the service works and hides it again on a failing
 * status, which is passed to showLoginError. Views are looked up through findCachedView, which
 * remembers each lookup in viewCache.
 */
package io.aida.plato.activities.login.email_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.AppConfig;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.login.ContactSupport;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.models.User;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;

import app.ui.ids.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The default login (app_config.login_type "EmailPinLogin"): the attendee signs in with an email address and a
 * PIN (users/email_auth). "Request PIN" sends a code to the email address and opens EmailResetPinActivity, where
 * the code sets a new PIN.
 */
public final class EmailPinLoginActivity extends SplashBaseActivity {
    /**
     * Built on first use by findCachedView, it maps view ids to the views found for them.
     */
    private HashMap<Integer, View> viewCache;

    private UserAuthService userService;

    private void validateAndLogin() {
        // The email is trimmed before it is checked and sent. The PIN is sent as typed, and only
        // its trimmed form must be non-empty: a PIN of spaces is refused, but " 1234" goes out
        // with its space.
        String email = ((EditText) findCachedView(ViewIds.email)).getText().toString().trim();
        String pin = ((EditText) findCachedView(ViewIds.pin)).getText().toString();
        if (!StringUtils.isValidEmail(email) || pin.trim().length() == 0) {
            ToastUtil.showAlertToast(this, getLocaliser().getString("login.message.validation"));
            return;
        }
        ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.VISIBLE);
        // The overlay shown just above stays up on success while the next screen opens; only the
        // failure path hides it.
        userService.loginWithEmailPin(email, pin, new ResultCallback2<User>() {
            @Override
            public void onResult(int status, User data) {
                openNextScreen();
            }

            @Override
            public void onStatus(int status) {
                ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.GONE);
                showLoginError(status);
            }
        });
    }

    private void requestPin() {
        // Only the email is needed to request a PIN, so the PIN field is not checked here.
        final String email = ((EditText) findCachedView(ViewIds.email)).getText().toString().trim();
        if (!StringUtils.isValidEmail(email)) {
            ToastUtil.showAlertToast(this, getLocaliser().getString("login.message.validation"));
            return;
        }
        ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.VISIBLE);
        userService.requestPasswordReset(email, new ResultCallback2<Boolean>() {
            @Override
            public void onResult(int status, Boolean data) {
                ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.GONE);
                ToastUtil.showToast(EmailPinLoginActivity.this, getLocaliser().getString("login.message.code_sent_email"));
                Intent intent = new Intent(EmailPinLoginActivity.this, EmailResetPinActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(getLevel());
                // The email travels to the reset screen as an extra, together with the level.
                builder.putString("email", email);
                builder.apply();
                startActivity(intent);
            }

            @Override
            public void onStatus(int status) {
                ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.GONE);
                showLoginError(status);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout loginContainer = (LinearLayout) findCachedView(ViewIds.login_container);
        // Hiding the container and starting the entry animation before making it visible replays
        // the slide-in on every resume, including a return from the reset screen.
        loginContainer.setVisibility(View.GONE);
        Animation enterAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top_entry);
        loginContainer.startAnimation(enterAnim);
        loginContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void setupViews() {
        ((Button) findCachedView(ViewIds.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndLogin();
            }
        });
        ((EditText) findCachedView(ViewIds.pin)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's done action submits. Returning false lets the editor run its
                // own handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndLogin();
                }
                return false;
            }
        });
        ((Button) findCachedView(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPin();
            }
        });
        ((Button) findCachedView(ViewIds.skip_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findCachedView(ViewIds.overlay_text)).setText(getLocaliser().getString("login.labels.skipping_login"));
                ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.VISIBLE);
                // Skipping opens the next screen without calling the auth service, after first
                // switching the overlay text to the skipping message.
                openNextScreen();
            }
        });
        ((Button) findCachedView(ViewIds.have_trouble)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactSupport.INSTANCE.openSupport(EmailPinLoginActivity.this, getLevel());
            }
        });
    }

    @Override
    public void loadData() {
        // setContentView comes first because every findCachedView lookup after it searches this
        // layout.
        setContentView(R.layout.email_pin_login);
        userService = new UserAuthService(this, getLevel());
        Button skipLogin = (Button) findCachedView(ViewIds.skip_login);
        // The skip button is shown only when the organisation's app config allows skipping login.
        skipLogin.setVisibility(getOrganisation().getAppConfig().isCanSkipLogin() ? View.VISIBLE : View.GONE);
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // setStatusBarColor exists only from API level 21, so older devices skip the whole block
        // and keep their default status bar.
        if (AppConfig.AndroidVersion.getSdkInt() >= 21) {
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            Window window = getWindow();
            window.setStatusBarColor(getThemer().getHighlightColor());
        }
        EditText email = (EditText) findCachedView(ViewIds.email);
        email.setTypeface(getRegularTypeface());
        EditText pin = (EditText) findCachedView(ViewIds.pin);
        pin.setTypeface(getRegularTypeface());
        // Only the login button gets the accent style; the fields and the other buttons are styled
        // as text on the login card.
        getThemer().applyAccentButtonStyle(Arrays.asList((Button) findCachedView(ViewIds.login)));
        List<TextView> cardViews = Arrays.<TextView>asList(email, pin, (Button) findCachedView(ViewIds.skip_login),
                (Button) findCachedView(ViewIds.reset), (Button) findCachedView(ViewIds.have_trouble));
        getThemer().applyCardStyle((LinearLayout) findCachedView(ViewIds.login_container), cardViews, new ArrayList<TextView>());
        // All hints and button texts come from localiser keys under login.
        email.setHint(getLocaliser().getString("login.labels.email"));
        pin.setHint(getLocaliser().getString("login.labels.pin"));
        ((Button) findCachedView(ViewIds.login)).setText(getLocaliser().getString("login.labels.login"));
        ((Button) findCachedView(ViewIds.skip_login)).setHint(getLocaliser().getString("login.labels.skip"));
        ((Button) findCachedView(ViewIds.reset)).setText(getLocaliser().getString("login.labels.request_pin"));
        ((TextView) findCachedView(ViewIds.overlay_text)).setText(getLocaliser().getString("login.labels.logging_in"));
        ((Button) findCachedView(ViewIds.have_trouble)).setText(getLocaliser().getString("login.labels.contact_support"));
    }

    public View findCachedView(int id) {
        // The cache is created lazily, so it exists even if a lookup happens before any other
        // setup.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A view that is not found is stored as null and looked up again next time, because a null
        // entry cannot be told apart from a missing one.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
