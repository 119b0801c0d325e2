package io.aida.plato.feature;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.models.PollList;
import io.aida.plato.models.User;
import io.aida.plato.repository.PollRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;
import m.x.d.Intrinsics;
import m.x.d.StringCompanionObject;

import java.io.File;
import java.util.Arrays;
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
        if (user == null) {
            callback.onResult((Boolean)null);
        } else {
            RequestFactory requestFactory = RequestFactory.create(this.getContext().getApplicationContext(), this.getLevel(), user);
            OrganisationLevel level = this.getLevel();
            String featureId = this.getFeatureId();
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Object[] formatArgs = new Object[]{this.getEndpoint()};
            String path = String.format("%s/crublish", Arrays.copyOf(formatArgs, formatArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
            f.l.b.t.q_2 request = requestFactory.fetch(level.buildJsonUrl(featureId, path));
            JsonObjectBuilder questionBuilder = new JsonObjectBuilder();
            questionBuilder.putString("default_ln", question);
            request.c("localised_question", questionBuilder.getJson().toString());
            request.c("should_send_notification", String.valueOf(sendNotification));
            request.c("view_results", viewResults);
            request.c("access_level", "0");
            f.l.b.t.h_2 multipartRequest = (f.l.b.t.h_2) request;
            if (file != null) {
                multipartRequest.a("question_image", file);
            }
            for (String option : options) {
                JsonObjectBuilder optionBuilder = new JsonObjectBuilder();
                optionBuilder.putString("default_ln", option);
                JSONObject localisedOption = optionBuilder.getJson();
                JsonObjectBuilder optionWrapper = new JsonObjectBuilder();
                optionWrapper.putObject("localised_option", localisedOption);
                multipartRequest.c("poll_options[]", optionWrapper.getJson().toString());
            }
            multipartRequest.b().a().b(new LevelResponseHandler(this.getLevel()) {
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

    public final void publishPoll(String id, final ResultCallback<Boolean> callback) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        if (user == null) {
            callback.onResult((Boolean)null);
        } else {
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Object[] formatArgs = new Object[]{this.getEndpoint(), id};
            String path = String.format("%s/%s/publish", Arrays.copyOf(formatArgs, formatArgs.length));
            Intrinsics.checkExpressionValueIsNotNull(path, "java.lang.String.format(format, *args)");
            f.l.b.t.q_2 request = RequestFactory.create(this.getContext().getApplicationContext(), this.getLevel(), user).fetch(this.getLevel().buildJsonUrl(this.getFeatureId(), path));
            request.c("id", id);
            ((f.l.b.t.h_2) request).b().a().b(new LevelResponseHandler(this.getLevel()) {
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
            f.l.b.t.r_2 request = RequestFactory.create(this.getContext().getApplicationContext(), this.getLevel(), user).get(this.getLevel().buildJsonUrl(this.getFeatureId(), this.getEndpoint()));
            if (isPublished == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            request.b("is_published", String.valueOf(isPublished.booleanValue()));

            ((f.l.b.t.d_2) request).b().a().b(new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int code, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    callback.onResult((PollList)null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    callback.onResult(new PollList(JsonHelper.INSTANCE.parseJsonArray(result)));
                }
            });
        }

    }

    @Override
    protected String getEndpoint() {
        return "polls";
    }
}
