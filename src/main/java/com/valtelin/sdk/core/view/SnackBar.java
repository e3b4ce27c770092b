/*
 * Shows a message bar in a dialog window anchored to the bottom of the screen, sliding it in on
 * show and out on dismiss over 500 ms each. Setters store their value and also apply it at once if
 * the views exist; initView applies the stored values in onCreate, so the setters may be called
 * before or after creation. Unless indeterminate, show queues DismissTask, which sleeps mTimer ms
 * on a background thread and then posts dismiss to the main thread. Dismiss only starts the
 * slide-out; the window is closed and OnHideListener called when that animation ends.
 */
package com.valtelin.sdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.util.ExecutorManager;

public class SnackBar extends BaseDialog {

    private float mTextSize = 14;
    private int mBackgroundSnackBar = Color.parseColor("#333333");
    private int mContentColor = Color.parseColor("#FB8D14");
    private boolean mIndeterminate = false;
    /**
     * Display time in milliseconds before the automatic dismiss; it is not used when
     * mIndeterminate is true.
     */
    private int mTimer = 3000;

    private String mContent;
    private Activity mActivity;
    private RelativeLayout rl_content;
    private TextView tv_content;

    private DismissTask dismissTimer;

    private OnHideListener mOnHideListener;

    public interface OnHideListener {
        void onHide();
    }

    public SnackBar(Activity activity, String content) {
        super(activity);

        this.mActivity = activity;
        this.mContent = content;
        dismissTimer = new DismissTask();
    }

    private void hideInMainThread() {
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void initView() {
        rl_content = (RelativeLayout) findViewById(ResourceUtils.getResourceId(mActivity, "rl_snackbar"));
        tv_content = (TextView) findViewById(ResourceUtils.getResourceId(mActivity, "tv_content"));
        tv_content.setText(mContent);
        rl_content.setBackgroundColor(mBackgroundSnackBar);
        tv_content.setTextColor(mContentColor);
        tv_content.setTextSize(mTextSize);
    }

    /**
     * Both directions move rl_content vertically by its own height: hiding goes from 0 to -1 (up
     * one full height) and showing goes from -1 to 0. For a 48 px bar, hiding ends 48 px above its
     * resting place.
     */
    private void invokeAnim(final boolean visible) {
        Animation mAnimation;
        if (!visible) {
            mAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
        } else {
            mAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }

        mAnimation.setFillAfter(true); // true：视图停在动画结束位置
        mAnimation.setDuration(500);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visible) {
                    // Calls BaseDialog's dismiss directly, because this class's dismiss would
                    // start another slide-out instead of closing the window.
                    SnackBar.super.dismiss();
                    if (mOnHideListener != null) mOnHideListener.onHide();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rl_content.startAnimation(mAnimation);
    }

    @Override
    public void dismiss() {
        // Before onCreate has bound rl_content there is nothing to animate, so the call returns
        // without closing the window.
        if (rl_content != null) {
            invokeAnim(false);
        }
    }

    public int getDismissTimer() {
        return mTimer;
    }

    public boolean isIndeterminate() {
        return mIndeterminate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(mActivity, "r1_baseview_snackbar_layout"));
        setCanceledOnTouchOutside(false);

        // This runs after setContentView so findViewById can find the views, and it applies any
        // colors and text size set earlier.
        initView();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        dialogWindow.setAttributes(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that the bar's own views do not consume are handed to the activity, so the
        // screen behind stays usable while the bar is up.
        return mActivity.dispatchTouchEvent(event);
    }

    public void setBackgroundSnackBar(int color) {
        this.mBackgroundSnackBar = color;
        if (rl_content != null) {
            rl_content.setBackgroundColor(color);
        }
    }

    public void setContentColor(int color) {
        this.mContentColor = color;
        if (tv_content != null) {
            tv_content.setTextColor(color);
        }
    }

    public void setDismissTimer(int dislayTime) {
        this.mTimer = dislayTime;
    }

    public void setIndeterminate(boolean mIndeterminate) {
        this.mIndeterminate = mIndeterminate;
    }

    public void setMessageTextSize(float textSize) {
        this.mTextSize = textSize;
        if (tv_content != null) {
            tv_content.setTextSize(textSize);
        }
    }

    public void setOnhideListener(OnHideListener listener) {
        this.mOnHideListener = listener;
    }

    /**
     * Left empty, so the back key neither closes the bar nor reaches the default dialog handling.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        // On the first call super.show runs onCreate, which binds rl_content, so the check below
        // already passes on the first show.
        super.show();

        if (rl_content != null) {
            invokeAnim(true);
        }

        if (!mIndeterminate) {
            // The same DismissTask instance is queued on every show. With the default 3000 ms, the
            // slide-out starts 3 s after show and the window closes about 0.5 s later.
            ExecutorManager.getInstance().executeTask(dismissTimer);
        }
    }

    private class DismissTask implements Runnable {
        @Override
        public void run() {
            try {
                // An interrupt ends the wait early, and the bar is still hidden.
                Thread.sleep(mTimer);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            hideInMainThread();
        }
    }
}
