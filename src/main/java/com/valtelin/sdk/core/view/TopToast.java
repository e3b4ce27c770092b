/*
 * Shows a message bar at the top of the screen through a system Toast with a custom view,
 * animating its inner layout in from above and back out. The view is inflated and the toast
 * configured in the constructor, so setters apply straight to the views. Unless indeterminate,
 * show queues HideTask, which sleeps duration ms on a background thread and then posts hide to the
 * main thread. Hide only slides the layout out and fires the listener at the end; the Toast itself
 * is removed by the system after its LENGTH_LONG time.
 */
package com.valtelin.sdk.core.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.util.ExecutorManager;

public class TopToast {
    private Context context;
    private Toast toast;

    private String content;
    private View toastView;

    private RelativeLayout rootLayout;
    private TextView contentText;

    private float textSize = 14f;
    private int backgroundColor = Color.parseColor("#333333");
    private int textColor = Color.parseColor("#FB8D14");

    private boolean indeterminate = false;
    // The system removes a LENGTH_LONG toast after 3.5 s; hiding at 3 s lets the 500 ms slide-out
    // end first.
    private int duration = 3000;
    /**
     * One Runnable is reused for every show, and each run reads duration when its sleep starts.
     */
    private HideTask hideTask;

    /**
     * Declared as SnackBar.OnHideListener, so setHideListener takes SnackBar's interface, not the
     * one nested in this class.
     */
    private SnackBar.OnHideListener hideListener;

    public interface OnHideListener {
        void onHide();
    }

    public TopToast(Context context, String content) {
        this.context = context;
        this.content = content;
        toast = new Toast(context);
        hideTask = new HideTask();
        createView();
    }

    private void createView() {
        toastView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_top_toast_layout"), null, false);
        rootLayout = (RelativeLayout) toastView.findViewById(ResourceUtils.getResourceId(context, "rl_snackbar"));
        contentText = (TextView) toastView.findViewById(ResourceUtils.getResourceId(context, "tv_content"));

        contentText.setText(content);
        toast.setView(toastView);

        // Anchored to the top edge with no offset, which matches the slide-in from one view height
        // above.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    public void show() {
        toast.show();

        if (rootLayout != null) {
            animate(true);
        }

        // When indeterminate, nothing queues a hide, so the bar stays in place until the system
        // removes the toast or hide is called.
        if (!indeterminate) {
            ExecutorManager.getInstance().executeTask(hideTask);
        }
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    private void hideInMainThread() {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    public void hide() {
        if (rootLayout != null) {
            animate(false);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private void animate(final boolean visible) {
        Animation animation;
        // Moves rootLayout by its own height: 0 to -1 slides it up out of view, and -1 to 0 slides
        // it down into place. Fill-after keeps it off-screen once hidden.
        if (!visible) {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
        } else {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }

        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the hide direction notifies the listener. There is no dialog to close here,
                // unlike SnackBar.
                if (!visible) {
                    if (hideListener != null) hideListener.onHide();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootLayout.startAnimation(animation);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (contentText != null) {
            contentText.setTextColor(textColor);
        }
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (contentText != null) {
            contentText.setTextSize(textSize);
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(backgroundColor);
        }
    }

    public void setHideListener(SnackBar.OnHideListener hideListener) {
        this.hideListener = hideListener;
    }

    private class HideTask implements Runnable {
        @Override
        public void run() {
            try {
                // Sleeping on the executor thread keeps the main thread free. An interrupt cuts
                // the wait short, but the hide still runs.
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            hideInMainThread();
        }
    }
}
