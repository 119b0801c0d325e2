/*
 * Image view whose measured height is its measured width scaled by a height-to-width ratio read
 * from the AspectView styleable attributes. The ratio defaults to 1:1. Only the two-argument
 * constructor reads the attributes, so the other constructors keep the square default.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.ids.Styleables;

public class AspectImageView extends AppCompatImageView {

    private double widthRatio = 1.0;

    private double heightRatio = 1.0;

    private boolean ratioEnabled = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ratio path ignores the height spec and the width spec's mode; only the width size is
        // used.
        if (this.ratioEnabled) {
            // Example: width 320 with widthRatio 16 and heightRatio 9 gives 320*9/16 = 180; any
            // fraction is truncated by the int cast.
            int calculatedHeight = (int) ((double) MeasureSpec.getSize(widthMeasureSpec) * heightRatio / widthRatio);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), calculatedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public AspectImageView(Context context) {
        super(context);
    }

    public AspectImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.AspectView, 0, 0);
        try {
            // Attribute index 1 holds the width part and index 0 the height part, and each falls
            // back to 1 when missing. The recycle in finally releases the TypedArray even if
            // reading fails.
            widthRatio = a.getInteger(1, 1);
            heightRatio = a.getInteger(0, 1);
        } finally {
            a.recycle();
        }
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
