package io.aida.plato.activities.splash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.aida.plato.AppConfig;

/** The launcher: starts the splash flow at the app's root level, which it hands on as the "level" extra. */
public final class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashRouter.INSTANCE.navigate(SplashRouter.INSTANCE.getFirstTimeDownload(), this, AppConfig.instance.getCredentials());
    }
}
