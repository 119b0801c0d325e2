/*
 * Image view that keeps the full available width and takes its height from the drawable's aspect
 * ratio, capped at that width.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FitImageView extends AppCompatImageView {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without a drawable, or with a non-positive intrinsic size, the ratio cannot be computed,
        // so normal measuring applies.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0 || getDrawable().getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Uses integer math: width 300 and a 200x100 drawable give 300*100/200 = 150. A 100x400
        // drawable gives 1200, which exceeds the width and is capped to 300x300.
        int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
        if(height>width) {
            setMeasuredDimension(width, width);
        }else{
            setMeasuredDimension(width, height);
        }
    }

    public FitImageView(Context context) {
        // Both shorter constructors chain down to the three-argument one, with a null attribute
        // set and default style 0.
        this(context,null);
    }

    public FitImageView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public FitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
