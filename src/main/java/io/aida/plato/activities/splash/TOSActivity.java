/*
 * Builds a terms screen with a message, a link, and accept and decline buttons: loadData finds the
 * views, setupViews attaches the clicks, and refresh themes them and fills the localised labels.
 * The link opens the terms-of-service URL from the organisation's app config with ACTION_VIEW.
 * Accepting stores the acceptance for this level and routes to the profile check, finishing this
 * screen. Declining closes the task.
 */
package io.aida.plato.activities.splash;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.AppConfig;
import io.aida.plato.PreferenceStore;
import io.aida.plato.base.BaseActivity2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The terms wall of the splash flow (app_config.force_accept_terms): the user reads the organisation's terms of
 * service and accepts them before going on to the profile check; declining leaves the app.
 */
public final class TOSActivity extends BaseActivity2 {
    private TextView messageView;
    private TextView termsLink;
    private Button acceptButton;
    private Button declineButton;

    /**
     * Returns the localised text for key, or the English fallback when the localiser returns an
     * empty string.
     */
    private String label(String key, String fallback) {
        String value = getLocaliser().getString(key);
        return value.isEmpty() ? fallback : value;
    }

    @Override
    public void loadData() {
        setTitle("");
        setContentView(R.layout.tos);
        messageView = findViewById(R.id.message);
        termsLink = findViewById(R.id.read_more);
        acceptButton = findViewById(R.id.confirm);
        declineButton = findViewById(R.id.cancel);
    }

    @Override
    public void setupViews() {
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read from the organisation's app config on each tap and handed to
                // whichever app handles ACTION_VIEW for it.
                String url = getOrganisation().getAppConfig().getTermsOfService();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The acceptance is stored per level before routing, so it is already saved when
                // the profile check starts. finish keeps the terms screen off the back stack.
                PreferenceStore.setAcceptPolicy(TOSActivity.this, getLevel(), true);
                SplashRouter router = SplashRouter.INSTANCE;
                router.navigate(router.getCheckProfile(), TOSActivity.this, getLevel());
                finish();
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes every activity of the task, and nothing is stored for the
                // level.
                finishAffinity();
            }
        });
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // setStatusBarColor only exists from API 21 and takes effect only with bar backgrounds
        // drawn and translucent status cleared.
        if (AppConfig.AndroidVersion.getSdkInt() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getHighlightColor());
        }
        getThemer().applyCardStyle((LinearLayout) findViewById(R.id.container), Arrays.asList(messageView), new ArrayList<TextView>());
        getThemer().applyTextLinkStyle(Arrays.asList(termsLink));
        getThemer().applyAccentButtonStyle(Arrays.asList(acceptButton));
        getThemer().applyOutlinedButtonStyle(Arrays.asList(declineButton));
        messageView.setText(label("tos.message.info", "Please read and accept the terms of service to continue."));
        // The link text reuses the profile screen's terms-of-service label key.
        termsLink.setText(label("profile.labels.terms_of_service", "Terms of service"));
        acceptButton.setText(label("tos.labels.accept", "Accept"));
        declineButton.setText(label("tos.labels.decline", "Decline"));
    }
}
