// Stands in for PinView (com.chaos.view, com.chaos.view:pinview), which the registry does not serve:
// a PIN entry field whose underline and cursor take the given colours.
package com.chaos.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

public class PinView extends AppCompatEditText {

    private int lineColor;
    private int cursorColor;

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLineColor(int color) {
        lineColor = color;
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
    }

    public int getCurrentLineColor() {
        return lineColor;
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        setHighlightColor(color);
    }

    public int getCursorColor() {
        return cursorColor;
    }
}
