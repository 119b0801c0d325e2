/*
 * A click handler that removes one user from a conversation through the repository and reports the
 * outcome. On success it shows a long toast, posts a ConversationRemovedEvent on the default
 * EventBus and hides the dialog. On failure it shows a short error toast and leaves the dialog
 * open.
 */
package io.aida.plato.activities.chats;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.feature.ConversationRepository;
import io.aida.plato.feature.ResultCallback;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.util.ToastUtil;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class RemoveParticipantListener implements View.OnClickListener {
    final Context context;
    final Conversation conversation;
    final LocalizedStrings localizer;
    final OrganisationLevel level;
    final Dialog dialog;
    final User user;

    @Override
    public final void onClick(View it) {
        // A new repository is made for each click at the given organisation level. The result
        // arrives later, in the callback, not inside onClick.
        new ConversationRepository(context, level).removeParticipant(conversation.getId(), user, new ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation data) {
                Intrinsics.checkParameterIsNotNull(data, "data");
                ToastUtil.showLongToast(context, localizer.getString("chat.new_group.participants_removed_success"));
                // The event is posted before the dialog is hidden, so subscribers learn of the
                // removal even though the dialog is still on screen.
                de.greenrobot.event.EventBus.getDefault().post(new ConversationRemovedEvent(conversation.getId(), user.getId()));
                dialog.hide();
            }

            @Override
            public void onError(List<String> errors) {
                // The errors list is not shown; the user sees only the localized general failure
                // message.
                ToastUtil.showToast(context, localizer.getString("chat.new_group.participants_removed_error"));
            }
        });
    }

    RemoveParticipantListener(Context context, OrganisationLevel level, Conversation conversation, User user, LocalizedStrings localizer, Dialog dialog) {
        this.context = context;
        this.level = level;
        this.conversation = conversation;
        this.user = user;
        this.localizer = localizer;
        this.dialog = dialog;
    }
}
