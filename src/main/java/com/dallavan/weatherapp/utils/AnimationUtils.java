package com.dallavan.weatherapp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

public class AnimationUtils {

    public interface AnimationListener {
        void onAnimationEnd();
    }

    /**
     * Plays the animation on the view and calls the listener after its duration. The listener is
     * posted on the main looper rather than hooked to the Animation, so it is called even when
     * nothing is drawn.
     */
    public static void startAnimation(Context context, View view, int animRes, final AnimationListener listener) {
        Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, animRes);
        view.startAnimation(anim);
        notifyEnd(listener, anim.getDuration());
    }

    /**
     * Plays animRes[i] on views[i] and calls the listener once, after the longest animation.
     */
    public static void animateViews(Context context, View[] views, int[] animRes, final AnimationListener listener) {
        long longest = 0;
        for (int i = 0; i < views.length && i < animRes.length; i++) {
            Animation anim = android.view.animation.AnimationUtils.loadAnimation(context, animRes[i]);
            views[i].startAnimation(anim);
            longest = Math.max(longest, anim.getDuration());
        }
        notifyEnd(listener, longest);
    }

    private static void notifyEnd(final AnimationListener listener, long delayMs) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationEnd();
            }
        }, delayMs);
    }
}
