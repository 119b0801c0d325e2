/*
 * Builds one screen with a message, a code field and a confirm button: loadData finds the views,
 * setupViews wires the button, and refresh themes and labels them. A tap on confirm checks the
 * trimmed code against the organisation. Only a matching code is saved for this level and leads on
 * through SplashRouter to the main screen. Back closes the whole task, so going back cannot get
 * round the screen.
 */
package io.aida.plato.activities.splash;

import android.annotation.TargetApi;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPrefs;
import io.aida.plato.base.BaseActivity2;
import io.aida.plato.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The access-code wall (LevelAccessEvent): an organisation with access codes opens only for one of them. The code
 * entered is checked against the organisation's, kept (AppPrefs.getAccessCode reads it back) and the app goes home.
 */
public final class AccessCodeActivity extends BaseActivity2 {
    private TextView messageView;
    private EditText codeEdit;
    private Button confirmButton;

    /**
     * Returns the localised text for key, or the English fallback when the localiser gives an
     * empty string, so no label is left blank.
     */
    private String label(String key, String fallback) {
        String value = getLocaliser().getString(key);
        return value.isEmpty() ? fallback : value;
    }

    @Override
    public void loadData() {
        setTitle("");
        setContentView(R.layout.access_code);
        messageView = findViewById(R.id.message);
        codeEdit = findViewById(R.id.code);
        confirmButton = findViewById(R.id.confirm);
    }

    @Override
    public void setupViews() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces are trimmed, so " abc " is checked and saved as "abc".
                String code = codeEdit.getText().toString().trim();
                // A wrong code only shows a toast; the screen stays open for another try.
                if (!getOrganisation().isAccessGranted(code)) {
                    ToastUtil.showAlertToast(AccessCodeActivity.this, label("access_code.message.invalid", "This access code is not valid."));
                    return;
                }
                // The code is saved under the current level before the router runs. The activity
                // then finishes, so back from the main screen does not return here.
                AppPrefs.INSTANCE.saveAccessCode(AccessCodeActivity.this, getLevel(), code);
                SplashRouter router = SplashRouter.INSTANCE;
                router.navigate(router.getOpenMain(), AccessCodeActivity.this, getLevel());
                finish();
            }
        });
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // Colouring the status bar needs API 21. The draw-bars flag and the cleared translucent
        // flag are what let setStatusBarColor take effect.
        if (AppConfig.AndroidVersion.getSdkInt() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getHighlightColor());
        }
        getThemer().applyCardStyle((LinearLayout) findViewById(R.id.container), Arrays.asList(messageView), new ArrayList<TextView>());
        getThemer().applyAccentButtonStyle(Arrays.asList(confirmButton));
        messageView.setText(label("access_code.message.info", "Please enter your access code to continue."));
        codeEdit.setHint(label("access_code.labels.code", "Access code"));
        confirmButton.setText(label("access_code.labels.continue", "Continue"));
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes every activity of this task, so back leaves the app instead of
        // passing the code check.
        finishAffinity();
    }
}
