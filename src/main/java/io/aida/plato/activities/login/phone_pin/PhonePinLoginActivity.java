/*
 * Phone-and-PIN login screen. loadData sets the layout and creates the auth service, setupViews
 * wires the buttons and the PIN field's done action, and refresh applies theme styling and
 * localised labels. A login attempt checks both fields, shows a busy overlay and calls the auth
 * service. A confirmed user moves on to the next screen, an unconfirmed one is sent to phone
 * confirmation with the typed number, and a failure status hides the overlay and shows an error.
 * Other buttons lead to PIN reset carrying the typed number, to skipping login, or to contact
 * support, and every view lookup goes through a per-activity id cache.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.login.phone_otp.PhoneConfirmActivity;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.login.ContactSupport;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.User;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class PhonePinLoginActivity extends SplashBaseActivity {
    /**
     * Map from view id to the view found for it, created on first lookup and filled only by
     * _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    /**
     * Set in loadData with this screen's organisation level; validateAndLogin needs it to be set
     * before a login starts.
     */
    private UserAuthService userService;

    /**
     * Reads both fields on each attempt. For example, phone "98765" with PIN "  " fails the check
     * and only shows the localised validation alert, while two non-blank values show the overlay
     * and start the asynchronous login.
     */
    private final void validateAndLogin() {
        EditText phone = (EditText) _$_findCachedViewById(ViewIds.phone);
        String phoneStr = phone.getText().toString();
        EditText pin = (EditText) _$_findCachedViewById(ViewIds.pin);
        String pinStr = pin.getText().toString();
        // Both fields need something besides whitespace; the untrimmed values are sent
        if (phoneStr.trim().length() != 0 && pinStr.trim().length() != 0) {
            // The overlay covers the form while the request is in flight; within this method only
            // onStatus hides it again.
            RelativeLayout overlay = (RelativeLayout) this._$_findCachedViewById(ViewIds.overlay);
            overlay.setVisibility(View.VISIBLE);
            // phoneStr is captured by the callback, so the confirmation screen receives exactly
            // the number that was submitted, not whatever the field holds later.
            this.userService.loginWithPhonePin(phoneStr, pinStr, new ResultCallback2<User>() {
                @Override
                public void onResult(int requestCode, User data) {
                    // A confirmed phone goes straight on; otherwise the user is told a code was
                    // sent and is handed to PhoneConfirmActivity.
                    if (data.isPhoneConfirmed()) {
                        PhonePinLoginActivity.continueToNextScreen(PhonePinLoginActivity.this);
                    } else {
                        String message = PhonePinLoginActivity.getLocalizer(PhonePinLoginActivity.this).getString("login.message.code_sent_phone");
                        ToastUtil.showToast(PhonePinLoginActivity.this, message);
                        Intent intent = new Intent(PhonePinLoginActivity.this, PhoneConfirmActivity.class);
                        IntentBuilder builder = new IntentBuilder(intent);
                        // The organisation level and the typed number travel on the intent, so
                        // confirmation runs in the same session for the same phone.
                        builder.withLevel(PhonePinLoginActivity.getSession(PhonePinLoginActivity.this));
                        builder.putString("phone", phoneStr);
                        builder.apply();
                        PhonePinLoginActivity.this.startActivity(intent);
                        // Finishing takes the login screen off the back stack, so Back from
                        // confirmation does not return here.
                        PhonePinLoginActivity.this.finish();
                    }

                }

                @Override
                public void onStatus(int status) {
                    // Any status report ends the busy state before the error is shown, so the form
                    // is usable again for a retry.
                    RelativeLayout overlay = (RelativeLayout) PhonePinLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                    overlay.setVisibility(View.GONE);
                    PhonePinLoginActivity.handleLoginError(PhonePinLoginActivity.this, status);
                }
            });
            return;
        }
        ToastUtil.showAlertToast(this, this.getLocaliser().getString("login.message.validation"));
    }

    /**
     * These static helpers take the activity as an explicit argument and forward to its instance
     * members; the anonymous listeners and callbacks below call them with
     * PhonePinLoginActivity.this.
     */
    public static final void startLogin(io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity $this) {
        $this.validateAndLogin();
    }

    public static final OrganisationLevel getSession(io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity $this) {
        return $this.getLevel();
    }

    public static final LocalizedStrings getLocalizer(io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity $this) {
        return $this.getLocaliser();
    }

    public static final void handleLoginError(io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity $this, int status) {
        $this.showLoginError(status);
    }

    public static final void continueToNextScreen(io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity $this) {
        $this.openNextScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding the container, starting the entry animation and then showing it replays the
        // bottom-to-top slide every time the screen resumes, not just on first creation.
        LinearLayout loginContainer = (LinearLayout) this._$_findCachedViewById(ViewIds.login_container);
        loginContainer.setVisibility(View.GONE);
        Animation enterAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top_entry);
        LinearLayout loginContainer2 = (LinearLayout) this._$_findCachedViewById(ViewIds.login_container);
        loginContainer2.startAnimation(enterAnim);
        LinearLayout loginContainer1 = (LinearLayout) this._$_findCachedViewById(ViewIds.login_container);
        loginContainer1.setVisibility(View.VISIBLE);
    }

    @Override
    public void setupViews() {
        Button login = (Button) this._$_findCachedViewById(ViewIds.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PhonePinLoginActivity.startLogin(PhonePinLoginActivity.this);
            }
        });
        EditText pin = (EditText) this._$_findCachedViewById(ViewIds.pin);
        pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId == 6) {
                    // Only the done action submits. Returning false leaves the event unconsumed,
                    // so the editor's default handling still runs.
                    PhonePinLoginActivity.startLogin(PhonePinLoginActivity.this);
                }

                return false;
            }
        });
        Button reset = (Button) this._$_findCachedViewById(ViewIds.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The current phone text, possibly empty, is passed on so the reset screen can
                // prefill it, and this screen then finishes.
                Intent intent = new Intent(PhonePinLoginActivity.this, PhoneRequestResetPinActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(PhonePinLoginActivity.getSession(PhonePinLoginActivity.this));
                EditText phone = (EditText) PhonePinLoginActivity.this._$_findCachedViewById(ViewIds.phone);
                builder.putString("phone", phone.getText().toString());
                builder.apply();
                PhonePinLoginActivity.this.startActivity(intent);
                PhonePinLoginActivity.this.finish();
            }
        });
        Button skipLogin = (Button) this._$_findCachedViewById(ViewIds.skip_login);
        skipLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The overlay text is switched to the skipping message before the overlay is
                // shown, replacing the logging-in text that refresh puts there.
                TextView overlayText = (TextView) PhonePinLoginActivity.this._$_findCachedViewById(ViewIds.overlay_text);
                overlayText.setText(PhonePinLoginActivity.getLocalizer(PhonePinLoginActivity.this).getString("login.labels.skipping_login"));
                RelativeLayout overlay = (RelativeLayout) PhonePinLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                overlay.setVisibility(View.VISIBLE);
                PhonePinLoginActivity.continueToNextScreen(PhonePinLoginActivity.this);
            }
        });
        Button haveTrouble = (Button) this._$_findCachedViewById(ViewIds.have_trouble);
        haveTrouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ContactSupport.INSTANCE.openSupport(PhonePinLoginActivity.this, PhonePinLoginActivity.getSession(PhonePinLoginActivity.this));
            }
        });
        // The support button is shown only when the organisation's settings enable support.
        if (!this.getOrganisation().getSettings().isSupportEnabled()) {
            haveTrouble.setVisibility(View.GONE);
        } else {
            haveTrouble.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void loadData() {
        // The layout has to be set before any view lookup, because the cache keeps every view it
        // finds for the activity's lifetime.
        this.setContentView(R.layout.phone_pin_login);
        this.userService = new UserAuthService(this, this.getLevel());
        // When the credentials' designation reports the assistant-phone flag, skip login is shown;
        // otherwise it is hidden and the reset button's text is centred.
        if (this.getLevel().createHandler(this)
                .getCredentials().getDesignation().getAssistantPhone()) {
            Button skipLogin = (Button) this._$_findCachedViewById(ViewIds.skip_login);
            skipLogin.setVisibility(View.VISIBLE);
        } else {
            Button reset = (Button) this._$_findCachedViewById(ViewIds.reset);
            // 17 is Gravity.CENTER
            reset.setGravity(17);
            Button skipLogin = (Button) this._$_findCachedViewById(ViewIds.skip_login);
            skipLogin.setVisibility(View.GONE);
        }

    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // The status-bar colour is changed only on API 21 and above, matching the TargetApi
        // annotation.
        if (AppConfig.AndroidVersion.getVersion() >= 21) {
            // Draw the status bar background in the theme's highlight colour
            this.getWindow().addFlags(Integer.MIN_VALUE);
            this.getWindow().clearFlags(67108864);
            Window window = this.getWindow();
            window.setStatusBarColor(this.getThemer().getHighlightColor());
        }

        EditText phone = (EditText) this._$_findCachedViewById(ViewIds.phone);
        phone.setTypeface(this.getRegularTypeface());
        EditText pin = (EditText) this._$_findCachedViewById(ViewIds.pin);
        pin.setTypeface(this.getRegularTypeface());
        // Only the login button gets the accent style.
        List accentButtons = (List) Arrays.asList((Button) this._$_findCachedViewById(ViewIds.login));
        this.getThemer().applyAccentButtonStyle(accentButtons);
        ThemeStyler themer = this.getThemer();
        LinearLayout loginContainer = (LinearLayout) this._$_findCachedViewById(ViewIds.login_container);
        // The phone and PIN fields and the three secondary buttons are styled as cards inside the
        // container, with an empty list as the third argument.
        List cardViews = (List) Arrays.asList(new TextView[]{(EditText) this._$_findCachedViewById(ViewIds.phone), (EditText) this._$_findCachedViewById(ViewIds.pin),
                (Button) this._$_findCachedViewById(ViewIds.skip_login), (Button) this._$_findCachedViewById(ViewIds.reset),
                (Button) this._$_findCachedViewById(ViewIds.have_trouble)});
        themer.applyCardStyle(loginContainer, cardViews, (List) (new ArrayList()));
        EditText field = (EditText) this._$_findCachedViewById(ViewIds.phone);
        // Hints and button labels are read from localised strings on every refresh.
        field.setHint(this.getLocaliser().getString("login.labels.phone"));
        field = (EditText) this._$_findCachedViewById(ViewIds.pin);
        field.setHint(this.getLocaliser().getString("login.labels.pin"));
        Button button = (Button) this._$_findCachedViewById(ViewIds.login);
        button.setText(this.getLocaliser().getString("login.labels.login"));
        button = (Button) this._$_findCachedViewById(ViewIds.skip_login);
        button.setHint(this.getLocaliser().getString("login.labels.skip"));
        button = (Button) this._$_findCachedViewById(ViewIds.reset);
        button.setText(this.getLocaliser().getString("login.labels.request_pin"));
        TextView overlayText = (TextView) this._$_findCachedViewById(ViewIds.overlay_text);
        overlayText.setText(this.getLocaliser().getString("login.labels.logging_in"));
        Button haveTrouble = (Button) this._$_findCachedViewById(ViewIds.have_trouble);
        String contactSupport = this.getLocaliser().getString("login.labels.contact_support");
        haveTrouble.setText(contactSupport);
    }

    /**
     * Returns the view for an id and calls findViewById only on a miss. A null result is stored as
     * well, but because get then yields null the next call searches again. A found view is reused
     * afterwards.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }
}
