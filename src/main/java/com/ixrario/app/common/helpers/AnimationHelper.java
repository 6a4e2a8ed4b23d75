/*
 * Fades a view out or in with the app's fade animations, sets its visibility to match and runs an
 * optional callback, which the fade-out calls when the fade ends and the fade-in calls when it
 * starts.
 */
package com.ixrario.app.common.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixrario.app.R;

import rx.functions.Action0;

public class AnimationHelper {
    public static void makeViewDisappear(final View view, final Action0 onAnimationEnd) {
        // Cancels any running fade first, so a fade-in still in progress is replaced by this
        // fade-out; a view already invisible with no animation attached is then left alone.
        view.clearAnimation();
        if (view.getVisibility() == View.INVISIBLE && view.getAnimation() == null) {
            return;
        }
        final Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(), R.anim.new_fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only once the fade ends, so the view stays drawn while it
                // fades.
                view.setVisibility(View.INVISIBLE);
                if (onAnimationEnd != null) {
                    onAnimationEnd.call();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeOut);
    }

    public static void makeViewAppear(final View view, final Action0 onAnimationEnd) {
        // A view already visible with no animation attached is skipped, while one still fading out
        // passes this check and gets the fade-in.
        if (view.getVisibility() == View.VISIBLE && view.getAnimation() == null) {
            return;
        }
        final Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.new_fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible as the fade starts so the animation can be seen, and
                // the callback runs here rather than when the fade ends.
                view.setVisibility(View.VISIBLE);
                if (onAnimationEnd != null) {
                    onAnimationEnd.call();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeIn);
    }
}
