// Stands in for com.github.2359media:EasyAndroidAnimations' FadeOutAnimation (not served by the registry): fades
// the view out, leaves it INVISIBLE (alpha restored), then calls the listener.
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FadeOutAnimation extends Animation {
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private long duration = DURATION_LONG;
    private AnimationListener listener;

    public FadeOutAnimation(View view) {
        this.view = view;
    }

    @Override
    public void animate() {
        getAnimatorSet().start();
    }

    public AnimatorSet getAnimatorSet() {
        AnimatorSet fadeSet = new AnimatorSet();
        fadeSet.play(ObjectAnimator.ofFloat(view, View.ALPHA, 0f));
        fadeSet.setInterpolator(interpolator);
        fadeSet.setDuration(duration);
        fadeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
                if (listener != null) {
                    listener.onAnimationEnd(FadeOutAnimation.this);
                }
            }
        });
        return fadeSet;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public FadeOutAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public FadeOutAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public FadeOutAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
