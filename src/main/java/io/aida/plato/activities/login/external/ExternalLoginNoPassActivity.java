/*
 * Drives a login screen where the user signs in with an external id and no password. loadData sets
 * the layout, builds the auth service, and shows the skip button only when the app config's
 * getVisibleFieldGroups returns true. setupViews wires the login button and the id field's Done
 * key to one submit routine, the skip button to go straight on, and the trouble button to the
 * contact-support dialog. refresh applies the theme, typefaces and localized labels. Submitting a
 * non-blank id shows an overlay and calls the service; success opens the next screen, while
 * failure hides the overlay and shows an error toast.
 */
package io.aida.plato.activities.login.external;

import android.annotation.TargetApi;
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
import io.aida.plato.login.ContactSupport;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.App;
import io.aida.plato.models.User;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class ExternalLoginNoPassActivity extends SplashBaseActivity {

    private UserAuthService userService;
    /**
     * Maps view id to view; findCachedView creates it on first use.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public void setupViews() {
        ((Button) findCachedView(ViewIds.login)).setOnClickListener(v -> submitExternalId());

        EditText password = (EditText) findCachedView(ViewIds.external_id);
        password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitExternalId();
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        });

        ((Button) findCachedView(ViewIds.skip_login)).setOnClickListener(v -> {
            ((TextView) findCachedView(ViewIds.overlay_text)).setText(getLocaliser().getString("login.labels.skipping_login"));
            ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.VISIBLE);
            // Skipping opens the next screen without calling the auth service; the overlay text is
            // changed first so the overlay shows the skipping label while the next screen opens.
            openNextScreen();
        });

        ((Button) findCachedView(ViewIds.have_trouble)).setOnClickListener(v ->
                ContactSupport.INSTANCE.showSupport(ExternalLoginNoPassActivity.this, getLevel()));

        // The trouble button is shown only when the organisation's app config enables contact
        // support.
        if (!getOrganisation().getAppConfig().isContactSupportEnabled()) {
            findCachedView(ViewIds.have_trouble).setVisibility(View.GONE);
        } else {
            findCachedView(ViewIds.have_trouble).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        setContentView(R.layout.external_login_no_pin);
        userService = new UserAuthService(this, getLevel());
        // This app config comes from the level's handler, not from getOrganisation as in
        // setupViews.
        App app = getLevel().createHandler(this).getApp();

        ((Button) findCachedView(ViewIds.skip_login)).setVisibility(
                app.getAppConfig().getVisibleFieldGroups() ? View.VISIBLE : View.GONE);
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // Guarded because these window flags and setStatusBarColor are applied only from API 21
        // on.
        if (AppConfig.AndroidVersion.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getStatusBarColor());
        }
        ((Button) findCachedView(ViewIds.skip_login)).setTypeface(getRegularTypeface());
        ((EditText) findCachedView(ViewIds.external_id)).setTypeface(getRegularTypeface());

        getThemer().styleButtons(Arrays.asList((Button) findCachedView(ViewIds.login)));
        // The same container is styled twice, once for the id field and once for the two buttons.
        getThemer().styleFields((LinearLayout) findCachedView(ViewIds.login_container),
            Arrays.<EditText>asList((EditText) findCachedView(ViewIds.external_id)), new ArrayList());
        getThemer().styleFields((LinearLayout) findCachedView(ViewIds.login_container), Arrays.<TextView>asList(
            (Button) findCachedView(ViewIds.skip_login),
            (Button) findCachedView(ViewIds.have_trouble)), new ArrayList());

        //text
        ((EditText) findCachedView(ViewIds.external_id)).setHint(getLocaliser().getString("login.labels.external_id"));
        ((Button) findCachedView(ViewIds.login)).setText(getLocaliser().getString("login.labels.login"));
        ((Button) findCachedView(ViewIds.skip_login)).setHint(getLocaliser().getString("login.labels.skip"));
        ((Button) findCachedView(ViewIds.have_trouble)).setText(getLocaliser().getString("login.labels.contact_support"));
    }

    private void submitExternalId() {
        String externalId = ((EditText) findCachedView(ViewIds.external_id)).getText().toString();
        // Only the trimmed length is checked, but the untrimmed text is sent, so an input of "
        // abc " reaches the service with its spaces.
        if (externalId.trim().length() != 0) {
            ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.VISIBLE);
            userService.loginWithExternalId(externalId, new ResultCallback2<User>() {
                @Override
                public void onResult(int status, User data) {
                    openNextScreen();
                }

                @Override
                public void onStatus(int status) {
                    ((RelativeLayout) findCachedView(ViewIds.overlay)).setVisibility(View.GONE);
                    // Every failure status gives the same error message.
                    ToastUtil.showError(ExternalLoginNoPassActivity.this, getLocaliser().getString("login.external.message_error"));
                }
            });
        } else {
            ToastUtil.showWarning(this, getLocaliser().getString("login.external.message_validation"));
        }
    }

    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A null result is stored as null and so is looked up afresh on each call until the view
        // exists.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
