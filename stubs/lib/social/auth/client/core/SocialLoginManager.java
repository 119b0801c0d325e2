// Stands in for the social-login SDK's SocialLoginManager (an unidentified library, not served). The providers'
// own SDKs are not available: login() asks, by an activity request, for the provider's sign-in page of the
// configured key ("socialauth://<provider>/login?key=..."); the sign-in result comes back as that request's
// result, with the user in the extras access_token, user_id, secret, email, name, profile_picture.
// handleActivityResult() turns it into a SocialLoginResult for the registered callbacks, or a
// SocialLoginException when it was cancelled.
package social.auth.client.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import social.auth.client.core.result.data.SocialLoginResult;
import social.auth.client.core.result.data.SocialProvider;
import social.auth.client.core.result.error.SocialLoginException;

public final class SocialLoginManager {
    public static final int REQUEST_CODE = 4012;
    public static final Callbacks callbacks = new Callbacks();

    static SocialSdkConfig config = new SocialSdkConfig();
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static SocialProvider pendingProvider;
    private static final EnumSet<SocialProvider> signedIn = EnumSet.noneOf(SocialProvider.class);

    private SocialLoginManager() {
    }

    public static void initialize(Activity host) {
        activity = new WeakReference<>(host);
    }

    public static void login(SocialProvider provider) {
        String key = config.keys.get(provider);
        Activity host = activity.get();
        if (key == null || host == null) {
            throw new IllegalStateException(provider + " sign-in is not configured");
        }
        pendingProvider = provider;
        Uri uri = Uri.parse("socialauth://" + provider.name().toLowerCase(Locale.ROOT) + "/login")
                .buildUpon().appendQueryParameter("key", key).build();
        host.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), REQUEST_CODE);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) throws SocialLoginException {
        if (requestCode != REQUEST_CODE || pendingProvider == null) {
            return;
        }
        SocialProvider provider = pendingProvider;
        pendingProvider = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            throw new SocialLoginException(provider + " sign-in was cancelled");
        }
        SocialLoginResult result = new SocialLoginResult(true, provider,
                data.getStringExtra("access_token"), data.getStringExtra("user_id"), data.getStringExtra("secret"),
                data.getStringExtra("email"), data.getStringExtra("name"), data.getStringExtra("profile_picture"));
        signedIn.add(provider);
        callbacks.deliver(result);
    }

    public static void logout(SocialProvider provider, boolean clearToken) {
        signedIn.remove(provider);
    }

    /** The Kotlin default-argument form of logout(provider, clearToken = false). */
    public static void logout$default(SocialProvider provider, boolean clearToken, int mask, Object marker) {
        logout(provider, (mask & 2) != 0 ? false : clearToken);
    }

    public static final class Callbacks {
        private final List<Function1<? super SocialLoginResult, Unit>> listeners = new ArrayList<>();

        public void register(final Function1<? super SocialLoginResult, Unit> listener, LifecycleOwner owner) {
            listeners.add(listener);
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        listeners.remove(listener);
                    }
                }
            });
        }

        void deliver(SocialLoginResult result) {
            for (Function1<? super SocialLoginResult, Unit> listener : new ArrayList<>(listeners)) {
                listener.invoke(result);
            }
        }
    }
}
