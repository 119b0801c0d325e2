/*
 * Sends vote requests for labeled items on behalf of the session user, and subclasses supply the
 * two urls from each item's label. upVote and downVote each post the user id as a multipart form
 * to their url. Each passes back the raw response string, or null when no user is signed in or the
 * request fails. requestLike, requestUnlike and removeUpVote only route to one of these two
 * methods.
 */
package io.aida.plato.feature;

import com.koushikdutta.ion.builder.MultipartBodyBuilder;
import com.koushikdutta.ion.builder.Builders;
import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.RecordStore;
import io.aida.plato.models.ItemRecord;
import io.aida.plato.models.Labeled;
import io.aida.plato.models.User;
import io.aida.plato.repository.base.UserItemRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

public abstract class VoteAction extends RecordStore<ItemRecord> {
    protected abstract String getDownVoteUrl(String label);

    protected abstract String getUpVoteUrl(String label);

    /**
     * The repository is passed straight to the base store; the vote methods here neither read nor
     * write it.
     */
    public VoteAction(Context context, OrganisationLevel organisationLevel, UserItemRepository<ItemRecord> upVoteRepository) {
        super(context, organisationLevel, upVoteRepository);
    }

    public final void upVote(Labeled likable, final ResultCallback<String> callback) {
        User user = getSession().getUser();
        // Without a signed-in user no request is made and the callback gets null at once.
        if (user == null) {
            callback.onResult(null);
            return;
        }
        String upVoteUrl = getUpVoteUrl(likable.getLabel());
        MultipartBodyBuilder request = RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).fetch(upVoteUrl);
        // The user id is the only form field sent.
        request.setMultipartParameter("user", user.getId());
        ((Builders.Any.M) request).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
            @Override
            protected void onError(int code, String message) {
                callback.onResult(null);
            }

            @Override
            protected void onSuccess(String result) {
                // The response body is passed on as a raw string, without parsing.
                callback.onResult(result);
            }
        });
    }

    public final void downVote(Labeled likable, final ResultCallback<String> callback) {
        User user = getSession().getUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        // The url comes from the subclass, given the item's label.
        String downVoteUrl = getDownVoteUrl(likable.getLabel());
        MultipartBodyBuilder request = RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).fetch(downVoteUrl);
        request.setMultipartParameter("user", user.getId());
        ((Builders.Any.M) request).asString().withResponse().setCallback(new LevelResponseHandler(getLevel()) {
            @Override
            protected void onError(int code, String message) {
                callback.onResult(null);
            }

            @Override
            protected void onSuccess(String result) {
                callback.onResult(result);
            }
        });
    }

    // The vote url (getDownVoteUrl) adds the user's vote, the unvote url (getUpVoteUrl) removes it.
    public final void requestLike(Labeled likable, ResultCallback<String> callback) {
        downVote(likable, callback);
    }

    public final void requestUnlike(Labeled likable, ResultCallback<String> callback) {
        upVote(likable, callback);
    }

    /**
     * removeUpVote sends the very same request as requestUnlike.
     */
    public final void removeUpVote(Labeled likable, ResultCallback<String> callback) {
        upVote(likable, callback);
    }
}
