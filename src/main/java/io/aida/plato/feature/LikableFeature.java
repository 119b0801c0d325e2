package io.aida.plato.feature;

import android.content.Context;

import f.l.b.t.h_2;
import f.l.b.t.q_2;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.content.base.RecordStore;
import io.aida.plato.models.ItemReference;
import io.aida.plato.models.Labeled;
import io.aida.plato.models.User;
import io.aida.plato.repository.base.UserItemRepository;
import io.aida.plato.util.LevelResponseHandler;
import io.aida.plato.util.RequestFactory;

import m.x.d.Intrinsics;

public abstract class LikableFeature extends RecordStore<ItemReference> {
    public LikableFeature(Context context, OrganisationLevel level, UserItemRepository<ItemReference>
            downVoteRepository) {
        super(context, level, downVoteRepository);
        Intrinsics.b(context, "context");
        Intrinsics.b(level, "level");
        Intrinsics.b(downVoteRepository, "downVoteRepository");
    }

    protected abstract String buildLikeUrl(String label);

    protected abstract String buildUnlikeUrl(String label);

    public final void like(final Labeled likable, final ResultCallback<String> callback) {
        Intrinsics.b(likable, "likable");
        Intrinsics.b(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        if (user == null) {
            callback.onResult(null);
        } else {
            String url = this.buildLikeUrl(likable.getLabel());
            Context context = this.getContext().getApplicationContext();
            q_2 request = RequestFactory.create(context, this.getLevel(), user).c(url);
            request.c("user", user.getId());
            LevelResponseHandler handler = new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.b(message, "message");
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.b(result, "result");
                    callback.onResult(result);
                }
            };
            ((h_2) request).b().a().b(handler);
        }
    }

    public final void unlike(final Labeled likable, final ResultCallback<String> callback) {
        Intrinsics.b(likable, "likable");
        Intrinsics.b(callback, "callback");
        User user = this.getUserAuthService().getCurrentUser();
        if (user == null) {
            callback.onResult(null);
        } else {
            String url = this.buildUnlikeUrl(likable.getLabel());
            Context context = this.getContext().getApplicationContext();
            q_2 request = RequestFactory.create(context, this.getLevel(), user).c(url);
            request.c("user", user.getId());

            LevelResponseHandler handler = new LevelResponseHandler(this.getLevel()) {
                @Override
                protected void onError(int statusCode, String message) {
                    Intrinsics.b(message, "message");
                    callback.onResult(null);
                }

                @Override
                protected void onSuccess(String result) {
                    Intrinsics.b(result, "result");
                    callback.onResult(result);
                }
            };
            ((h_2) request).b().a().b(handler);
        }
    }
}
