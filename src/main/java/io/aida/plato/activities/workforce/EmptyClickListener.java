/*
 * Provides one shared, stateless dialog click listener whose onClick ignores both the dialog and
 * the button pressed.
 */
package io.aida.plato.activities.workforce;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    public static final EmptyClickListener instance = new EmptyClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
