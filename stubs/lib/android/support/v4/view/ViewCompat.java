// Stands in for the legacy support library's android.support.v4.view.ViewCompat (com.android.support:support-compat,
// not in this AndroidX build), which the served AndroidViewAnimations (com.daimajia.androidanimations 2.3, YoYo)
// calls to reset and pivot a view: what Jetifier would point at androidx.core.view.ViewCompat, these setters go
// straight to the View.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void setAlpha(View view, float value) {
        view.setAlpha(value);
    }

    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }

    public static void setTranslationX(View view, float value) {
        view.setTranslationX(value);
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }

    public static void setRotation(View view, float value) {
        view.setRotation(value);
    }

    public static void setRotationX(View view, float value) {
        view.setRotationX(value);
    }

    public static void setRotationY(View view, float value) {
        view.setRotationY(value);
    }

    public static void setPivotX(View view, float value) {
        view.setPivotX(value);
    }

    public static void setPivotY(View view, float value) {
        view.setPivotY(value);
    }
}
