package io.aida.plato.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        if (context != null) {
            h.a.a.d_2.a(context, text, Toast.LENGTH_LONG, true).show();
        }
    }

    public static void showLongToast(Context context, String text) {
        if (context != null) {
            h.a.a.d_2.b(context, text, Toast.LENGTH_LONG, true).show();
        }
    }

    public static void showAlertToast(Context context, String text) {
        if (context != null) {
            h.a.a.d_2.c(context, text, Toast.LENGTH_LONG, true).show();
        }
    }
}
