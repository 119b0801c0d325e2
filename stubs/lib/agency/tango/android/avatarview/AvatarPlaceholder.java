// Stands in for agency.tango.android:avatar-view's AvatarPlaceholder (not served by the registry):
// a Drawable that fills a colour picked from the name and draws the name's first letter.
package agency.tango.android.avatarview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AvatarPlaceholder extends Drawable {
    public static final String DEFAULT_PLACEHOLDER_STRING = "-";
    private static final int DEFAULT_TEXT_SIZE_PERCENTAGE = 100;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String avatarText;
    private final float textSizePercentage;
    private float textStartXPoint;
    private float textStartYPoint;

    public AvatarPlaceholder(String name) {
        this(name, DEFAULT_TEXT_SIZE_PERCENTAGE, DEFAULT_PLACEHOLDER_STRING);
    }

    public AvatarPlaceholder(String name, int textSizePercentage) {
        this(name, textSizePercentage, DEFAULT_PLACEHOLDER_STRING);
    }

    public AvatarPlaceholder(String name, String defaultString) {
        this(name, DEFAULT_TEXT_SIZE_PERCENTAGE, defaultString);
    }

    public AvatarPlaceholder(String name, int textSizePercentage, String defaultString) {
        this.textSizePercentage = textSizePercentage;
        this.avatarText = convertNameToAvatarText(name, defaultString);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(convertStringToColor(name));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), backgroundPaint);
        canvas.drawText(avatarText, textStartXPoint, textStartYPoint, textPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        textPaint.setTextSize(bounds.height() / 2f * textSizePercentage / 100f);
        textStartXPoint = bounds.exactCenterX() - textPaint.measureText(avatarText) / 2f;
        textStartYPoint = bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2f;
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        backgroundPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static String convertNameToAvatarText(String name, String defaultString) {
        return name == null || name.trim().isEmpty() ? defaultString : String.valueOf(name.trim().charAt(0)).toUpperCase();
    }

    private static int convertStringToColor(String text) {
        int hash = text == null || text.isEmpty() ? 0 : text.hashCode();
        float[] hsv = {Math.abs(hash % 360), 0.5f, 0.75f};
        return Color.HSVToColor(hsv);
    }
}
