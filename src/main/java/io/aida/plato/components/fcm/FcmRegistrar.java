package io.aida.plato.components.fcm;

import android.content.Context;

import f.l.b.t.i_2;
import f.l.b.t.s_2;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.User;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

public class FcmRegistrar {
    public static void subscribeToken(Context context, OrganisationLevel organisationLevel, String token) {
        UserAuthService userAuthService = new UserAuthService(context, organisationLevel);
        User loggedInUser = userAuthService.getCurrentUser();
        String userId = "";
        if(loggedInUser != null) {
            userId = loggedInUser.getId();
        }

        PreferenceStore.instance.setPushToken(context, token);
        RequestFactory requestFactory = RequestFactory.create(context.getApplicationContext(), organisationLevel, loggedInUser);
        s_2 fcmSubscriptionRequest = requestFactory.fetch(organisationLevel.buildUrl(null, "push/subscribers.json"));
        fcmSubscriptionRequest.d("proto", "gcm");
        fcmSubscriptionRequest.d("device_id", PreferenceStore.instance.getDeviceId(context));
        fcmSubscriptionRequest.d("user_id", userId);
        fcmSubscriptionRequest.d("token", token);
        ((i_2)fcmSubscriptionRequest).b().a().b(new LevelResponseHandler(organisationLevel) {
            @Override
            protected void onError(int statusCode, String error) {
            }

            @Override
            protected void onSuccess(String bodyObj) {
            }
        });
    }
}
