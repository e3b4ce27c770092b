/*
 * A modal Android dialog that shows a message or a custom view above an optional row of one or two
 * buttons. The constructor builds the view tree once through initView, looking up each layout and
 * view id by name through ResourceUtils. The setters return this so they can be chained.
 * setClickListener decides which buttons are shown, and changeSplitStatus then sets the dividers
 * to match. A button click or the back key hands control to the stored DialogCallback.
 */
package com.valtelin.sdk.core.resupply.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.BaseDialog;
import com.valtelin.sdk.util.StringUtils;

/**
 * Built with setContent and setClickListener after construction, because initView only inflates
 * the layout and sets both text labels to empty.
 */
public class ResupplyDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "ResupplyDialog";
    private TextView mTvConfirm;
    private TextView mTvCancel;
    private TextView mTvContent;
    private LinearLayout mLlBtn;
    private FrameLayout mFlContent;
    private View horizontal_split;
    private View vertical_split;
    /**
     * Replaced on each setClickListener call and may be null, in which case button clicks and the
     * back key only dismiss the dialog.
     */
    private DialogCallback mListener;
    /**
     * Kept only to reach the application context when string resource ids are resolved.
     */
    private Activity mActivity;

    public ResupplyDialog(Activity context) {
        super(context);
        mActivity = context;
        initView(context);
    }

    /**
     * Sets the dividers to match the visible buttons. With confirm only, the horizontal divider
     * and button row show and the vertical divider is hidden. With both, all three show. With
     * neither, the whole row is hidden. Nothing changes unless both divider views were found in
     * the layout.
     */
    private void changeSplitStatus(boolean isConfirm, boolean isCancel) {
        if (horizontal_split != null && vertical_split != null) {
            if (isConfirm || isCancel) {
                horizontal_split.setVisibility(View.VISIBLE);
                mLlBtn.setVisibility(View.VISIBLE);
            } else {
                horizontal_split.setVisibility(View.GONE);
                mLlBtn.setVisibility(View.GONE);
            }

            if (isConfirm && isCancel) {
                vertical_split.setVisibility(View.VISIBLE);
            } else {
                vertical_split.setVisibility(View.GONE);
            }
        }
    }

    private void initView(Activity context) {
        LogHelper.e(TAG, "initView");
        // Touches outside the dialog do not close it by default; setCanceled can change this
        // later.
        this.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_resupply_dialog"), null);
        setContentView(view);
        mFlContent = view.findViewById(ResourceUtils.getResourceId(context, "fl_content"));
        mTvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_content"));
        mTvConfirm = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_confirm"));
        mTvCancel = (TextView) view.findViewById(ResourceUtils.getResourceId(context, "tv_cancel"));
        mLlBtn = view.findViewById(ResourceUtils.getResourceId(context, "ll_btn"));
        vertical_split = view.findViewById(ResourceUtils.getResourceId(context, "vertical_split"));
        horizontal_split = view.findViewById(ResourceUtils.getResourceId(context, "horizontal_split"));
        // Both labels route to onClick on this dialog, which tells them apart by identity.
        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The listener's onCancel runs after the default back handling, even when
        // setCanceled(false) keeps the dialog open.
        super.onBackPressed();
        if (mListener != null) mListener.onCancel();
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the monitor before the dialog reacts, so clicks on any view
        // passed here are tracked, including ones that are neither button.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(mTvConfirm)) {
            // The dialog is dismissed before the callback runs, so the callback sees it already
            // closed.
            this.dismiss();
            if (mListener != null) {
                mListener.onConfirm();
            }
        } else if (v.equals(mTvCancel)) {
            this.dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        }
    }

    /**
     * A single flag controls both outside touches and the back key, so they cannot be set apart
     * through this method.
     */
    public ResupplyDialog setCanceled(boolean flag) {
        LogHelper.e(TAG, "setCanceled flag=" + flag);
        this.setCanceledOnTouchOutside(flag);
        this.setCancelable(flag);
        return this;
    }

    /**
     * A null or empty label hides that button. For example, ("OK", null, cb) shows only the
     * confirm button and hides the vertical divider. The listener is stored even when both labels
     * are empty.
     */
    public ResupplyDialog setClickListener(
            String confirmText,
            String cancelText,
            final DialogCallback listener) {
        boolean isConfirm = false;
        boolean isCancel = false;
        this.mListener = listener;
        if (StringUtils.isNotEmpty(confirmText)) {
            mTvConfirm.setVisibility(View.VISIBLE);
            mTvConfirm.setText(confirmText);
            isConfirm = true;
        } else {
            mTvConfirm.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(cancelText)) {
            mTvCancel.setVisibility(View.VISIBLE);
            mTvCancel.setText(cancelText);
            isCancel = true;
        } else {
            mTvCancel.setVisibility(View.GONE);
        }

        changeSplitStatus(isConfirm, isCancel);
        return this;
    }

    public ResupplyDialog setContent(String content) {
        LogHelper.e(TAG, "setContent content=" + content);
        // A null or empty string leaves the dialog unchanged, so any earlier text or custom view
        // stays in place.
        if (StringUtils.isEmpty(content)) {
            return this;
        }
        if (mFlContent != null) {
            mFlContent.setVisibility(View.VISIBLE);
        }
        if (mTvContent != null) {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(content);
        }
        return this;
    }

    public ResupplyDialog setContent(int ResId) {
        LogHelper.d(TAG, "setContent resId = " + ResId);
        String content = null;
        try {
            // A bad resource id is caught and logged. content stays null, and the call below then
            // does nothing.
            content = mActivity.getApplicationContext().getString(ResId);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG, "setContent error = " + e.getMessage());
        }
        return setContent(content);
    }

    public ResupplyDialog setContent(View contentView) {
        // Returns without changes if the text view is missing from the layout, even though the
        // view itself would go into the frame.
        if (contentView == null || mTvContent == null) {
            return this;
        }
        if (mFlContent != null) {
            mFlContent.setVisibility(View.VISIBLE);
            // The text view is hidden in favour of the custom view. Each call adds another child
            // to the frame, and earlier children are never removed.
            mTvContent.setVisibility(View.GONE);
            mFlContent.addView(contentView);
        }
        return this;
    }

    public ResupplyDialog setClickListener(
            int confirmTextResId,
            int cancelTextResId,
            final DialogCallback listener) {
        LogHelper.d(TAG, "setClickListener confirmTextResId = " + confirmTextResId);
        LogHelper.d(TAG, "setClickListener cancelTextResId = " + cancelTextResId);
        String confirmText = null;
        String cancelText = null;
        // -1 means no button. A lookup failure also leaves the text null, and that button is then
        // hidden by the String overload.
        if (confirmTextResId != -1) {
            try {
                confirmText = mActivity.getApplicationContext().getString(confirmTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener confirmTextResId error = " + e.getMessage());
            }
        }

        if (cancelTextResId != -1) {
            try {
                cancelText = mActivity.getApplicationContext().getString(cancelTextResId);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "setClickListener cancelTextResId error = " + e.getMessage());
            }
        }

        return setClickListener(confirmText, cancelText, listener);
    }
}
