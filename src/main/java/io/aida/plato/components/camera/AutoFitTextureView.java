/*
 * A TextureView that sizes itself to a set width:height ratio inside the space its parent offers.
 * setAspectRatio stores the ratio and asks for a new layout. onMeasure then fits the largest box
 * of that ratio into the offered bounds.
 */
package io.aida.plato.components.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setAspectRatio(int i, int i2) {
        // Zero is allowed and means no ratio, so onMeasure keeps the full offered size.
        if (i < 0 || i2 < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        this.ratioWidth = i;
        this.ratioHeight = i2;
        requestLayout();
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        int size = MeasureSpec.getSize(i);
        int size2 = MeasureSpec.getSize(i2);
        if (this.ratioWidth == 0 || this.ratioHeight == 0) {
            setMeasuredDimension(size, size2);
        } else if (size < ((this.ratioWidth * size2) / this.ratioHeight)) {
            setMeasuredDimension(size, (this.ratioHeight * size) / this.ratioWidth);
        } else {
            setMeasuredDimension((size2 * this.ratioWidth) / this.ratioHeight, size2);
        }
    }
}
