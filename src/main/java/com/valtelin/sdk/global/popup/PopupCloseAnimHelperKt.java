/*
 * Close animations for a popup window that run on its decor view and call onEnd when done.
 * closeWithFade fades the window out. closeToPoint shrinks, moves and fades it toward a target
 * point, and falls back to the fade when there is no target. onEnd is called right away, with no
 * animation, when there is no window or decor view.
 */
package com.valtelin.sdk.global.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.view.View;
import android.view.Window;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PopupCloseAnimHelperKt {
    private static final long POPUP_CLOSE_DURATION_MS = 500L;
    private static final long CLOSE_ANIM_DURATION_MS = 500L;

    public static final void closeWithFade(Window window, Function0<Unit> onEnd) {
        // With no decor view there is nothing to animate, so the callback runs at once and the
        // caller's close still goes ahead.
        android.view.View decor = window != null ? window.getDecorView() : null;
        if (decor == null) {
            onEnd.invoke();
            return;
        }
        ObjectAnimator alpha = ObjectAnimator.ofFloat(decor, "alpha", 1f, 0f);
        alpha.setDuration(CLOSE_ANIM_DURATION_MS);
        alpha.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also fires after the animator is cancelled, so onEnd still runs if
            // the fade is cut short.
            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.invoke();
            }
        });
        alpha.start();
    }

    public static final void closeToPoint(Window window, PointF target, Function0<Unit> onEnd) {
        android.view.View decor = window != null ? window.getDecorView() : null;
        if (decor == null) {
            onEnd.invoke();
            return;
        }
        if (target == null) {
            closeWithFade(window, onEnd);
            return;
        }

        // The target is read in the decor's own coordinates, measured from its center; for a
        // 1080x1920 decor and target (100, 200), the center is (540, 960), giving dx -440 and dy
        // -760.
        float viewCenterX = decor.getWidth() / 2f;
        float viewCenterY = decor.getHeight() / 2f;
        float dx = target.x - viewCenterX;
        float dy = target.y - viewCenterY;

        ObjectAnimator alpha = ObjectAnimator.ofFloat(decor, "alpha", 1f, 0f);
        // Scaling uses the view's default center pivot, so the window shrinks to 10% in place
        // while the translation carries it to the target.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(decor, "scaleX", 1f, 0.1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(decor, "scaleY", 1f, 0.1f);
        ObjectAnimator trX = ObjectAnimator.ofFloat(decor, "translationX", 0f, dx);
        ObjectAnimator trY = ObjectAnimator.ofFloat(decor, "translationY", 0f, dy);

        AnimatorSet set = new AnimatorSet();
        // All five animators share one 500 ms duration and start together, so the fade, shrink and
        // move end at the same time.
        set.playTogether(alpha, scaleX, scaleY, trX, trY);
        set.setDuration(CLOSE_ANIM_DURATION_MS);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.invoke();
            }
        });
        set.start();
    }
}
