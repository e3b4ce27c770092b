/*
 * Shows a dialog with a message and cancel/confirm buttons. UpdateDialogBuilder fills an
 * UpdateDialogParams, and build passes it to the constructor. The constructor inflates the layout
 * by resource name and then applies the params, so the views exist before initData reads them.
 * Button clicks dismiss the dialog and report to the optional DialogCallback: confirm calls
 * onConfirm, and cancel calls onCancel. Back press runs the default handling and then also calls
 * onCancel.
 */
package com.valtelin.sdk.core.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.BaseDialog;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {
    private UpdateDialogParams mParams;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;
    private Context mContext;

    public UpdateDialog(Context context, UpdateDialogParams params) {
        super(context);
        // A stray tap outside cannot close the dialog without a callback being reported.
        setCanceledOnTouchOutside(false);
        mParams = params;
        mContext = context;
        initView();
        initData();
    }

    /**
     * Each param replaces the layout's default only when set. Empty strings keep the layout text,
     * and contentSize -1 (the params default) keeps the layout size. A size of 16 calls
     * setTextSize(16), which Android reads as sp.
     */
    private void initData() {
        if (StringUtils.isNotEmpty(mParams.content)) {
            tvContent.setText(mParams.content);
        }
        if (mParams.contentSize != -1) {
            tvContent.setTextSize(mParams.contentSize);
        }
        if (StringUtils.isNotEmpty(mParams.cancelText)) {
            tvCancel.setText(mParams.cancelText);
        }
        if (StringUtils.isNotEmpty(mParams.confirmText)) {
            tvConfirm.setText(mParams.confirmText);
        }
    }

    private void initView() {
        // Resources are resolved by name at runtime through ResourceUtils, so the layout and the
        // ids "tv_content", "tv_cancel" and "tv_confirm" must exist under exactly these names.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_user_update_dialog"), null);
        setContentView(view);
        tvContent = ((TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_content")));
        tvCancel = ((TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_cancel")));
        tvConfirm = ((TextView) view.findViewById(ResourceUtils.getResourceId(mContext, "tv_confirm")));
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mParams.listener != null) {
            mParams.listener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the monitor before any dismissal or callback.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // The dialog is dismissed before the listener runs. With a null listener, either button
        // just closes the dialog.
        if(v.equals(tvCancel)){
            this.dismiss();
            if (mParams.listener != null) {
                mParams.listener.onCancel();
            }
        }else if(v.equals(tvConfirm)){
            this.dismiss();
            if (mParams.listener != null) {
                mParams.listener.onConfirm();
            }
        }
    }

    /**
     * A plain holder filled by the builder. contentSize -1 means the layout's own size, and a null
     * listener means the buttons only close the dialog.
     */
    public static class UpdateDialogParams {
        public String content;
        public String cancelText;
        public String confirmText;
        public int contentSize = -1;
        public DialogCallback listener;
    }

    public static final class UpdateDialogBuilder{
        /**
         * A single params instance is shared with every dialog this builder builds. Texts are read
         * once in the constructor, but the listener is read at click time. A later
         * setOnBtnClickListener call therefore changes the listener that an already built dialog
         * calls.
         */
        private final UpdateDialogParams params = new UpdateDialogParams();

        public UpdateDialog build(Context context){
            return new UpdateDialog(context,params);
        }

        public UpdateDialogBuilder setCancelText(String cancelText){
            params.cancelText = cancelText;
            return this;
        }

        public UpdateDialogBuilder setConfirmText(String confirmText){
            params.confirmText = confirmText;
            return this;
        }

        public UpdateDialogBuilder setContent(String content){
            params.content = content;
            return this;
        }

        public UpdateDialogBuilder setContentSize(int size){
            params.contentSize = size;
            return this;
        }

        public UpdateDialogBuilder setOnBtnClickListener(DialogCallback onBtnClickListener){
            params.listener = onBtnClickListener;
            return this;
        }
    }
}
