/*
 * Screen for resetting a phone-login PIN: it reads a code, a phone number and a new PIN from three
 * text fields, sends them to the user auth service and, on success, finishes through the base
 * activity's completeLogin. loadData sets the layout, keeps the phone number passed in the
 * launching intent and builds the service. setupViews relies on those steps: it prefills the phone
 * field and wires both the reset button and the PIN field's done key to resetPin. refresh applies
 * the theme and the localized labels. A full-screen overlay is shown while the request runs, and
 * only the failure callback hides it again.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.AppConfig;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.User;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;

import app.ui.ids.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class PhoneResetPinActivity extends SplashBaseActivity {
    /**
     * Per-activity cache from view id to View, created lazily on the first lookup by
     * _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    /**
     * Phone number from the launching intent's "phone" extra, used only to prefill the phone field
     * in setupViews.
     */
    private String phoneNumber;
    /**
     * Built in loadData with this activity and its level; resetPin needs it to be set before the
     * button can send anything.
     */
    private UserAuthService userService;

    /**
     * Gathers the three field values and either starts the reset request or shows a validation
     * alert. Example: code "1234", phone "  " and pin "9999" fails the check because the phone
     * trims to empty, so only the alert appears and no request is made.
     */
    private final void resetPin() {
        EditText codeField = (EditText) _$_findCachedViewById(ViewIds.code);
        String code = codeField.getText().toString();
        EditText phoneField = (EditText) _$_findCachedViewById(ViewIds.phone);
        String phone = phoneField.getText().toString();
        EditText pinField = (EditText) _$_findCachedViewById(ViewIds.pin);
        String pin = pinField.getText().toString();
        // Blank input is rejected, but the values are sent untrimmed
        if (code.trim().length() != 0 && pin.trim().length() != 0 && phone.trim().length() != 0) {
            // The blocking overlay is shown before the asynchronous call; only onStatus hides it,
            // while the success path leaves it up as the login completes.
            RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.overlay);
            relativeLayout.setVisibility(View.VISIBLE);
            UserAuthService userAuthService = this.userService;
            userAuthService.resetPinWithPhone(code, phone, pin, new ResultCallback2<User>() {
                // Failure path: hides the overlay and picks the message by status code, with 403
                // giving the locked message and any other code giving the generic error text.
                @Override
                public void onStatus(int statusCode) {
                    RelativeLayout overlay = (RelativeLayout) PhoneResetPinActivity.this._$_findCachedViewById(ViewIds.overlay);
                    overlay.setVisibility(View.GONE);
                    if (statusCode == 403) {
                        PhoneResetPinActivity activity = PhoneResetPinActivity.this;
                        ToastUtil.showToast(activity, activity.getLocaliser().getString("reset_pin.message.locked"));
                    } else {
                        PhoneResetPinActivity activity = PhoneResetPinActivity.this;
                        ToastUtil.showToast(activity, activity.getLocaliser().getString("reset_pin.message.error"));
                    }
                }

                // Success path: the returned status and User are ignored, and the base activity's
                // completeLogin takes over.
                @Override
                public void onResult(int statusCode, User data) {
                    PhoneResetPinActivity.this.completeLogin();
                }
            });
            return;
        }
        // Reached only when at least one of the three fields is blank after trimming.
        ToastUtil.showAlertToast(this, getLocaliser().getString("reset_pin.message.validation_phone"));
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // The window flags and the status-bar colour change only on API 21 or later, matching the
        // @TargetApi annotation; older devices keep the window as it was.
        if (AppConfig.AndroidVersion.getSdkInt() >= 21) {
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            Window window = getWindow();
            window.setStatusBarColor(getThemer().getHighlightColor());
        }
        ThemeStyler themer = getThemer();
        // The reset button gets the accent style, and the three input fields are styled as part of
        // the card container, with an empty list as the third argument.
        List buttons = Arrays.asList(new Button[]{(Button) _$_findCachedViewById(ViewIds.reset)});
        themer.applyAccentButtonStyle(buttons);
        themer = getThemer();
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.login_container);
        List fields = Arrays.asList(new TextView[]{(EditText) _$_findCachedViewById(ViewIds.code), (EditText) _$_findCachedViewById(ViewIds.phone), (EditText) _$_findCachedViewById(ViewIds.pin)});
        themer.applyCardStyle(linearLayout, fields, new ArrayList());
        // Hints and button text are looked up by key from the localiser on every refresh.
        EditText editText = (EditText) _$_findCachedViewById(ViewIds.phone);
        editText.setHint(getLocaliser().getString("reset_pin.labels.phone"));
        editText = (EditText) _$_findCachedViewById(ViewIds.code);
        editText.setHint(getLocaliser().getString("reset_pin.labels.code"));
        editText = (EditText) _$_findCachedViewById(ViewIds.pin);
        editText.setHint(getLocaliser().getString("reset_pin.labels.new_password"));
        Button button = (Button) _$_findCachedViewById(ViewIds.reset);
        button.setText(getLocaliser().getString("reset_pin.labels.reset"));
    }

    @Override
    public void setupViews() {
        // The phone field is prefilled only when the intent supplied a non-empty number; otherwise
        // it keeps whatever the layout gave it.
        if (StringUtils.isNotEmpty(this.phoneNumber)) {
            ((EditText) _$_findCachedViewById(ViewIds.phone)).setText(this.phoneNumber);
        }
        ((Button) _$_findCachedViewById(ViewIds.reset)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhoneResetPinActivity.this.resetPin();
            }
        });
        ((EditText) _$_findCachedViewById(ViewIds.pin)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returning false leaves the action unconsumed, so the editor's own handling of the
            // done key still runs after resetPin.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId == 6) {
                    PhoneResetPinActivity.this.resetPin();
                }
                return false;
            }
        });
    }

    @Override
    public void loadData() {
        // The layout has to be set before any _$_findCachedViewById call, because all views are
        // looked up from it.
        setContentView(R.layout.phone_reset_pin);
        Intent intent = getIntent();
        // Expects the launching intent to carry an extras bundle, whose "phone" string is kept for
        // setupViews.
        this.phoneNumber = intent.getExtras().getString("phone");
        this.userService = new UserAuthService(this, getLevel());
    }

    /**
     * Looks the id up in the cache and falls back to findViewById on a miss, storing the result. A
     * null result is also stored, but because it is null it is searched for again on the next
     * call. Example: the first call for ViewIds.overlay runs findViewById, and later calls return
     * the cached view.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
