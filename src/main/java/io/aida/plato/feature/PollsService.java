/*
 * Loads polls for one feature through DataLoader and PollRepository, and sends poll changes to the
 * server. It creates a poll with options and an optional image, publishes a poll, lists polls by
 * published state and saves the feature's settings. Each request is sent as the user from
 * getUserAuthService and addressed through the level, mostly under the polls endpoint. createPoll,
 * publishPoll and setPublished report null at once when there is no current user. Results come
 * back through ResultCallback: true, a parsed PollList, or the stored organisation on success.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.RequestBuilder;
import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.App;
import io.aida.plato.models.PollList;
import io.aida.plato.models.User;
import io.aida.plato.repository.PollRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class PollsService extends DataLoader<PollList> {
    public PollsService(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new PollRepository(context, featureId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(level, "level");
    }

    public final void createPoll(String question, List<String> options, File file, boolean sendNotification, String viewResults, final ResultCallback<Boolean> callback) {
        Intrinsics.checkParameterIsNotNull(question, "question");
        Intrinsics.checkParameterIsNotNull(options, "options");
        Intrinsics.checkParameterIsNotNull(viewResults, "viewResults");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        // With no current user the callback gets null immediately and no request is made.
        if (user == null) {
            callback.onResult((Boolean)null);
        } else {
            RequestFactory requestFactory = RequestFactory.create(this.getContext().getApplicationContext(), this.getLevel(), user);
            OrganisationLevel level = this.getLevel();
            String featureId = this.getFeatureId();
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Object[] formatArgs = new Object[]{this.getEndpoint()};
            // With the polls endpoint this yields polls/crublish, passed with the feature id to
            // buildJsonUrl.
            String path = String.format("%s/crublish", Arrays.copyOf(formatArgs, formatArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
            MultipartBodyBuilder request = requestFactory.fetch(level.buildJsonUrl(featureId, path));
            JsonObjectBuilder questionBuilder = new JsonObjectBuilder();
            // The question is wrapped as {"default_ln": question} and sent as that JSON text in
            // one form field.
            questionBuilder.putString("default_ln", question);
            request.setMultipartParameter("localised_question", questionBuilder.getJson().toString());
            // The flag is sent as the text true or false; access_level is always the fixed value
            // 0.
            request.setMultipartParameter("should_send_notification", String.valueOf(sendNotification));
            request.setMultipartParameter("view_results", viewResults);
            request.setMultipartParameter("access_level", "0");
            Builders.Any.M multipartRequest = (Builders.Any.M) request;
            // The image part is added only when a file is given; a null file sends the poll
            // without one.
            if (file != null) {
                multipartRequest.setMultipartFile("question_image", file);
            }
            // Each option becomes its own poll_options[] part, in list order, holding
            // {"localised_option": {"default_ln": option}}. Options Yes and No give two such
            // parts, and an empty list gives none.
            for (String option : options) {
                JsonObjectBuilder optionBuilder = new JsonObjectBuilder();
                optionBuilder.putString("default_ln", option);
                JSONObject localisedOption = optionBuilder.getJson();
                JsonObjectBuilder optionWrapper = new JsonObjectBuilder();
                optionWrapper.putObject("localised_option", localisedOption);
                multipartRequest.setMultipartParameter("poll_options[]", optionWrapper.getJson().toString());
            }
            multipartRequest.asString().withResponse().setCallback(new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int code, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult((Boolean)null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    // Success reports true without reading the response body.
                    callback.onResult(true);
                }
            });
        }

    }

    public final void publishPoll(String id, final ResultCallback<Boolean> callback) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        if (user == null) {
            callback.onResult((Boolean)null);
        } else {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Object[] formatArgs = new Object[]{this.getEndpoint(), id};
            // For poll id 9 this gives polls/9/publish; the id is also sent as a form field.
            String path = String.format("%s/%s/publish", Arrays.copyOf(formatArgs, formatArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
            MultipartBodyBuilder request = RequestFactory.create(this.getContext().getApplicationContext(), this.getLevel(), user).fetch(this.getLevel().buildJsonUrl(this.getFeatureId(), path));
            request.setMultipartParameter("id", id);
            ((Builders.Any.M) request).asString().withResponse().setCallback(new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int code, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult((Boolean)null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    callback.onResult(true);
                }
            });
        }

    }

    public final void setPublished(Boolean isPublished, final ResultCallback<PollList> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        if (user == null) {
            callback.onResult((PollList)null);
        } else {
            // A GET on the polls endpoint itself; only the is_published query below narrows the
            // list.
            RequestBuilder request = RequestFactory.create(this.getContext().getApplicationContext(), this.getLevel(), user).get(this.getLevel().buildJsonUrl(this.getFeatureId(), this.getEndpoint()));
            // A null flag throws a NullPointerException here, after the user check. With no
            // current user, a null flag still yields a null result instead.
            if (isPublished == null) {
                Intrinsics.throwNpe();
                // Never reached, since throwNpe always throws; it only satisfies the compiler.
                throw null;
            }
            request.addQuery("is_published", String.valueOf(isPublished.booleanValue()));

            ((Builders.Any.B) request).asString().withResponse().setCallback(new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int code, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult((PollList)null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    // The body is parsed as a JSON array and wrapped in a PollList for the
                    // callback.
                    callback.onResult(new PollList(JsonHelper.INSTANCE.parseJsonArray(result)));
                }
            });
        }

    }

    @Override
    protected String getEndpoint() {
        return "polls";
    }

    // Saves the settings of the polls feature; the server answers with the updated organisation, which is stored.
    public final void create(JSONObject settings, final ResultCallback<App> callback) {
        User user = this.getUserAuthService().getCurrentUser();
        // Whatever user is current, null included, is passed on, and the request is a PUT to
        // feature_selections/<featureId> addressed through the level alone. The org.json settings
        // are re-parsed from their text into a Gson JsonObject, the body type this builder takes.
        RequestFactory.create(this.getContext().getApplicationContext(), this.getLevel(), user)
                .put(this.getLevel().buildJsonUrl("feature_selections/" + this.getFeatureId()))
                .setJsonObjectBody((JsonObject) new JsonParser().parse(settings.toString()))
                .asString()
                .withResponse()
                .setCallback(new LevelResponseHandler(this.getLevel()) {
                    @Override
                    protected void onSuccess(String result) {
                        App organisation = new App(JsonHelper.parseJsonObject(result));
                        // The organisation is stored through the level's handler and then cached
                        // under its id before the callback runs, so the callback sees both
                        // updated.
                        PollsService.this.getLevel().createHandler(PollsService.this.getContext()).storeOrganisation(organisation);
                        Cache.Companion.getInstance().put(organisation.getId(), organisation);
                        callback.onResult(organisation);
                    }

                    @Override
                    protected void onError(int statusCode, String message) {
                        // Failure goes to onFailure with the server message as a one-item list,
                        // where the other methods here pass null.
                        callback.onFailure(Collections.singletonList(message));
                    }
                });
    }
}
