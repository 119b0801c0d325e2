/*
 * Loads and posts questions for one event as a QuestionList2 through the inherited DataLoader.
 * buildUrl is overridden so every request goes to the event's question path, whatever its
 * arguments. postQuestion answers null at once for a blank title or a missing signed-in user.
 * Otherwise it posts the trimmed title and the device id as a multipart request. The reply is
 * parsed with the inherited parse and handed to the callback, and any error status yields null.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.AccessChecks;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.SessionQuestionRepository2;
import io.aida.plato.content.base.DataLoader;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.models.QuestionList2;
import io.aida.plato.models.User;

import kotlin.jvm.internal.Intrinsics;

public final class EventQuestions extends DataLoader<QuestionList2> {
    /**
     * Set once in the constructor and embedded in getPath; for example, "e9" gives
     * "events/e9/event_questions".
     */
    private final String eventId;

    @Override
    protected String buildUrl(String before, String after) {
        Intrinsics.checkParameterIsNotNull(before, "before");
        Intrinsics.checkParameterIsNotNull(after, "after");
        // The before and after arguments are ignored, and the URL is always the base path joined
        // with getPath by the level.
        return getLevel().buildJsonUrl(getBasePath(), getPath());
    }

    @Override
    protected String getPath() {
        return "events/" + this.eventId + "/event_questions";
    }

    public final void postQuestion(String title, ResultCallback<QuestionList2> callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        User currentUser = getUserService().getCurrentUser();
        // True for a null title, or for one that is empty once the leading and trailing characters
        // are stripped.
        boolean isBlank;
        if (title != null) {
            // trims characters up to ' ' from both ends
            int length = title.length() - 1;
            int i = 0;
            boolean startFound = false;
            // First i advances past leading characters, then length steps back past trailing ones.
            // For "  hi " i stops at 2 and length at 3, giving "hi". For "   " i ends at 3, past
            // length 2, giving an empty string.
            while (i <= length) {
                boolean isWhitespace = title.charAt(!startFound ? i : length) <= ' ';
                if (!startFound) {
                    if (!isWhitespace) {
                        startFound = true;
                    } else {
                        i++;
                    }
                } else {
                    if (!isWhitespace) {
                        break;
                    }
                    length--;
                }
            }
            isBlank = title.subSequence(i, length + 1).toString().length() == 0;
        } else {
            isBlank = true;
        }
        // A request needs both a signed-in user and a non-blank title; otherwise the callback gets
        // null synchronously at the end.
        if (currentUser != null && !isBlank) {
            String buildUrl = buildUrl("", "");
            MultipartBodyBuilder request = RequestFactory.create(getContext().getApplicationContext(), getLevel(), currentUser).fetch(buildUrl);
            if (title == null) {
                Intrinsics.throwNpe();
            }
            int i2 = title.length() - 1;
            int length2 = 0;
            boolean z5 = false;
            // Repeats the same trim so that the posted title carries no leading or trailing
            // whitespace.
            while (length2 <= i2) {
                boolean z3 = title.charAt(!z5 ? length2 : i2) <= ' ';
                if (!z5) {
                    if (!z3) {
                        z5 = true;
                    } else {
                        length2++;
                    }
                } else {
                    if (!z3) {
                        break;
                    }
                    i2--;
                }
            }
            request.setMultipartParameter("title", title.subSequence(length2, i2 + 1).toString());
            MultipartBodyBuilder bodyRequest = (Builders.Any.M) request;
            // device_id is sent beside the title in the same multipart body.
            bodyRequest.setMultipartParameter("device_id", AccessChecks.INSTANCE.getDeviceId(getContext()));
            ((Builders.Any.M) bodyRequest).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
                @Override
                protected void onError(int status, String message) {
                    Intrinsics.checkParameterIsNotNull(message, "message");
                    // The status and message are dropped, so the caller only sees null.
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.checkParameterIsNotNull(result, "result");
                    QuestionList2 questions = EventQuestions.this.parse(result);
                    callback.onResult(questions);
                }
            });
            return;
        }
        callback.onResult(null);
    }

    public EventQuestions(Context context, String featureId, String eventId, OrganisationLevel level) {
        super(context, featureId, level, new SessionQuestionRepository2(context, featureId, eventId, level));
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(featureId, "featureId");
        Intrinsics.checkParameterIsNotNull(eventId, "eventId");
        Intrinsics.checkParameterIsNotNull(level, "level");
        this.eventId = eventId;
    }
}
