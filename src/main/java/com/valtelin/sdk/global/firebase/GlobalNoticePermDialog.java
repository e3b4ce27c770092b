/*
 * Shows the notice/permission dialog with a 40% dimmed backdrop. The constructor sets up the
 * window. initView inflates the layout, fills the view fields the superclass declares, and
 * registers this dialog as the click listener for the close icon and the commit button. It then
 * widens the content container if the title text is wider than the default content width.
 */
package com.valtelin.sdk.global.firebase;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.firebase.view.NoticePermissionDialog;
import com.valtelin.sdk.util.StringUtils;

public final class GlobalNoticePermDialog extends NoticePermissionDialog implements View.OnClickListener {

    private final String TAG;
    
    public GlobalNoticePermDialog(Context context, NoticeParams noticeParams) {
        super(context, noticeParams);
        TAG = "GlobalNoticePermDialog";

        // getWindow() can return null, so each step is guarded; the dim amount is written straight
        // into the window's current attributes object.
        Window window = getWindow();
        WindowManager.LayoutParams lp;
        if (null != window) {
            lp = window.getAttributes();
            if (null != lp) {
                lp.dimAmount = 0.4f;
            }
        }
        // FLAG_DIM_BEHIND makes the window apply the 0.4 dim amount set above to whatever is
        // behind the dialog.
        Window window1 = getWindow();
        if (null != window1) {
            window1.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }

    // Widens the content area when the title does not fit into the default width
    private void adaptTitleTooLong(RelativeLayout contentLayout) {
        // A null or empty title leaves the layout at its default width.
        if (StringUtils.isNotEmpty(mParams.title)) {

            Paint paint = new Paint();
            // The paint gets the title's text size from a dimension resource, so measureText
            // returns the title's width in pixels at that size.
            paint.setTextSize(getContext().getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "g1_sp_18")));
            float titleLen = paint.measureText(mParams.title);
            int contentWidth = getContext().getResources().getDimensionPixelSize(ResourceUtils.getDimenId(getContext(), "g1_dp_205"));
            if (titleLen > contentWidth) {
                LogHelper.d(TAG, "adaptTitleTooLong titleLen:" + titleLen + " contentWidth:" + contentWidth);
                ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                // The new width is the truncated title width plus a 5dp margin. For example, a
                // 300.7px title against 280px of content gives 300 plus the pixel value of 5dp,
                // which is 310 where 5dp is 10px.
                params.width = (((int) titleLen) + DisPlayUtil.dip2px(mContext, 5.0f));
                contentLayout.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void initView() {
        // Inflating with a null parent means the root element's layout attributes are not applied
        // to it.
        View rootView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_notice_permission_dialog"), null);
        setContentView(rootView);

        tvContent = (TextView) rootView.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvTitle = (TextView) rootView.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"));
        btnCommit = (Button) rootView.findViewById(ResourceUtils.getResourceId(mContext, "btn_commit"));
        ivCancel = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(mContext, "iv_close_btn"));
        ivNoticeIcon = (ImageView) rootView.findViewById(ResourceUtils.getResourceId(mContext, "iv_notice_icon"));

        ivCancel.setOnClickListener(this);
        btnCommit.setOnClickListener(this);

        // This runs after the views are bound, so the widening uses the title held in mParams.
        RelativeLayout contentLayout = rootView.findViewById(ResourceUtils.getResourceId(mContext, "rl_content"));
        adaptTitleTooLong(contentLayout);
    }
    
}
