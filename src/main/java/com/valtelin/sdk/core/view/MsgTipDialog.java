/*
 * The constructor builds the dialog and keeps the message view. Callers set the text with setMsg
 * and open it with showDialog, which checks the activity first. Outside touches do not close it.
 */
package com.valtelin.sdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.util.CommonUtils;

/**
 * A short message with one button that closes it.
 */
public class MsgTipDialog extends BaseDialog {

    /**
     * Kept for the validity check in showDialog.
     */
    private final Activity mActivity;
    private final TextView tvMsg;

    public MsgTipDialog(Activity activity) {
        super(activity, ResourceUtils.getStyleId(activity, "r1_sdk_dialog_style"));
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_msg_tip_dialog"), null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        tvMsg = view.findViewById(ResourceUtils.getResourceId(activity, "tv_msg_tip"));
        view.findViewById(ResourceUtils.getResourceId(activity, "btn_msg_tip_confirm")).setOnClickListener(v -> dismiss());
    }

    public void setMsg(String msg) {
        // Works before or after showing; the text view updates in place.
        tvMsg.setText(msg);
    }

    public void showDialog() {
        if (CommonUtils.isValidActivity(mActivity)) {
            show();
        }
    }
}
