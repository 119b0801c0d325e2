/*
 * Relative layout that fixes its own height from its width and a width:height ratio taken from the
 * AspectView attributes, then lets RelativeLayout lay out its children inside that exact size. As
 * with the image version, only the two-argument constructor reads the ratio; otherwise it stays
 * 1:1.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ui.ids.Styleables;

public class AspectRelativeLayout extends RelativeLayout {

    private double widthRatio = 1.0;
    private double heightRatio = 1.0;

    @Override
    protected void onMeasure(int spec1, int spec2) {
        //pass in one spec and calculate the second
        Double calculatedHeight = MeasureSpec.getSize(spec1) * heightRatio / widthRatio;
        //creating the specs
        int widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec1), MeasureSpec.EXACTLY);
        // Both specs are EXACTLY, so children are measured against a fixed box; for example, width
        // 400 with widthRatio 4 and heightRatio 3 gives height 400*3/4 = 300.
        int heightSpec = MeasureSpec.makeMeasureSpec(calculatedHeight.intValue(), MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    public AspectRelativeLayout(Context context) {
        super(context);
    }

    public AspectRelativeLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.AspectView, 0, 0);
        try {
            // Index 1 is the width part and index 0 the height part, each defaulting to 1.
            widthRatio = a.getInteger(1, 1);
            heightRatio = a.getInteger(0, 1);
        } finally {
            a.recycle();
        }
    }

    public AspectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
