/*
 * Runs 300 ms slide and fade animations on views. All methods except startShowAnimation go through
 * start(), which uses nineoldandroids property animators on translationY or alpha; those animators
 * leave the end value on the view. startShowAnimation uses a framework view Animation instead.
 */
package com.pelverix.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 视图的滑入滑出、淡入淡出动画
 */
public class AnimationUtil {

    /**
     * Shared by every animation here; slideOut returns it so callers can wait for the slide to
     * finish.
     */
    private static final int DURATION = 300;

    /** Slides the view up into place from distance px below it. */
    public static void slideIn(View view, int distance, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, "translationY", distance, 0), listener);
    }

    /** Slides the view distance px down; returns the duration in ms. */
    public static int slideOut(View view, int distance, Animator.AnimatorListener listener) {
        // The view stays shifted by distance after the animation ends; slideIn with the same
        // distance brings it back to 0.
        start(ObjectAnimator.ofFloat(view, "translationY", 0, distance), listener);
        return DURATION;
    }

    public static void fadeIn(View view, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f), listener);
    }

    public static void fadeOut(View view, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f), listener);
    }

    public static void startShowAnimation(View view, Animation.AnimationListener listener) {
        // A view Animation only draws the fade and does not change the view's alpha property.
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(DURATION);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    private static void start(ObjectAnimator animator, Animator.AnimatorListener listener) {
        animator.setDuration(DURATION);
        // A null listener is simply not attached.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }
}
