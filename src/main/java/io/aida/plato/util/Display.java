package io.aida.plato.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

// Display helpers under the name some screens use; the work is done in ImageUtils.
public class Display {

    public static Bitmap setIconColor(Context context, int resId, int color) {
        return ImageUtils.getTintedBitmap(context, resId, color);
    }

    public static void hideKeyboard(Activity activity) {
        ImageUtils.hideKeyboard(activity);
    }
}
