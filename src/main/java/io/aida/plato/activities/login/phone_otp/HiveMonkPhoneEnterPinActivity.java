/*
 * Handles entry of a phone verification pin. loadData inflates the layout, takes the phone number
 * from the launching intent's "phone" extra, creates the UserAuthService and focuses the PinView.
 * setupViews watches the PinView; once its text is four characters long, it shows an overlay and
 * sends the pin with the stored phone to confirmPhone. A failure status hides the overlay and
 * shows a toast, with 403 getting its own message, while success calls openNextScreen. refresh
 * applies theme colors and the localized prompt.
 */
package io.aida.plato.activities.login.phone_otp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaos.view.PinView;
import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import io.aida.plato.AndroidVersion;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.User;
import io.aida.plato.util.ToastUtil;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class HiveMonkPhoneEnterPinActivity extends SplashBaseActivity {

    /**
     * Set in loadData from the intent and read through getPhoneValue, which throws while this is
     * still null.
     */
    public String phoneValue;
    /**
     * Created in loadData and read through getUserService, which throws while this is still null.
     */
    public UserAuthService userService;
    private HashMap viewCache;

    /**
     * Static bridges used by the anonymous watcher and callback to reach the localiser and
     * openNextScreen.
     */
    public static final LocalizedStrings stringsOf(HiveMonkPhoneEnterPinActivity receiver) {
        return receiver.getLocaliser();
    }

    public static final void onPinSuccess(HiveMonkPhoneEnterPinActivity receiver) {
        receiver.openNextScreen();
    }

    @Override
    public void loadData() {
        this.setContentView(R.layout.hm_phone_reset_pin);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // The intent must carry extras. Without any extras, getString is called on null and
        // throws, and a missing "phone" value fails the not-null check.
        Bundle extras = intent.getExtras();
        String phone = extras.getString("phone");
        Intrinsics.checkExpressionValueIsNotNull(phone, "extras.getString(\"phone\")");
        this.phoneValue = phone;
        this.userService = new UserAuthService(this, this.getLevel());

        ((PinView) findCachedView(ViewIds.pin_view)).requestFocus();

    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // From SDK 21 the window flags are adjusted and the status bar takes the highlight color.
        // The pin lines, digits, cursor and message then all use the card color.
        if (AndroidVersion.Companion.getSdkInt() >= 21) {
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            Window window = getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            window.setStatusBarColor(this.getThemer().getHighlightColor());
        }

        ThemeStyler themer = this.getThemer();
        RelativeLayout container = (RelativeLayout) this.findCachedView(ViewIds.container);
        Intrinsics.checkExpressionValueIsNotNull(container, "container");
        themer.styleBackground(container);
        ((PinView) findCachedView(ViewIds.pin_view)).setLineColor(this.getThemer().getCardColor());
        ((PinView) findCachedView(ViewIds.pin_view)).setTextColor(this.getThemer().getCardColor());
        PinView pin_view = (PinView) findCachedView(ViewIds.pin_view);
        Intrinsics.checkExpressionValueIsNotNull(pin_view, "pin_view");
        pin_view.setCursorColor(this.getThemer().getCardColor());
        TextView message = (TextView) findCachedView(ViewIds.message);
        message.setTextColor(this.getThemer().getCardColor());

        message = (TextView) findCachedView(ViewIds.message);
        Intrinsics.checkExpressionValueIsNotNull(message, "message");
        message.setText(this.getLocaliser().getString("login.message.otp_sent"));
    }

    /**
     * Throws an uninitialized-property exception until loadData has created the service.
     */
    public final UserAuthService getUserService() {
        UserAuthService service = this.userService;
        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userService");
            throw null;
        } else {
            return service;
        }
    }

    @Override
    public void setupViews() {

        ((PinView) findCachedView(ViewIds.pin_view)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A complete 4-digit pin triggers verification
                if (String.valueOf(editable).length() == 4) {
                    // A new request goes out each time the text reaches exactly four characters.
                    // For example, typing 1, 2, 3, 4 sends "1234" once. Nothing here clears the
                    // pin after an error, so a retry needs a deletion and then a fourth character
                    // again.
                    RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
                    Intrinsics.checkExpressionValueIsNotNull(overlay, "overlay");
                    overlay.setVisibility(View.VISIBLE);
                    // confirmPhone receives the typed pin first, then the phone number taken from
                    // the intent.
                    getUserService().confirmPhone(String.valueOf(editable), getPhoneValue(), new ResultCallback2<User>() {
                            @Override
                            public void onStatus(int statusCode) {
                                RelativeLayout overlay = (RelativeLayout) findCachedView(ViewIds.overlay);
                                Intrinsics.checkExpressionValueIsNotNull(overlay, "overlay");
                                overlay.setVisibility(View.GONE);

                                // 403 shows the locked message; any other status shows the generic
                                // error.
                                switch (statusCode) {
                                    case 403:
                                        ToastUtil.showToast(HiveMonkPhoneEnterPinActivity.this, HiveMonkPhoneEnterPinActivity.stringsOf(HiveMonkPhoneEnterPinActivity.this).getString("confirm_email.message.locked"));
                                        break;
                                    default:
                                        ToastUtil.showToast(HiveMonkPhoneEnterPinActivity.this, HiveMonkPhoneEnterPinActivity.stringsOf(HiveMonkPhoneEnterPinActivity.this).getString("confirm_email.message.error"));
                                }
                            }

                            @Override
                            public void onResult(int statusCode, User resultData) {
                                // A null User fails this check and throws instead of opening the
                                // next screen.
                                Intrinsics.checkParameterIsNotNull(resultData, "data");
                                onPinSuccess(HiveMonkPhoneEnterPinActivity.this);
                            }
                    });
                }
            }
        });

    }

    public final String getPhoneValue() {
        String phone = this.phoneValue;
        if (phone == null) {
            Intrinsics.throwUninitializedPropertyAccessException("phoneVal");
            throw null;
        } else {
            return phone;
        }
    }

    // Looks up views by id once and caches them
    public View findCachedView(int id) {
        // The map is created on first use. A missing view is not remembered, because its null
        // entry simply triggers a fresh lookup on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
