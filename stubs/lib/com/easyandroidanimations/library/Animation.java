// Stands in for com.github.2359media:EasyAndroidAnimations' Animation (not served by the registry).
package com.easyandroidanimations.library;

import android.view.View;

public abstract class Animation {
    public static final long DURATION_DEFAULT = 300;
    public static final long DURATION_SHORT = 100;
    public static final long DURATION_LONG = 500;

    View view;

    public abstract void animate();

    public View getView() {
        return view;
    }
}
