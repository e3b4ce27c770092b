/*
 * Modal notice dialog with a title, content text, icon, confirm button and close icon. Its look
 * comes from a NoticeParams object, usually filled through NoticePermissionBuilder. The
 * constructor inflates the layout and binds views by resource name, then overrides only the params
 * that differ from their defaults. The close icon and back key report onCancel, and the confirm
 * button reports onConfirm, to the optional DialogCallback after dismissing.
 */
package com.valtelin.sdk.core.firebase.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.BaseDialog;
import com.valtelin.sdk.helper.ViewBackgroundHelper;
import com.valtelin.sdk.util.StringUtils;

public class NoticePermissionDialog extends BaseDialog implements View.OnClickListener{
    protected Context mContext;
    protected ImageView ivCancel;
    protected Button btnCommit;
    protected TextView tvContent;
    protected TextView tvTitle;
    protected ImageView ivNoticeIcon;
    protected NoticeParams mParams;
    public NoticePermissionDialog(Context context,NoticeParams params) {
        super(context);
        // Touching outside does not close it; only the two buttons or the back key do.
        setCanceledOnTouchOutside(false);
        mParams = params;
        mContext = context;

        // initView must run before initData, because initData writes into the views that initView
        // looks up; the reverse order would hit null fields.
        initView();
        initData();
    }

    protected void initData(){
        // A value is applied only when non-empty; otherwise the text defined in the layout stays.
        if (StringUtils.isNotEmpty(mParams.content)) {
            tvContent.setText(mParams.content);
        }
        // -1 is the "keep layout size" default from NoticeParams. Other values go to
        // setTextSize(float), which treats them as sp.
        if (mParams.contentSize != -1){
            tvContent.setTextSize(mParams.contentSize);
        }
        if (StringUtils.isNotEmpty(mParams.title)) {
            tvTitle.setText(mParams.title);
        }
        if (StringUtils.isNotEmpty(mParams.confirmText)) {
            btnCommit.setText(mParams.confirmText);
        }
        // 0 means no background resource, so the layout background stays.
        if (mParams.btnBgRes != 0) {
            ViewBackgroundHelper.INSTANCE.applyPressedBackground(btnCommit, mParams.btnBgRes);
        }
        if (mParams.iconDrawable != null) {
            ivNoticeIcon.setImageDrawable(mParams.iconDrawable);
        }

    }
    protected void initView() {
        // The layout and view ids are resolved by name at runtime through ResourceUtils rather
        // than through generated R constants.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_notice_permission_dialog"), null);
        setContentView(view);
        tvContent = view.findViewById(ResourceUtils.getResourceId(mContext,"tv_content"));
        tvTitle = view.findViewById(ResourceUtils.getResourceId(mContext,"tv_title"));
        btnCommit = view.findViewById(ResourceUtils.getResourceId(mContext,"btn_commit"));
        ivCancel = view.findViewById(ResourceUtils.getResourceId(mContext,"iv_close_btn"));
        ivNoticeIcon = view.findViewById(ResourceUtils.getResourceId(mContext,"iv_notice_icon"));
        // Only the close icon and confirm button get click handling; the title, content and icon
        // views ignore clicks.
        ivCancel.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The default handling closes the dialog first, then onCancel runs, giving the same
        // callback as the close icon.
        super.onBackPressed();
        if(mParams.listener != null){
            mParams.listener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the monitor before it is handled, including clicks that match
        // neither button.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if(v.equals(ivCancel)){
            // The dialog is dismissed before the callback runs, on both the cancel and confirm
            // paths.
            dismiss();
            if(mParams.listener != null){
                mParams.listener.onCancel();
            }
        }else if(v.equals(btnCommit)){
            dismiss();
            if(mParams.listener != null){
                mParams.listener.onConfirm();
            }
        }
    }
    /**
     * Collects settings into one NoticeParams. build hands that same object to each dialog it
     * creates, so a second build shares the params. Title has no setter here and can only be set
     * on a NoticeParams passed to the constructor.
     */
    public static final class NoticePermissionBuilder {
        private NoticeParams params;
        public NoticePermissionBuilder(){
            params = new NoticeParams();
        }
        public NoticePermissionBuilder setContent(String content){
            params.content = content;
            return this;
        }

        public NoticePermissionBuilder setComfirmText(String comfirmText) {
            params.confirmText = comfirmText;
            return this;
        }

        public NoticePermissionBuilder setBtnBg(int btnBg) {
            params.btnBgRes = btnBg;
            return this;
        }

        /**
         * Stores the Drawable that initData places into the icon view when it is not null.
         */
        public NoticePermissionBuilder setIconResId(Drawable iconRes) {
            params.iconDrawable = iconRes;
            return this;
        }
        public NoticePermissionBuilder setOnBtnClickListener(DialogCallback onBtnClickListener){
            params.listener = onBtnClickListener;
            return this;
        }

        public NoticePermissionBuilder setContentSize(int size){
            params.contentSize = size;
            return this;
        }

        public NoticePermissionDialog build(Context context) {
            return new NoticePermissionDialog(context,params);
        }

    }
    /**
     * The defaults here mean "keep the layout's own value": null strings and drawable, contentSize
     * -1 and btnBgRes 0. The listener may stay null, in which case clicks only dismiss.
     */
    public static class NoticeParams{
        public String content;
        public String title;
        public Drawable iconDrawable;
        public int contentSize = -1;
        public String confirmText;
        public int btnBgRes = 0;
        public DialogCallback listener;
    }
}
