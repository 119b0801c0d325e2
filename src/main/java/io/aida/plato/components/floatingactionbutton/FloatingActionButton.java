/*
 * Draws a fixed 56 dp round button whose background is a state list of two plain circles, rebuilt
 * each time a colour changes; the icon is fitted inside the padding. The pressed colour is either
 * set explicitly or derived by darkening the normal one. The title only sets the content
 * description.
 */
package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round action button: a circle in the normal colour (the pressed colour while pressed) with a centred icon.
 */
public class FloatingActionButton extends ImageButton {

    private static final int SIZE_DP = 56;
    private static final int ICON_DP = 24;

    private int colorNormal = Color.parseColor("#2196F3");
    /**
     * Null until set; while null, the pressed colour is the normal colour darkened.
     */
    private Integer colorPressed;
    private Drawable iconDrawable;
    private String title;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical padding of (56 - 24) / 2 = 16 dp leaves a 24 dp high space for the icon.
        int padding = dp((SIZE_DP - ICON_DP) / 2);
        setPadding(dp(4), padding, dp(4), padding); // the icon may be a word: it may take the button's width
        setScaleType(ScaleType.FIT_CENTER);
        updateBackground();
    }

    public int getColorNormal() {
        return colorNormal;
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        // Rebuilt so that both circles, including a derived pressed colour, follow the new colour.
        updateBackground();
    }

    public int getColorPressed() {
        return colorPressed != null ? colorPressed : darker(colorNormal);
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        setImageDrawable(iconDrawable);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        setContentDescription(title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: the button is always a 56 dp square, for example 154 px at
        // density 2.75.
        int size = dp(SIZE_DP);
        setMeasuredDimension(size, size);
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // The pressed state goes in first because a StateListDrawable uses the first state set
        // that matches, and the empty set after it matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, circle(getColorPressed()));
        background.addState(new int[]{}, circle(colorNormal));
        setBackground(background);
    }

    private static Drawable circle(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        return circle;
    }

    private static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value (brightness) to 80%, keeping hue, saturation and alpha; a value of
        // 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
