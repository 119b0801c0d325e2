package io.aida.plato.util;

import android.content.Context;

// The toasts of ToastUtil under the name some callers use.
public class ToastUtils {

    /**
     * All three forward their arguments unchanged to ToastUtil.
     */
    public static void showError(Context context, String text) {
        ToastUtil.showError(context, text);
    }

    public static void showSuccess(Context context, String text) {
        ToastUtil.showSuccess(context, text);
    }

    public static void showWarning(Context context, String text) {
        ToastUtil.showWarning(context, text);
    }
}
