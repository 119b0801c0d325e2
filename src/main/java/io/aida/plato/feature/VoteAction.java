package io.aida.plato.feature;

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

    public VoteAction(Context context, OrganisationLevel organisationLevel, UserItemRepository<ItemRecord> upVoteRepository) {
        super(context, organisationLevel, upVoteRepository);
    }

    public final void upVote(Labeled likable, final Callback<String> callback) {
        User user = getSession().getUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        String upVoteUrl = getUpVoteUrl(likable.getLabel());
        f.l.b.t.q_2 request = RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).c(upVoteUrl);
        request.c("user", user.getId());
        ((f.l.b.t.h_2) request).b().a().b(new LevelResponseHandler(getLevel()) {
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

    public final void downVote(Labeled likable, final Callback<String> callback) {
        User user = getSession().getUser();
        if (user == null) {
            callback.onResult(null);
            return;
        }
        String downVoteUrl = getDownVoteUrl(likable.getLabel());
        f.l.b.t.q_2 request = RequestFactory.create(getContext().getApplicationContext(), getLevel(), user).c(downVoteUrl);
        request.c("user", user.getId());
        ((f.l.b.t.h_2) request).b().a().b(new LevelResponseHandler(getLevel()) {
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
}
