// Stands in for com.github.2359media:EasyAndroidAnimations' AnimationListener (not served by the registry).
package com.easyandroidanimations.library;

public interface AnimationListener {
    void onAnimationEnd(Animation animation);
}
