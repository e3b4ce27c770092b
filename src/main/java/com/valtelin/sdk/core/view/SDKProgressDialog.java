/*
 * Shows a modal, non-cancelable dialog with an indeterminate circular spinner. The layout is
 * inflated in onCreate, which Dialog runs on the first show, not in the constructor. At that point
 * the spinner gets the theme color shared by all instances.
 */
package com.valtelin.sdk.core.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.util.CommonUtils;

public class SDKProgressDialog extends BaseDialog {
    private static final String TAG = "SDKProgressDialog";
    /**
     * Shared by every instance, and 0 means no color was set, so the layout's own background is
     * kept. It is read only in onCreate, so setThemeColor must be called before a dialog is first
     * shown for that dialog to use it.
     */
    private static int mThemeColor;
    private Activity mActivity;
    private ProgressBarCircularIndeterminate mProgressBar;

    public SDKProgressDialog(Activity context) {
        super(context);
        mActivity = context;
    }

    private void setProgressBarColor() {
        if (mThemeColor != 0) {
            mProgressBar.setBackgroundColor(mThemeColor);
        }
    }

    public static void setThemeColor(int color) {
        mThemeColor = color;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void hideDialog() {
        if (isShowing()) {
            SDKProgressDialog.this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        View contentView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "r1_sdk_dialog_progress"), null);
        setContentView(contentView);

        mProgressBar = (ProgressBarCircularIndeterminate) contentView.findViewById(ResourceUtils.getResourceId(mActivity, "progressBarCircularIndetermininate"));
        setProgressBarColor();
    }

    public void showDialog() {
        if (!CommonUtils.isValidActivity(mActivity)) {
            return;
        }

        show();
    }
}
