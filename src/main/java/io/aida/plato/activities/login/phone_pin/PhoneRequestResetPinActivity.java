/*
 * Screen for requesting a PIN reset code by phone. loadData sets the layout, creates the auth
 * service and prefills the phone field from the launching intent's "phone" extra. setupViews wires
 * the request button, the field's done action and an enter-code button, and refresh applies theme
 * styling and localised labels. A request checks the number, shows the busy overlay and calls the
 * auth service. An error hides the overlay and shows a message, while success shows a long toast
 * and opens PhoneResetPinActivity with the typed number; the enter-code button opens that same
 * screen without sending a request.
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

import app.ui.ids.ViewIds;
import io.aida.plato.AppConfig;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class PhoneRequestResetPinActivity extends SplashBaseActivity {

    /**
     * Created in loadData with this screen's organisation level, and required by requestResetCode.
     */
    private UserAuthService userService;
    private HashMap _$_findViewCache;

    /**
     * A blank number such as "   " only shows the validation alert: nothing is sent and the
     * overlay stays hidden. A non-blank number is sent exactly as typed, spaces included.
     */
    private void requestResetCode() {
        EditText phone = (EditText)_$_findCachedViewById(ViewIds.phone);
        String phoneStr = phone.getText().toString();
        // A number that is empty or only whitespace is rejected; the untrimmed value is sent
        if (phoneStr.trim().length() == 0) {
            ToastUtil.showAlertToast(this, this.getLocaliser().getString("forgot_pin.message.validation_phone"));
            return;
        }

        RelativeLayout overlay = (RelativeLayout)this._$_findCachedViewById(ViewIds.overlay);
        overlay.setVisibility(View.VISIBLE);
        // The request is asynchronous, so the overlay stays visible until the callback reports
        // back.
        this.userService.requestPhoneReset(phoneStr, new ResultCallback() {
            @Override
            public void onError(List errors) {
                // On error the overlay is hidden so the user can correct the number and try again.
                RelativeLayout overlay = (RelativeLayout)PhoneRequestResetPinActivity.this._$_findCachedViewById(ViewIds.overlay);
                overlay.setVisibility(View.GONE);
                String message = PhoneRequestResetPinActivity.getLocalizer(PhoneRequestResetPinActivity.this).getString("forgot_pin.message.error_phone");
                ToastUtil.showToast(PhoneRequestResetPinActivity.this, message);
            }

            // The boolean is not consulted: any result leads to the reset screen. The overlay is
            // left visible because openResetPin finishes this activity.
            public void onTokenSent(boolean result) {
                String message = PhoneRequestResetPinActivity.getLocalizer(PhoneRequestResetPinActivity.this).getString("forgot_pin.message.token_sent_phone");
                ToastUtil.showLongToast(PhoneRequestResetPinActivity.this, message);
                PhoneRequestResetPinActivity.openResetPinScreen(PhoneRequestResetPinActivity.this);
            }

            @Override
            public void onResult(Object result) {
                // The untyped result is cast to Boolean and unboxed, so the service has to deliver
                // a non-null Boolean here.
                this.onTokenSent(((Boolean)result).booleanValue());
            }
        });
    }

    /**
     * Reads the phone field at the moment of opening, so the reset screen gets whatever is typed
     * then, possibly empty. The organisation level is carried over and this screen finishes.
     */
    private void openResetPin() {
        Intent intent = new Intent(this, PhoneResetPinActivity.class);
        IntentBuilder builder = new IntentBuilder(intent);
        builder.withLevel(this.getLevel());
        EditText phone = (EditText)this._$_findCachedViewById(ViewIds.phone);
        builder.putString("phone", phone.getText().toString());
        builder.apply();
        this.startActivity(intent);
        this.finish();
    }

    /**
     * These static helpers take the activity as an explicit argument and forward to its instance
     * members; the anonymous listeners and the callback call them with
     * PhoneRequestResetPinActivity.this.
     */
    public static final void startRequestReset(io.aida.plato.activities.login.phone_pin.PhoneRequestResetPinActivity $this) {
        $this.requestResetCode();
    }

    public static final LocalizedStrings getLocalizer(io.aida.plato.activities.login.phone_pin.PhoneRequestResetPinActivity $this) {
        return $this.getLocaliser();
    }

    public static final void openResetPinScreen(io.aida.plato.activities.login.phone_pin.PhoneRequestResetPinActivity $this) {
        $this.openResetPin();
    }

    @Override
    public void setupViews() {
        Button reset = (Button)this._$_findCachedViewById(ViewIds.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PhoneRequestResetPinActivity.startRequestReset(PhoneRequestResetPinActivity.this);
            }
        });
        EditText phone = (EditText)this._$_findCachedViewById(ViewIds.phone);
        phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId == 6) {
                    // Only the done action sends the request. Returning false leaves the event to
                    // the editor's default handling.
                    PhoneRequestResetPinActivity.startRequestReset(PhoneRequestResetPinActivity.this);
                }

                return false;
            }
        });
        // Lets a user who already holds a code go straight to the reset screen without requesting
        // a new one.
        Button enterCode = (Button)this._$_findCachedViewById(ViewIds.enter_code);
        enterCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PhoneRequestResetPinActivity.openResetPinScreen(PhoneRequestResetPinActivity.this);
            }
        });
    }

    @Override
    public void loadData() {
        this.setContentView(R.layout.phone_request_reset_pin);
        this.userService = new UserAuthService(this, this.getLevel());
        Intent intent = this.getIntent();
        // Expects the launching intent to carry an extras bundle; when the "phone" key is absent
        // the field starts empty.
        String phone = intent.getExtras().getString("phone", "");
        ((EditText)this._$_findCachedViewById(ViewIds.phone)).setText(phone);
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

        // The request button gets the accent style, while the phone field and the enter-code
        // button are styled as cards inside the container.
        List accentButtons = (List) Arrays.asList((Button)this._$_findCachedViewById(ViewIds.reset));
        this.getThemer().applyAccentButtonStyle(accentButtons);
        ThemeStyler themer = this.getThemer();
        LinearLayout loginContainer = (LinearLayout)this._$_findCachedViewById(ViewIds.login_container);
        List cardViews = (List)Arrays.asList(new TextView[]{(EditText)this._$_findCachedViewById(ViewIds.phone), (Button)this._$_findCachedViewById(ViewIds.enter_code)});
        themer.applyCardStyle(loginContainer, cardViews, (List)(new ArrayList()));
        EditText phone = (EditText)this._$_findCachedViewById(ViewIds.phone);
        phone.setHint(this.getLocaliser().getString("login.labels.phone"));
        Button enterCode = (Button)this._$_findCachedViewById(ViewIds.enter_code);
        // The enter-code label is set as a hint, and the request button's text comes from the
        // forgot_pin strings.
        enterCode.setHint(this.getLocaliser().getString("forgot_pin.labels.enter_code"));
        Button reset = (Button)this._$_findCachedViewById(ViewIds.reset);
        reset.setText(this.getLocaliser().getString("forgot_pin.labels.request"));
    }

    /**
     * Returns the view for an id and calls findViewById only on a miss. A null result is stored,
     * but the next call searches again because get then yields null.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this._$_findViewCache.put(viewId, view);
        }

        return view;
    }
}
