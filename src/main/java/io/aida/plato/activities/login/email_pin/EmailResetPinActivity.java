/*
 * Drives a PIN-reset screen. loadData sets the layout, reads an email passed in the launching
 * intent and builds the auth service. setupViews prefills the email field when that value passes
 * the email check, and wires the reset button and the PIN field's Done key to one submit routine.
 * refresh colours the status bar, styles the buttons and fields and sets localized hints.
 * Submitting checks the three fields, shows a blocking overlay and asks the service to reset the
 * PIN; success opens the next screen, while failure hides the overlay and shows an error toast.
 */
package io.aida.plato.activities.login.email_pin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;
import io.aida.plato.AppConfig;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.User;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class EmailResetPinActivity extends SplashBaseActivity {

    /**
     * Email taken from the intent extra "email"; it is used only to prefill the field, since
     * submitReset reads the field's current text instead.
     */
    private String email;
    private UserAuthService userService;
    /**
     * Maps view id to view; findCachedView creates it on first use.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public void setupViews() {
        // Only a value that passes the email check is copied into the field.
        if (StringUtils.isValidEmail(email)) {
            ((EditText) findCachedView(ViewIds.email)).setText(email);
        }

        ((Button) findCachedView(ViewIds.reset)).setOnClickListener(v -> submitReset());

        EditText pinField = (EditText) findCachedView(ViewIds.pin);
        pinField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitReset();
            }
            // Returning false leaves the editor's default handling of the action in place after
            // the submit has started.
            return false;
        });
    }

    @Override
    public void loadData() {
        setTitle("Reset Pin");
        setContentView(R.layout.email_reset_pin);
        Intent intent = getIntent();
        email = intent.getExtras().getString("email");
        userService = new UserAuthService(this, getLevel());
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // Status-bar colouring is applied only on API 21 and later, where these window calls
        // exist.
        if (AppConfig.AndroidVersion.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getStatusBarColor());
        }
        getThemer().styleButtons(Arrays.asList((Button) findCachedView(ViewIds.reset)));
        getThemer().styleFields((LinearLayout) findCachedView(ViewIds.login_container), Arrays.<TextView>asList(
                (EditText) findCachedView(ViewIds.code),
                (EditText) findCachedView(ViewIds.email),
                (EditText) findCachedView(ViewIds.pin)), new ArrayList());

        // text
        ((EditText) findCachedView(ViewIds.email)).setHint(getLocaliser().getString("reset_pin.labels.email"));
        ((EditText) findCachedView(ViewIds.code)).setHint(getLocaliser().getString("reset_pin.labels.code"));
        ((EditText) findCachedView(ViewIds.pin)).setHint(getLocaliser().getString("reset_pin.labels.new_password"));
        ((Button) findCachedView(ViewIds.reset)).setText(getLocaliser().getString("reset_pin.labels.reset"));
    }

    private void submitReset() {
        String code = ((EditText) findCachedView(ViewIds.code)).getText().toString();
        String email = ((EditText) findCachedView(ViewIds.email)).getText().toString().trim();
        String pin = ((EditText) findCachedView(ViewIds.pin)).getText().toString();

        // Each field must be non-blank after trimming, and the email must also pass the format
        // check; for example, a PIN of three spaces trims to length 0, so a warning is shown and
        // no request is sent.
        if (code.trim().length() == 0 || pin.trim().length() == 0 || email.trim().length() == 0
                || !StringUtils.isValidEmail(email.trim())) {
            ToastUtil.showWarning(this, getLocaliser().getString("reset_pin.message.validation"));
            return;
        }

        ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.VISIBLE);
        userService.resetPin(code, email, pin, new ResultCallback2<User>() {
            @Override
            public void onResult(int status, User data) {
                // The overlay is left visible because the screen is being left.
                openNextScreen();
            }

            @Override
            public void onStatus(int status) {
                ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.GONE);
                // HTTP 403 gets the locked message; any other failure status gets the generic
                // error.
                if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                    ToastUtil.showError(EmailResetPinActivity.this, getLocaliser().getString("reset_pin.message.locked"));
                } else {
                    ToastUtil.showError(EmailResetPinActivity.this, getLocaliser().getString("reset_pin.message.error"));
                }
            }
        });
    }

    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A null lookup is stored, but because it is null it is looked up again on the next call,
        // so a view that appears later is still found.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
