/*
 * Dialog that shows a message with cancel and confirm buttons and reports which one was tapped to
 * an optional DialogCallback. A Builder fills a DialogParams holder and passes it to the
 * constructor. The constructor inflates the layout and finds the three text views, then copies any
 * non-empty texts onto them. Each button tap is logged to the click monitor, closes the dialog and
 * then calls the matching callback method.
 */
package com.valtelin.sdk.core.floatview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.BaseDialog;
import com.valtelin.sdk.util.StringUtils;

public class ApplyPermissionDialog extends BaseDialog implements View.OnClickListener {
    private DialogParams mParams;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;
    private Context mContext;

    public ApplyPermissionDialog(Context context, DialogParams params) {
        super(context);
        this.mParams = params;
        this.mContext = context;
        // initView has to run before initData, because initData writes into the text views that
        // initView looks up.
        initView();
        initData();
    }

    private void initData() {
        // Null or empty texts are skipped, so the layout's own text stays in place for that view.
        if (StringUtils.isNotEmpty(mParams.content)) {
            tvContent.setText(mParams.content);
        }

        if (StringUtils.isNotEmpty(mParams.cancelText)) {
            tvCancel.setText(mParams.cancelText);
        }

        if (StringUtils.isNotEmpty(mParams.confirmText)) {
            tvConfirm.setText(mParams.confirmText);
        }
    }

    private void initView() {
        View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_floatview_apply_permission_dialog"), null);
        setContentView(contentView);

        tvContent = (TextView) contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvCancel = (TextView) contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_cancel"));
        tvConfirm = (TextView) contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_confirm"));

        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(tvCancel)) {
            // The dialog is dismissed before the listener is notified. With no listener, the tap
            // only closes the dialog.
            dismiss();
            if (mParams.listener != null) {
                mParams.listener.onCancel();
            }
            return;
        }

        if (v.equals(tvConfirm)) {
            dismiss();
            if (mParams.listener != null) {
                mParams.listener.onConfirm();
            }

            return;
        }
    }

    public static class DialogParams {
        public String content;
        public String cancelText;
        public String confirmText;
        public DialogCallback listener;
    }

    public static final class Builder {
        private DialogParams params;

        /**
         * Each Builder has one DialogParams, and every build call passes that same object. The
         * texts are copied only at construction, but the listener is read at click time, so a
         * later setOnBtnClickListener call changes the callback of dialogs already built.
         */
        public Builder() {
            params = new DialogParams();
        }

        public ApplyPermissionDialog build(Context context) {
            return new ApplyPermissionDialog(context, params);
        }

        public Builder setCancelText(String cancelText) {
            params.cancelText = cancelText;
            return this;
        }

        public Builder setComfirmText(String comfirmText) {
            params.confirmText = comfirmText;
            return this;
        }

        public Builder setContent(String content) {
            params.content = content;
            return this;
        }

        public Builder setOnBtnClickListener(DialogCallback onBtnClickListener) {
            params.listener = onBtnClickListener;
            return this;
        }
    }
}
