/*
 * Turns drawable resources into bitmaps and recolours them: loadBitmap draws a resource onto an
 * ARGB_8888 bitmap, tintBitmap repaints a bitmap in one colour through a SRC_IN filter, and
 * getTintedBitmap chains the two. The one-line methods near the end only route to these or to
 * withAlpha and deleteTempImages. Alongside these are alpha and dp helpers, soft-keyboard control
 * and removal of picker temp files. The class holds no state beyond one size constant.
 */
package io.aida.plato.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;

public class ImageUtils {

    // Icons without an intrinsic size (shapes, colours) are drawn at this size.
    private static final int DEFAULT_ICON_DP = 24;

    // Draws a drawable resource (bitmap or xml) into a bitmap.
    public static Bitmap loadBitmap(Resources resources, int resId) {
        Drawable drawable = ResourcesCompat.getDrawable(resources, resId, null);
        // Fallback side in pixels is 24 dp times density, for example 48 px at density 2.0 or 36
        // px at 1.5.
        int fallback = Math.round(DEFAULT_ICON_DP * resources.getDisplayMetrics().density);
        // Each side falls back on its own, so a drawable reporting -1, as colour drawables do,
        // gets the fallback square; a null drawable yields a transparent bitmap of that size.
        int width = drawable == null || drawable.getIntrinsicWidth() <= 0 ? fallback : drawable.getIntrinsicWidth();
        int height = drawable == null || drawable.getIntrinsicHeight() <= 0 ? fallback : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            // Without bounds a drawable keeps its default empty bounds and draws nothing.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    // Paints every visible pixel of the bitmap in the given colour, keeping its alpha.
    public static Bitmap tintBitmap(Context context, Bitmap source, int color) {
        // The source bitmap is left untouched; the tinted copy always has its size.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN takes the colour's RGB and multiplies the alphas: a pixel at alpha 128 under
        // opaque red comes out red at 128, and a translucent tint lowers every pixel's alpha
        // further.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Bitmap getTintedBitmap(Context context, int resId, int color) {
        return tintBitmap(context, loadBitmap(context.getResources(), resId), color);
    }

    public static int withAlpha(int color, float alpha) {
        // alpha is a fraction, so 0.5 gives round(127.5) = 128; the colour's own alpha is
        // replaced, not scaled.
        return Color.argb(Math.round(255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel: 24 dp at density 2.75 gives 66 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        // Falling back on the decor view still gives a window token when nothing has focus.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, EditText input) {
        if (activity == null || input == null) return;
        // The field takes focus first because the input method attaches to the focused view;
        // SHOW_IMPLICIT lets the system decline.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    // Deletes the images that pickers left in the temp folders of every level.
    public static void deleteTempImages(Context context) {
        if (context == null) return;
        // getExternalFilesDir returns null when shared storage is unavailable, and then nothing is
        // deleted.
        File root = context.getExternalFilesDir(null);
        if (root != null) deleteTempDirs(new File(root, "plato"));
    }

    private static void deleteTempDirs(File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null for a missing folder or a read error, which ends this branch
        // quietly.
        if (children == null) return;
        for (File child : children) {
            if (!child.isDirectory()) continue;
            // Any folder named temp at any depth loses only its direct files; the folder itself
            // stays and its subfolders are not entered.
            if (child.getName().equals("temp")) {
                File[] files = child.listFiles();
                if (files != null) for (File file : files) file.delete();
            } else {
                deleteTempDirs(child);
            }
        }
    }

    /**
     * Every method from here down is an alias; the resource-and-colour forms all tint through
     * getTintedBitmap.
     */
    public static Bitmap tintedBitmap(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    /**
     * Although it shares its name with loadBitmap(Resources, int), this overload tints the image.
     */
    public static Bitmap loadBitmap(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap loadTintedBitmap(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap tint(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap tint(Context context, Bitmap source, int color) { return tintBitmap(context, source, color); }

    public static Bitmap loadTinted(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap createTintedBitmap(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap tinted(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap tintImage(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap decodeBitmap(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap getTintedDrawable(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap tintIcon(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap withIconStyle(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap loadIcon(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap createIcon(Context context, int resId, int color) { return getTintedBitmap(context, resId, color); }

    public static Bitmap decodeResource(Resources resources, int resId) { return loadBitmap(resources, resId); }

    public static int adjustAlpha(int color, float alpha) { return withAlpha(color, alpha); }

    public static int applyAlpha(int color, float alpha) { return withAlpha(color, alpha); }

    public static int adjustColor(int color, float alpha) { return withAlpha(color, alpha); }

    public static void clear(Context context) { deleteTempImages(context); }
}
