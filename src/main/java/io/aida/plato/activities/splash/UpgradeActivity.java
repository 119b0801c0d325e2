/*
 * Shows a message and one update button: loadData finds the views, setupViews wires the button,
 * and refresh themes and labels them. The button opens this package's store listing. Back closes
 * the whole task, so this screen never hands control on to the rest of the app.
 */
package io.aida.plato.activities.splash;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.AppConfig;
import io.aida.plato.base.BaseActivity2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The forced-upgrade wall: the organisation needs a newer app than this one (plato_version.minimum_version), so
 * the app goes no further; the only way on is the store page of the app.
 */
public final class UpgradeActivity extends BaseActivity2 {
    private TextView messageView;
    private Button upgradeButton;

    /**
     * Returns the localised text for key, or the English fallback when the localiser returns an
     * empty string.
     */
    private String label(String key, String fallback) {
        String value = getLocaliser().getString(key);
        return value.isEmpty() ? fallback : value;
    }

    /**
     * Tries the market: scheme first, which a store app handles. When no app handles it,
     * ActivityNotFoundException is thrown and the same listing is opened as a web page instead.
     * The package name fills the id parameter in both.
     */
    private void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void loadData() {
        setTitle("");
        setContentView(R.layout.upgrade);
        messageView = findViewById(R.id.message);
        upgradeButton = findViewById(R.id.confirm);
    }

    @Override
    public void setupViews() {
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStore();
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
        getThemer().applyAccentButtonStyle(Arrays.asList(upgradeButton));
        messageView.setText(label("upgrade.message.info", "A newer version of this app is needed. Please update it to continue."));
        upgradeButton.setText(label("upgrade.labels.update", "Update"));
    }

    @Override
    public void onBackPressed() {
        // Closing the task on back keeps the user from returning past this screen to an earlier
        // step of the flow.
        finishAffinity();
    }
}
