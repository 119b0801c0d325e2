/*
 * Sends the device's push token to the server for the given organisation level. subscribeToken
 * first saves the token in PreferenceStore. It then posts the token as form fields, with the
 * device id and the logged-in user's id, to that level's push/subscribers.json through a request
 * built by RequestFactory. The reply is not acted on, because both callbacks are empty.
 */
package io.aida.plato.components.fcm;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.UrlEncodedBuilder;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.PreferenceStore;
import io.aida.plato.feature.UserAuthService;
import io.aida.plato.models.User;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

public class FcmRegistrar {
    /**
     * Same as subscribeToken.
     */
    public static void registerToken(Context context, OrganisationLevel organisationLevel, String token) {
        subscribeToken(context, organisationLevel, token);
    }

    public static void subscribeToken(Context context, OrganisationLevel organisationLevel, String token) {
        UserAuthService userAuthService = new UserAuthService(context, organisationLevel);
        User loggedInUser = userAuthService.getCurrentUser();
        // Stays empty when no user is logged in, so the token is then sent without a user.
        String userId = "";
        if(loggedInUser != null) {
            userId = loggedInUser.getId();
        }

        // Saved before the request is made, so it is kept even when the request fails.
        PreferenceStore.instance.setPushToken(context, token);
        RequestFactory requestFactory = RequestFactory.create(context.getApplicationContext(), organisationLevel, loggedInUser);
        UrlEncodedBuilder fcmSubscriptionRequest = requestFactory.fetch(organisationLevel.buildUrl(null, "push/subscribers.json"));
        fcmSubscriptionRequest.setBodyParameter("proto", "gcm");
        fcmSubscriptionRequest.setBodyParameter("device_id", PreferenceStore.instance.getDeviceId(context));
        fcmSubscriptionRequest.setBodyParameter("user_id", userId);
        fcmSubscriptionRequest.setBodyParameter("token", token);
        ((Builders.Any.U)fcmSubscriptionRequest).asString().withResponse().setCallback(new LevelResponseHandler(organisationLevel) {
            @Override
            protected void onError(int statusCode, String error) {
            }

            @Override
            protected void onSuccess(String bodyObj) {
            }
        });
    }
}
