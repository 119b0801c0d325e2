// Stands in for Toasty (es.dmoral.toasty, com.github.GrenderG:Toasty), which the registry does not serve:
// the four styled toasts the app shows, as plain Android toasts marked by their kind.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {

    private Toasty() {
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, "\u2714 ", message, duration, withIcon);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, "\u2139 ", message, duration, withIcon);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, "\u26A0 ", message, duration, withIcon);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, "\u2716 ", message, duration, withIcon);
    }

    private static Toast make(Context context, String icon, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, withIcon ? icon + message : message, duration);
    }
}
