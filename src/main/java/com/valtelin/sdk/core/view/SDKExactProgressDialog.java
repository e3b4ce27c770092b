/*
 * Shows a modal, non-cancelable dialog with a determinate progress bar over a 0.4 alpha
 * background. The layout is inflated and the bar is bound in the constructor, so updateProgress
 * and setProgressColor take effect even before showDialog. Each of them forwards to SDKProgressBar
 * only when the bar was found.
 */
package com.valtelin.sdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.util.CommonUtils;

public final class SDKExactProgressDialog extends BaseDialog {

    private final String TAG;

    private final Activity mActivity;
    private SDKProgressBar mProgressBar;

    public SDKExactProgressDialog(Activity activity) {
        super(activity);

        TAG = "SDKExactProgressDialog";
        mActivity = activity;
        setBackgroundAlpha(0.4f);
        setCancelable(false);

        View contentView = LayoutInflater.from(activity)
                               .inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_dialog_exact_progress"),
                                   null);
        setContentView(contentView);

        mProgressBar =
            (SDKProgressBar) contentView.findViewById(ResourceUtils.getResourceId(activity, "r1_sdk_progress_bar"));

        // The bar id is looked up by name at runtime and may not match a view, so every use of
        // mProgressBar is guarded. A new dialog starts at 0.
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
        }

    }

    public final Activity getActivity() {
        return mActivity;
    }

    public final Activity getMActivity() {
        return mActivity;
    }

    public final void hideDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public final void setProgressColor(String color) {
        if (mProgressBar != null) {
            mProgressBar.setProgressLoadingColor(color);
        }
    }

    public final void showDialog() {
        // Shows only when CommonUtils.isValidActivity accepts the owning activity; otherwise the
        // call does nothing.
        if (CommonUtils.isValidActivity(mActivity)) {
            show();
        }
    }

    public final void updateProgress(int progress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }
}
