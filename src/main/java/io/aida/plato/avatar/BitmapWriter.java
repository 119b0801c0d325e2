package io.aida.plato.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import io.aida.plato.util.FileUtils;

import java.io.File;
import java.io.IOException;

// Puts loaded bitmaps where they go: into a file, or into an image view scaled to the view's width.
public final class BitmapWriter {

    private BitmapWriter() {
    }

    public static void write(Bitmap bitmap, File file) throws IOException {
        FileUtils.saveBitmap(bitmap, file);
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        FileUtils.saveBitmap(bitmap, file);
    }

    // Scales the bitmap down to the view's width, keeping its aspect ratio, and shows it.
    public static void write(Context context, ImageView view, Bitmap bitmap) {
        if (bitmap == null) return;
        int width = view.getWidth();
        if (width > 0 && bitmap.getWidth() > width) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        view.setImageBitmap(bitmap);
    }

    public static void showBitmap(Context context, ImageView view, Bitmap bitmap) {
        write(context, view, bitmap);
    }
}
