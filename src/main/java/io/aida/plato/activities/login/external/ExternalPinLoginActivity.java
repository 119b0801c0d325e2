/*
 * Drives a login screen where the user types an external id and a pin. loadData inflates the
 * layout, creates the UserAuthService and sets the skip button's visibility from the app config.
 * setupViews wires the login button, the pin field's editor action, and the skip and support
 * buttons. refresh applies theme colors, typefaces and localized labels. A login request covers
 * the form with an overlay: a failure status hides it again before an error is shown, while
 * success or skipping both end in openNextScreen.
 */
package io.aida.plato.activities.login.external;

import android.annotation.TargetApi;
import android.view.KeyEvent;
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
import io.aida.plato.AndroidVersion;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.login.ContactSupport;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.App;
import io.aida.plato.models.User;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ExternalPinLoginActivity extends SplashBaseActivity {

    /**
     * Created in loadData; validateAndLogin throws an uninitialized-property exception if this is
     * still null when a login is attempted.
     */
    private UserAuthService userService;
    /**
     * Lazily created map from view id to the View found for it, filled only by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Static bridges that let the anonymous listeners below reach this activity's validation,
     * level, localiser and openNextScreen.
     */
    public static final void triggerLogin(ExternalPinLoginActivity receiver) {
        receiver.validateAndLogin();
    }

    public static final OrganisationLevel appComponentOf(ExternalPinLoginActivity receiver) {
        return receiver.getLevel();
    }

    public static final LocalizedStrings stringsOf(ExternalPinLoginActivity receiver) {
        return receiver.getLocaliser();
    }

    public static final void onLoginSuccess(ExternalPinLoginActivity receiver) {
        receiver.openNextScreen();
    }

    /**
     * Reads both fields and rejects blank input with a localized toast. Otherwise it sends the
     * login request while the overlay covers the form. For example, an id of three spaces with any
     * pin trims to length zero, so only the toast appears and no request is made.
     */
    private final void validateAndLogin() {
        EditText external_id = (EditText) this.findCachedView(ViewIds.external_id);
        Intrinsics.checkExpressionValueIsNotNull(external_id, "this.external_id");
        String externalId = external_id.getText().toString();
        EditText pin = (EditText) this.findCachedView(ViewIds.pin);
        Intrinsics.checkExpressionValueIsNotNull(pin, "pin");
        String pinValue = pin.getText().toString();

        // Both fields must be non-blank; the untrimmed values are sent on
        if (externalId.trim().length() != 0 && pinValue.trim().length() != 0) {
            RelativeLayout overlay = (RelativeLayout) this.findCachedView(ViewIds.overlay);
            Intrinsics.checkExpressionValueIsNotNull(overlay, "overlay");
            overlay.setVisibility(View.VISIBLE);
            // Read through the field so that a call before loadData throws instead of sending a
            // request.
            UserAuthService service = this.userService;
            if (service == null) {
                Intrinsics.throwUninitializedPropertyAccessException("userService");
                throw null;
            }

            service.loginWithExternalPin(externalId, pinValue, new ResultCallback2<User>() {
                @Override
                public void onStatus(int statusCode) {
                    RelativeLayout overlay = (RelativeLayout) ExternalPinLoginActivity.this.findCachedView(ViewIds.overlay);
                    Intrinsics.checkExpressionValueIsNotNull(overlay, "overlay");
                    overlay.setVisibility(View.GONE);
                    ExternalPinLoginActivity.this.showLoginError(statusCode);
                }

                @Override
                public void onResult(int statusCode, User resultData) {
                    Intrinsics.checkParameterIsNotNull(resultData, "data");
                    ExternalPinLoginActivity.onLoginSuccess(ExternalPinLoginActivity.this);
                }
            });
        } else {
            ToastUtil.showAlertToast(this, this.getLocaliser().getString("login.message.validation"));
        }

    }

    /**
     * Attaches every click and editor listener. Each one reads views through findCachedView, so
     * the content view must already be set when they fire.
     */
    @Override
    public void setupViews() {
        ((Button) this.findCachedView(ViewIds.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ExternalPinLoginActivity.triggerLogin(ExternalPinLoginActivity.this);
            }
        });
        ((EditText) this.findCachedView(ViewIds.pin)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Intrinsics.checkParameterIsNotNull(v, "v");
                // Only editor action id 6 starts a login. Returning false in every case leaves the
                // action unconsumed, so the keyboard's default handling still runs.
                if (actionId == 6) {
                    ExternalPinLoginActivity.triggerLogin(ExternalPinLoginActivity.this);
                }

                return false;
            }
        });
        ((Button) this.findCachedView(ViewIds.skip_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Skipping reuses the login overlay with a different label and goes straight to
                // openNextScreen without contacting UserAuthService. refresh writes the logging-in
                // label into this same view.
                TextView overlayText = (TextView) ExternalPinLoginActivity.this.findCachedView(ViewIds.overlay_text);
                Intrinsics.checkExpressionValueIsNotNull(overlayText, "overlay_text");
                overlayText.setText(ExternalPinLoginActivity.stringsOf(ExternalPinLoginActivity.this).getString("login.labels.skipping_login"));
                RelativeLayout overlay = (RelativeLayout) ExternalPinLoginActivity.this.findCachedView(ViewIds.overlay);
                Intrinsics.checkExpressionValueIsNotNull(overlay, "overlay");
                overlay.setVisibility(View.VISIBLE);
                ExternalPinLoginActivity.onLoginSuccess(ExternalPinLoginActivity.this);
            }
        });
        ((Button) this.findCachedView(ViewIds.have_trouble)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Opens the shared support flow with this activity and its organisation level.
                ContactSupport support = ContactSupport.INSTANCE;
                ExternalPinLoginActivity activity = ExternalPinLoginActivity.this;
                support.openSupport(activity, ExternalPinLoginActivity.appComponentOf(activity));
            }
        });
        // The support button is shown or hidden according to the organisation's config. If the
        // button view is missing, either branch throws a NullPointerException.
        if (!this.getOrganisation().getAppConfig().isContactSupportEnabled()) {
            Button button = (Button) this.findCachedView(ViewIds.have_trouble);
            if (button != null) {
                button.setVisibility(View.GONE);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Button button = (Button) this.findCachedView(ViewIds.have_trouble);
            if (button != null) {
                button.setVisibility(View.VISIBLE);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }

    }

    /**
     * The content view set here is the one findCachedView searches, and userService is created
     * here, so view lookups and login both depend on this having run.
     */
    @Override
    public void loadData() {
        this.setContentView(R.layout.external_pin_login);
        this.setTitle("Login with your Id and Pin");
        this.userService = new UserAuthService(this, this.getLevel());
        // Skip-login config is read from the App of a new handler, whereas setupViews reads the
        // support flag through getOrganisation().
        App app = this.getLevel().createHandler(this).getApp();

        Button skipLogin = (Button) this.findCachedView(ViewIds.skip_login);
        Intrinsics.checkExpressionValueIsNotNull(skipLogin, "skip_login");
        int visibility;
        if (app.getAppConfig().isSkipLoginEnabled()) {
            visibility = 0;
        } else {
            visibility = 8;
        }

        skipLogin.setVisibility(visibility);
        // Slides the login form up into place over 1000 ms.
        YoYo.with(Techniques.SlideInUp)
                .duration(1000L)
                .playOn((LinearLayout) this.findCachedView(ViewIds.login_container));
    }

    /**
     * Static bridge that passes a status code to showLoginError.
     */
    public static final void handleErrorCode(ExternalPinLoginActivity externalPinLoginActivity, int statusCode) {
        externalPinLoginActivity.showLoginError(statusCode);
    }

    /**
     * On SDK 21 and later it adjusts the window flags and tints the status bar with the highlight
     * color. It then sets typefaces, button and text styling, hints and localized labels.
     */
    @Override
    @TargetApi(21)
    public void refresh() {
        if (AndroidVersion.Companion.getSdkInt() >= 21) {
            this.getWindow().addFlags(Integer.MIN_VALUE);
            this.getWindow().clearFlags(67108864);
            Window window = this.getWindow();
            Intrinsics.checkExpressionValueIsNotNull(window, "window");
            window.setStatusBarColor(this.getThemer().getHighlightColor());
        }

        EditText editText = (EditText) this.findCachedView(ViewIds.external_id);
        Intrinsics.checkExpressionValueIsNotNull(editText, "external_id");
        editText.setTypeface(this.getRegularTypeface());
        editText = (EditText) this.findCachedView(ViewIds.pin);
        Intrinsics.checkExpressionValueIsNotNull(editText, "pin");
        editText.setTypeface(this.getRegularTypeface());
        this.getThemer().styleButtons(Arrays.asList(new Button[]{(Button) this.findCachedView(ViewIds.login)}));

        ThemeStyler themer = this.getThemer();
        LinearLayout loginContainer = (LinearLayout) this.findCachedView(ViewIds.login_container);
        Intrinsics.checkExpressionValueIsNotNull(loginContainer, "login_container");
        // Styles the two fields and the skip and support buttons inside the login container; the
        // third argument is an empty list.
        themer.styleTextViews(loginContainer, Arrays.asList(new TextView[]{(EditText) this.findCachedView(ViewIds.external_id), (EditText) this.findCachedView(ViewIds.pin), (Button) this.findCachedView(ViewIds.skip_login), (Button) this.findCachedView(ViewIds.have_trouble)}), new ArrayList());
        editText = (EditText) this.findCachedView(ViewIds.external_id);
        Intrinsics.checkExpressionValueIsNotNull(editText, "external_id");
        editText.setHint(this.getLocaliser().getString("login.labels.external_id"));
        editText = (EditText) this.findCachedView(ViewIds.pin);
        Intrinsics.checkExpressionValueIsNotNull(editText, "pin");
        editText.setHint(this.getLocaliser().getString("login.labels.pin"));
        Button button = (Button) this.findCachedView(ViewIds.login);
        Intrinsics.checkExpressionValueIsNotNull(button, "login");
        button.setText(this.getLocaliser().getString("login.labels.login"));
        button = (Button) this.findCachedView(ViewIds.skip_login);
        Intrinsics.checkExpressionValueIsNotNull(button, "skip_login");
        button.setText(this.getLocaliser().getString("login.labels.skip"));
        TextView overlayText = (TextView) this.findCachedView(ViewIds.overlay_text);
        Intrinsics.checkExpressionValueIsNotNull(overlayText, "overlay_text");
        // Resets the overlay label that the skip button replaces with the skipping text.
        overlayText.setText(this.getLocaliser().getString("login.labels.logging_in"));
        button = (Button) this.findCachedView(ViewIds.have_trouble);
        Intrinsics.checkExpressionValueIsNotNull(button, "have_trouble");
        button.setText(this.getLocaliser().getString("login.labels.contact_support"));
    }

    // Looks up views by id once and caches them
    public View findCachedView(int id) {
        // The map is created on first use, and ids are boxed into Integer keys.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);

        // A null result is stored as well. Because get then returns null again, the search is
        // repeated on the next call, so a view that appears later is still found.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
