// Stands in for com.github.2359media:EasyAndroidAnimations' FadeInAnimation (not served by the registry): makes
// the view visible and fades it in from transparent, then calls the listener.
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class FadeInAnimation extends Animation {
    private TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private long duration = DURATION_LONG;
    private AnimationListener listener;

    public FadeInAnimation(View view) {
        this.view = view;
    }

    @Override
    public void animate() {
        getAnimatorSet().start();
    }

    public AnimatorSet getAnimatorSet() {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.setAlpha(0f);
        AnimatorSet fadeSet = new AnimatorSet();
        fadeSet.play(ObjectAnimator.ofFloat(view, View.ALPHA, 1f));
        fadeSet.setInterpolator(interpolator);
        fadeSet.setDuration(duration);
        fadeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(FadeInAnimation.this);
                }
            }
        });
        return fadeSet;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public FadeInAnimation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public FadeInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public FadeInAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }
}
