/*
 * Shows a login prompt dialog whose title, message and button labels come from LocalizedStrings
 * for the given organisation level. The positive button posts a LevelHolderTwo carrying that level
 * on the default EventBus. The negative button calls the optional Refreshable. show2 is a static
 * entry point that forwards to the single shared instance.
 */
package io.aida.plato.login;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.greenrobot.event.EventBus;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.base.LocalizedStrings;
import io.aida.plato.util.Refreshable;
import kotlin.jvm.internal.Intrinsics;

public final class LoginAlert {

    /**
     * Created once in the static initializer; the private constructor keeps it the only instance.
     */
    public static final LoginAlert instance;

    static {
        LoginAlert alert = new LoginAlert();
        instance = alert;
    }

    private LoginAlert() {
    }

    public final void show(Context context, final OrganisationLevel level, final Refreshable refreshable) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        // The localiser is tied to the level, so the same keys may yield different text for
        // different levels.
        LocalizedStrings localiser = new LocalizedStrings(context, level);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(localiser.getString("login.alert.message"));
        builder.setTitle(localiser.getString("login.labels.login"));
        builder.setPositiveButton(localiser.getString("login.alert.btn"), (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new LevelHolderTwo(level));
            }
        }));
        builder.setNegativeButton(localiser.getString("login.alert.cancel"), (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // refreshable may be null, in which case cancelling only closes the dialog.
                Refreshable callback = refreshable;
                if (callback != null) {
                    callback.refresh();
                }

            }
        }));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static final void show2(Context context, OrganisationLevel level, Refreshable refreshable) {
        instance.show(context, level, refreshable);
    }
}
