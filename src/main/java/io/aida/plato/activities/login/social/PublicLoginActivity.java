/*
 * Public login screen offering Facebook, Twitter and Google sign-in through a social login SDK,
 * links to the email login and signup screens, and an optional skip. loadData sets the layout and
 * initialises the SDK with only the providers that the organisation's app config enables,
 * revealing their buttons. It also registers a result handler that forwards a successful provider
 * login to UserAuthService.loginWithSocial. setupViews wires the buttons: each provider button
 * shows the overlay and starts the SDK login, and onActivityResult passes activity results to the
 * SDK. Success ends in the base activity's completeLogin; failures hide the overlay and show a
 * login-failed toast.
 */
package io.aida.plato.activities.login.social;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.shaishavgandhi.loginbuttons.FacebookButton;
import com.shaishavgandhi.loginbuttons.GoogleButton;
import com.shaishavgandhi.loginbuttons.TwitterButton;
import com.thoughtworks.live2018.R;

import social.auth.client.core.SocialLoginManager;
import social.auth.client.core.SocialSdkConfig;
import social.auth.client.core.SocialSdkInitializer;
import social.auth.client.core.result.data.SocialLoginResult;
import social.auth.client.core.result.data.SocialProvider;
import social.auth.client.core.result.error.SocialLoginException;

import io.aida.plato.AppConfig;
import io.aida.plato.activities.login.email_password.EmailPasswordLoginActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordSignupActivity;
import io.aida.plato.login.SplashBaseActivity;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.feature.ResultCallback2;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.User;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtil;

import app.ui.ids.ViewIds;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PublicLoginActivity extends SplashBaseActivity {
    /**
     * View-id-to-View cache, created lazily by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    /**
     * Created in onCreate; the social result handler uses it to make the backend login call.
     */
    private UserAuthService userService;

    /**
     * Results are passed to the social SDK after the base class handles them. A
     * SocialLoginException raised there is reported to Sentry, hides the overlay and shows the
     * login-failed toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            SocialLoginManager.handleActivityResult(requestCode, resultCode, intent);
        } catch (SocialLoginException e) {
            Sentry.capture(e);
            RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.overlay);
            relativeLayout.setVisibility(View.GONE);
            ToastUtil.showToast(this, getLocaliser().getString("login.message.login_failed"));
        }
    }

    /**
     * Creates the auth service with this activity's level once the base onCreate has returned.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        CallbackManager.Factory.create();
        this.userService = new UserAuthService(this, getLevel());
    }

    @Override
    public void setupViews() {
        ((FacebookButton) _$_findCachedViewById(ViewIds.fb_login)).setOnClickListener(new View.OnClickListener() {
            // Each provider button follows the same pattern: it shows the overlay, then asks the
            // SDK to start that provider's login. Any exception is sent to Sentry, hides the
            // overlay again and shows a failure toast.
            @Override
            public final void onClick(View view) {
                try {
                    RelativeLayout overlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                    overlay.setVisibility(View.VISIBLE);
                    SocialLoginManager.login(SocialProvider.FACEBOOK);
                } catch (Exception e) {
                    Sentry.capture(e);
                    RelativeLayout overlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                    overlay.setVisibility(View.GONE);
                    PublicLoginActivity activity = PublicLoginActivity.this;
                    ToastUtil.showToast(activity, activity.getLocaliser().getString("login.message.login_failed"));
                }
            }
        });
        ((TwitterButton) _$_findCachedViewById(ViewIds.twitter_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    RelativeLayout overlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                    overlay.setVisibility(View.VISIBLE);
                    // The Twitter-specific rule that an email is required is applied later, in
                    // SocialLoginResultHandler, not here.
                    SocialLoginManager.login(SocialProvider.TWITTER);
                } catch (Exception e) {
                    Sentry.capture(e);
                    RelativeLayout overlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                    overlay.setVisibility(View.GONE);
                    PublicLoginActivity activity = PublicLoginActivity.this;
                    ToastUtil.showToast(activity, activity.getLocaliser().getString("login.message.login_failed"));
                }
            }
        });
        ((GoogleButton) _$_findCachedViewById(ViewIds.google_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    RelativeLayout overlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                    overlay.setVisibility(View.VISIBLE);
                    // A Google result is handled like Facebook's in the registered handler, with
                    // no email check.
                    SocialLoginManager.login(SocialProvider.GOOGLE);
                } catch (Exception e) {
                    Sentry.capture(e);
                    RelativeLayout overlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                    overlay.setVisibility(View.GONE);
                    PublicLoginActivity activity = PublicLoginActivity.this;
                    ToastUtil.showToast(activity, activity.getLocaliser().getString("login.message.login_failed"));
                }
            }
        });
        ((Button) _$_findCachedViewById(ViewIds.skip_login)).setOnClickListener(new View.OnClickListener() {
            // Skipping swaps the overlay text for the skipping label before showing the overlay,
            // then completes the login directly without calling the auth service.
            @Override
            public final void onClick(View view) {
                TextView overlayText = (TextView) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay_text);
                overlayText.setText(PublicLoginActivity.this.getLocaliser().getString("login.labels.skipping_login"));
                RelativeLayout overlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                overlay.setVisibility(View.VISIBLE);
                PublicLoginActivity.this.completeLogin();
            }
        });
        ((Button) _$_findCachedViewById(ViewIds.signup)).setOnClickListener(new View.OnClickListener() {
            // Opens the signup screen, passing this activity's level through IntentBuilder; the
            // intent is built before startActivity.
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(PublicLoginActivity.this, EmailPasswordSignupActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.putLevel(PublicLoginActivity.this.getLevel());
                intentBuilder.build();
                PublicLoginActivity.this.startActivity(intent);
            }
        });
        ((Button) _$_findCachedViewById(ViewIds.login)).setOnClickListener(new View.OnClickListener() {
            // Opens the email login screen with the same level and an extra "isChild" flag set to
            // true, which the signup path does not set.
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(PublicLoginActivity.this, EmailPasswordLoginActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.putLevel(PublicLoginActivity.this.getLevel());
                intentBuilder.putExtra("isChild", true);
                intentBuilder.build();
                PublicLoginActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void loadData() {
        // The layout is set first because SocialSdkSetup and the visibility lines below look up
        // views in it.
        setContentView(R.layout.public_login);
        Application application = getApplication();

        // Registers each enabled social provider with the login SDK and shows its button
        final class SocialSdkSetup extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                configure((SocialSdkConfig) o);
                return Unit.INSTANCE;
            }

            /**
             * For each provider whose config is enabled, registers its key (and, for Twitter, its
             * secret) with the SDK and makes its button visible; buttons of disabled providers
             * keep the visibility the layout gives them. Facebook also has its own SDK given the
             * application id and initialised before configureFacebook is called.
             */
            public final void configure(SocialSdkConfig $receiver) {
                PublicLoginActivity activity = PublicLoginActivity.this;
                if (activity.getOrganisation().getAppConfig().getFacebookConfig().isEnabled()) {
                    FacebookSdk.setApplicationId(activity.getOrganisation().getAppConfig().getFacebookConfig().getKey());
                    FacebookSdk.sdkInitialize(activity);
                    $receiver.configureFacebook(activity.getOrganisation().getAppConfig().getFacebookConfig().getKey(), FacebookLoginOptions.INSTANCE);
                    Button button = (FacebookButton) activity._$_findCachedViewById(ViewIds.fb_login);
                    button.setVisibility(View.VISIBLE);
                }
                if (activity.getOrganisation().getAppConfig().getTwitterConfig().isEnabled()) {
                    $receiver.configureTwitter(activity.getOrganisation().getAppConfig().getTwitterConfig().getKey(),
                            activity.getOrganisation().getAppConfig().getTwitterConfig().getSecret());
                    Button button = (TwitterButton) activity._$_findCachedViewById(ViewIds.twitter_login);
                    button.setVisibility(View.VISIBLE);
                }
                if (activity.getOrganisation().getAppConfig().getGoogleConfig().isEnabled()) {
                    $receiver.configureGoogle(activity.getOrganisation().getAppConfig().getGoogleConfig().getKey(), GoogleLoginOptions.INSTANCE);
                    Button button = (GoogleButton) activity._$_findCachedViewById(ViewIds.google_login);
                    button.setVisibility(View.VISIBLE);
                }
            }

            SocialSdkSetup() {
                super(1);
            }
        }
        // The SDK is initialised with the provider setup first; only then is the login manager
        // bound to this activity.
        SocialSdkInitializer.initialize(application, new SocialSdkSetup());
        SocialLoginManager.initialize(this);

        // Sends a successful social login to the backend
        final class SocialLoginResultHandler extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                onResult((SocialLoginResult) o);
                return Unit.INSTANCE;
            }

            /**
             * Splits the result into per-provider token and id slots, leaving the other providers'
             * slots null, and passes them all to loginWithSocial. The secret is reassigned by
             * whichever provider branch matches, so it ends up holding that provider's secret.
             * Example: a Google result fills googleToken and googleUserId from the result and uses
             * the Google secret, while the Facebook and Twitter values stay null.
             */
            public final void onResult(final SocialLoginResult result) {
                if (result.isSuccess()) {
                    String facebookToken;
                    String facebookUserId;
                    String secret;
                    if (result.getProvider() == SocialProvider.FACEBOOK) {
                        facebookToken = result.getAccessToken();
                        facebookUserId = result.getUserId();
                        secret = result.getSecret();
                    } else {
                        secret = null;
                        facebookToken = null;
                        facebookUserId = null;
                    }
                    String twitterToken;
                    String twitterUserId;
                    if (result.getProvider() == SocialProvider.TWITTER) {
                        twitterToken = result.getAccessToken();
                        twitterUserId = result.getUserId();
                        secret = result.getSecret();
                        // A Twitter login without an email is rejected here: the overlay is
                        // hidden, a failure toast is shown and no backend call is made.
                        if (StringUtils.isEmpty(result.getEmail())) {
                            RelativeLayout noEmailOverlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                            noEmailOverlay.setVisibility(View.GONE);
                            PublicLoginActivity activity = PublicLoginActivity.this;
                            ToastUtil.showToast(activity, activity.getLocaliser().getString("login.message.login_failed"));
                            return;
                        }
                    } else {
                        twitterToken = null;
                        twitterUserId = null;
                    }
                    String googleUserId;
                    String googleToken;
                    if (result.getProvider() == SocialProvider.GOOGLE) {
                        googleToken = result.getAccessToken();
                        googleUserId = result.getUserId();
                        secret = result.getSecret();
                    } else {
                        googleToken = null;
                        googleUserId = null;
                    }
                    RelativeLayout overlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                    overlay.setVisibility(View.VISIBLE);
                    // The second argument is always an empty string; the name, email and picture
                    // come from the provider result.
                    PublicLoginActivity.this.userService
                            .loginWithSocial(result.getName(), "", result.getEmail(), result.getProfilePicture(), facebookToken, facebookUserId, twitterToken, twitterUserId, googleToken, googleUserId, secret, new ResultCallback2<User>() {
                        // On a backend failure, besides hiding the overlay and showing the toast,
                        // the provider session is logged out through the SDK's default-argument
                        // logout overload.
                        @Override
                        public void onStatus(int statusCode) {
                            RelativeLayout failedOverlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                            failedOverlay.setVisibility(View.GONE);
                            SocialLoginManager.logout$default(result.getProvider(), false, 2, null);
                            PublicLoginActivity activity = PublicLoginActivity.this;
                            ToastUtil.showToast(activity, activity.getLocaliser().getString("login.message.login_failed"));
                        }

                        @Override
                        public void onResult(int statusCode, User data) {
                            PublicLoginActivity.this.completeLogin();
                        }
                    });
                } else {
                    // An unsuccessful provider result only hides the overlay and shows the toast;
                    // nothing is sent to the backend.
                    RelativeLayout failedOverlay = (RelativeLayout) PublicLoginActivity.this._$_findCachedViewById(ViewIds.overlay);
                    failedOverlay.setVisibility(View.GONE);
                    PublicLoginActivity activity = PublicLoginActivity.this;
                    ToastUtil.showToast(activity, activity.getLocaliser().getString("login.message.login_failed"));
                }
            }

            SocialLoginResultHandler() {
                super(1);
            }
        }
        // The handler is registered together with this activity, after both SDK initialisations.
        SocialLoginManager.callbacks.register(new SocialLoginResultHandler(), this);
        Button button = (Button) _$_findCachedViewById(ViewIds.skip_login);
        // The skip button and the Facebook disclaimer each take one of two visibility values from
        // their app-config flags; the disclaimer starts at 0 and is changed to 8 only when its
        // flag is off.
        int disclaimerVisibility = 0;
        button.setVisibility(getOrganisation().getAppConfig().isSkipLoginEnabled() ? 0 : 8);
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.fb_disclaimer);
        if (!getOrganisation().getAppConfig().isFacebookDisclaimerEnabled()) {
            disclaimerVisibility = 8;
        }
        textView.setVisibility(disclaimerVisibility);
    }

    @Override
    @TargetApi(21)
    public void refresh() {
        // The window flags and the status-bar colour change only on API 21 or later.
        if (AppConfig.AndroidVersion.getSdkInt() >= 21) {
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            Window window = getWindow();
            window.setStatusBarColor(getThemer().getHighlightColor());
        }
        // The disclaimer gets the thin typeface and the skip button the regular one, and both are
        // then passed as the labels list to the card styling.
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.fb_disclaimer);
        textView.setTypeface(getThinTypeface());
        Button button = (Button) _$_findCachedViewById(ViewIds.skip_login);
        button.setTypeface(getRegularTypeface());
        ThemeStyler themer = getThemer();
        List buttons = Arrays.asList(new Button[]{(Button) _$_findCachedViewById(ViewIds.signup), (Button) _$_findCachedViewById(ViewIds.login)});
        themer.applyAccentButtonStyle(buttons);
        themer = getThemer();
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.login_container);
        List labels = Arrays.asList(new TextView[]{(TextView) _$_findCachedViewById(ViewIds.fb_disclaimer), (Button) _$_findCachedViewById(ViewIds.skip_login)});
        themer.applyCardStyle(linearLayout, labels, new ArrayList());
        Button labelButton = (Button) _$_findCachedViewById(ViewIds.skip_login);
        // The labels for skip, signup and login are set as hints, not as text, using localiser
        // keys.
        labelButton.setHint(getLocaliser().getString("login.labels.skip"));
        labelButton = (Button) _$_findCachedViewById(ViewIds.signup);
        labelButton.setHint(getLocaliser().getString("login.labels.create_account"));
        labelButton = (Button) _$_findCachedViewById(ViewIds.login);
        labelButton.setHint(getLocaliser().getString("login.labels.login"));
        // Default overlay text; pressing the skip button replaces it with the skipping label.
        TextView overlayText = (TextView) _$_findCachedViewById(ViewIds.overlay_text);
        overlayText.setText(getLocaliser().getString("login.labels.logging_in"));
        ((GoogleButton) _$_findCachedViewById(ViewIds.google_login)).setBackgroundColor(getThemer().parseColor("#CF4332"));
    }

    /**
     * Same cache lookup as in the other activities: a miss calls findViewById and stores the
     * result, and a stored null is searched for again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
