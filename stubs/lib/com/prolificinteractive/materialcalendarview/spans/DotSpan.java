// Stands in for com.prolificinteractive.materialcalendarview.spans.DotSpan (material-calendarview 1.4.3):
// draws a dot under the day's label.
package com.prolificinteractive.materialcalendarview.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class DotSpan implements LineBackgroundSpan {
    public static final float DEFAULT_RADIUS = 3;

    private final float radius;
    private final int color;

    public DotSpan() {
        this(DEFAULT_RADIUS, 0);
    }

    public DotSpan(int color) {
        this(DEFAULT_RADIUS, color);
    }

    public DotSpan(float radius) {
        this(radius, 0);
    }

    public DotSpan(float radius, int color) {
        this.radius = radius;
        this.color = color;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence charSequence, int start, int end, int lineNum) {
        int oldColor = paint.getColor();
        if (color != 0) {
            paint.setColor(color);
        }
        canvas.drawCircle((left + right) / 2f, bottom + radius, radius, paint);
        paint.setColor(oldColor);
    }
}
