/*
 * Shows long-duration Toasty messages in info, success, error and warning styles, doing nothing
 * when the context is null.
 */
package io.aida.plato.util;

import android.content.Context;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        if (context != null) {
            // The final true asks Toasty to draw the style's icon. showLongToast differs from this
            // method only in style (success instead of info), not in duration.
            Toasty.info(context, text, Toast.LENGTH_LONG, true).show();
        }
    }

    public static void showLongToast(Context context, String text) {
        if (context != null) {
            Toasty.success(context, text, Toast.LENGTH_LONG, true).show();
        }
    }

    public static void showAlertToast(Context context, String text) {
        if (context != null) {
            Toasty.error(context, text, Toast.LENGTH_LONG, true).show();
        }
    }

    /**
     * show, showSuccess and showError forward to the info, success and error variants above.
     */
    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void showSuccess(Context context, String text) {
        showLongToast(context, text);
    }

    public static void showError(Context context, String text) {
        showAlertToast(context, text);
    }

    public static void showWarning(Context context, String text) {
        if (context != null) {
            Toasty.warning(context, text, Toast.LENGTH_LONG, true).show();
        }
    }
}
