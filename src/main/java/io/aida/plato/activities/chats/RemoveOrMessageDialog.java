/*
 * Builds and shows a themed dialog with two options for a participant of a conversation: one card
 * sends a message and the other removes the user from the group. Card styling, tinted icons and
 * localized labels are applied before the click listeners are attached. Each listener is given the
 * dialog so it can hide it after acting.
 */
package io.aida.plato.activities.chats;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtworks.live2018.R;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.base.ThemeStyler;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User;
import io.aida.plato.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class RemoveOrMessageDialog {

    /**
     * The single shared instance; the private constructor keeps callers on it. The class keeps no
     * state between calls, so each call builds a fresh dialog.
     */
    public static final RemoveOrMessageDialog instance = new RemoveOrMessageDialog();

    private RemoveOrMessageDialog() {
    }

    public final void showRemoveOrMessageDialog(Context context, OrganisationLevel level, final Conversation conversation, User user) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(conversation, "conversation");
        Intrinsics.checkParameterIsNotNull(user, "user");

        final ThemeStyler themer = new ThemeStyler(context, level);
        final LocalizedStrings localizer = new LocalizedStrings(context, level);

        final Dialog dialog = new Dialog(context);
        // The layout must be set before the findViewById calls below, or they find no views.
        dialog.setContentView(R.layout.remove_or_message);

        View container = dialog.findViewById(com.thoughtworks.live2018.R.id.container);
        View messageCard = dialog.findViewById(R.id.message_card);
        View removeCard = dialog.findViewById(R.id.remove_card);
        ImageView messageIcon = (ImageView) dialog.findViewById(R.id.message_icon);
        ImageView removeIcon = (ImageView) dialog.findViewById(R.id.remove_icon);
        TextView message = (TextView) dialog.findViewById(com.thoughtworks.live2018.R.id.message);
        TextView remove = (TextView) dialog.findViewById(R.id.remove);

        // The message and remove labels are passed in as the text views of the container card.
        themer.applyCardStyle(container, Arrays.asList(message, remove), new ArrayList());

        // Both icons are tinted with the theme accent colour, so they match the card styling
        // applied just above.
        removeIcon.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.delete_black_filled, themer.getAccentColor()));
        messageIcon.setImageBitmap(ImageUtils.getTintedBitmap(context, R.drawable.connect_selected, themer.getAccentColor()));

        message.setText(localizer.getString("chats.labels.send_message"));
        remove.setText(localizer.getString("chats.labels.remove_from_group"));

        // The remove listener also needs the conversation and the localizer, because it calls the
        // repository and shows localized result toasts.
        removeCard.setOnClickListener(new RemoveParticipantListener(context, level, conversation, user, localizer, dialog));
        messageCard.setOnClickListener(new MessageConversationListener(context, level, user, dialog));

        dialog.show();
    }
}
