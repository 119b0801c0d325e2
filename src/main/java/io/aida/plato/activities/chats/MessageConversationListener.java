/*
 * A click handler that opens the conversation modal for one chosen user. It looks up any existing
 * local conversation with that user and passes the conversation id, the recipient id and a display
 * name through the intent. It then starts the activity and hides the dialog that held the button.
 */
package io.aida.plato.activities.chats;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.feature.ConversationRepository;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.util.IntentBuilder;

final class MessageConversationListener implements View.OnClickListener {
    final Context context;
    final Dialog dialog;
    final OrganisationLevel level;
    final User user;

    @Override
    public final void onClick(View it) {
        Intent intent = new Intent(context, ConversationModalActivity.class);
        Conversation conversation = new ConversationRepository(context, level).getLocalStore().findByUserId(user.getId());
        IntentBuilder b = new IntentBuilder(intent);
        b.withLevel(level);
        // With no local conversation, the intent carries no conversation_id, only to_id and name.
        if (conversation != null) {
            b.putString("conversation_id", conversation.getId());
        }
        b.putString("to_id", user.getId());
        String name = null;
        if (conversation != null) {
            name = conversation.getDisplayTitle(user.getId());
        }
        // Uses the user's full name when there is no conversation or when the conversation gives
        // no title for this user.
        if(name == null) name = user.getFullName();
        b.putString("name", name);
        b.apply();
        context.startActivity(intent);
        dialog.hide();
    }

    MessageConversationListener(Context context, OrganisationLevel level, User user, Dialog dialog) {
        this.context = context;
        this.level = level;
        this.user = user;
        this.dialog = dialog;
    }
}
