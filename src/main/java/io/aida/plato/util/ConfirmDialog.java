/*
 * Shows an OK/Cancel alert whose button labels come from the level's localized strings, and
 * reports the choice through a ResultCallback.
 */
package io.aida.plato.util;

import android.content.Context;
import android.content.DialogInterface;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.feature.ResultCallback;

public class ConfirmDialog {

	public static void showConfirmDialog(Context context, OrganisationLevel level, String title, String message,
                                         final ResultCallback<Boolean> callback) {

        // A new lookup is made on each call, scoped to the given level.
        LocalizedStrings localizedStrings = new LocalizedStrings(context, level);

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(context);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setPositiveButton(localizedStrings.getString("global.labels.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(true);
            }
        });
        dialog.setNegativeButton(localizedStrings.getString("global.labels.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports null rather than false; only OK ever reports true.
                callback.onResult(null);
            }
        });
        // Dismissing the dialog without a button, as with Back, calls neither listener, so the
        // callback is not called at all.
        dialog.create().show();

	}
	
}
