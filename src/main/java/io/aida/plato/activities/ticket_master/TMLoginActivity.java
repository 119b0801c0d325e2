/*
 * Runs the login screen. loadData sets the layout and creates the ActivityInitializer that
 * authenticates, and setupViews wires the login button and the keyboard action to the same
 * submitLogin. refresh styles and localises the views. submitLogin validates the input, covers the
 * screen with the overlay and authenticates; failure removes the overlay and shows an error. Every
 * view is reached through findCachedView.
 */
package io.aida.plato.activities.ticket_master;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import app.ui.ids.ViewIds;

import io.aida.plato.activities.splash.SplashRouter;
import io.aida.plato.feature.ActivityInitializer;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Account;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

// Login of the ticket-master organiser: signs the author in with email and password (authors/auth.json), then
// carries on with the app's start flow, which opens the organiser's events (TMHomeActivity).
public final class TMLoginActivity extends TicketMasterBaseActivity {

    private ActivityInitializer authorService;
    private HashMap<Integer, View> viewCache;

    @Override
    public void loadData() {
        setContentView(R.layout.tm_login);
        this.authorService = new ActivityInitializer(this, getLevel());
    }

    @Override
    public void setupViews() {
        ((Button) findCachedView(ViewIds.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TMLoginActivity.this.submitLogin();
            }
        });
        ((EditText) findCachedView(ViewIds.password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the keyboard's "done" action.
                if (actionId == 6) {
                    TMLoginActivity.this.submitLogin();
                }
                // Returning false leaves the action unconsumed, so the keyboard still handles it
                // as it otherwise would.
                return false;
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        getThemer().applyCardStyle((LinearLayout) findCachedView(ViewIds.login_container),
                Arrays.<TextView>asList((EditText) findCachedView(ViewIds.email), (EditText) findCachedView(ViewIds.password)), new ArrayList<TextView>());
        getThemer().applyAccentButtonStyle(Arrays.asList((Button) findCachedView(ViewIds.login)));
        ((EditText) findCachedView(ViewIds.email)).setHint(getLocaliser().getString("login.labels.email"));
        ((EditText) findCachedView(ViewIds.password)).setHint(getLocaliser().getString("login.labels.password"));
        ((Button) findCachedView(ViewIds.login)).setText(getLocaliser().getString("login.labels.login"));
        ((TextView) findCachedView(ViewIds.overlay_text)).setText(getLocaliser().getString("login.labels.logging_in"));
    }

    private void submitLogin() {
        // The email is trimmed, but the password is sent as typed. A whitespace-only password
        // fails the check: "   " trims to empty and shows the validation toast, while " pass " is
        // sent with its spaces.
        String email = ((EditText) findCachedView(ViewIds.email)).getText().toString().trim();
        String password = ((EditText) findCachedView(ViewIds.password)).getText().toString();
        if (email.isEmpty() || password.trim().isEmpty() || !StringUtils.isValidEmail(email)) {
            ToastUtil.showAlertToast(this, getLocaliser().getString("login.message.validation"));
            return;
        }

        // The overlay stays up on success because the activity finishes; only the error path hides
        // it again.
        findCachedView(ViewIds.overlay).setVisibility(View.VISIBLE);
        this.authorService.authenticate(email, password, new ResultCallback<Account>() {
            @Override
            public void onSuccess(Account account) {
                // The start flow resumes at the terms check for this level, and this screen
                // finishes so it does not stay behind the next one.
                SplashRouter.INSTANCE.navigate(SplashRouter.INSTANCE.getCheckTerms(), TMLoginActivity.this, TMLoginActivity.this.getLevel());
                TMLoginActivity.this.finish();
            }

            @Override
            public void onError(List<String> errors) {
                TMLoginActivity.this.showLoginFailed();
            }
        });
    }

    private void showLoginFailed() {
        findCachedView(ViewIds.overlay).setVisibility(View.GONE);
        ToastUtil.showToast(this, getLocaliser().getString("login.message.error"));
    }

    // Looks up a view by id once and keeps it for later calls.
    public View findCachedView(int id) {
        // The map is created on first use. A null lookup result is stored too, but get then
        // returns null again, so a missing view is looked up anew on each call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
