/*
 * Holds one shared no-op click listener, used for dialog buttons that need no action beyond the
 * dialog closing itself.
 */
package io.aida.plato.activities.challenges.quiz;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int it) {
    }
}
