/*
 * Shows a modal purchase error tip built from a layout found by name, with a title, content text,
 * a button container and a close icon. The static showDialog builds one from a DialogParams2
 * holder, applies its texts through chained setters and shows it only for a valid activity. The
 * Type fixed at construction decides in initView whether the settings and arrow icons appear. In
 * onClick it also decides whether a button press on a Xiaomi device opens the package settings for
 * com.android.vending before the dialog is dismissed.
 */
package com.valtelin.sdk.core.purchase.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.BaseDialog;
import com.valtelin.sdk.helper.ViewBackgroundHelper;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.PackageUtils;

public class PurchaseErrorTipDialog extends BaseDialog implements View.OnClickListener {

    protected TextView tvTitle;
    protected TextView tvContent;
    protected TextView tvCommit;
    protected ImageView ivClose;
    protected ImageView ivSetting;
    protected ImageView ivArrow;
    protected LinearLayout llBtnContainer;
    protected Context mContext;
    /**
     * The two-argument constructor keeps this GENGERAL default, so it never shows the settings
     * icons.
     */
    protected Type mType = Type.GENGERAL;
    protected int mThemeColor;

    public PurchaseErrorTipDialog(Context context, int themeColor) {
        super(context);
        this.mContext = context;
        mThemeColor = themeColor;
        // Fields are assigned before initView runs because initView reads mContext, mThemeColor
        // and mType.
        setCanceledOnTouchOutside(false);
        initView();
    }

    public PurchaseErrorTipDialog(Context context, int themeColor, Type type) {
        super(context);
        this.mContext = context;
        mThemeColor = themeColor;
        this.mType = type;
        setCanceledOnTouchOutside(false);
        initView();
    }

    protected void initView() {
        // Dims the activity behind the dialog to half strength.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The layout and every view id are resolved by resource name at runtime, so renaming a
        // layout resource or id breaks the lookup here.
        View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "r1_sdk_purchase_error_tip_dialog"), null);
        setContentView(contentView);
        tvContent = (TextView) contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_content"));
        tvTitle = (TextView) contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_title"));
        tvCommit = (TextView) contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_btn"));
        ivClose = (ImageView) contentView.findViewById(ResourceUtils.getResourceId(mContext, "iv_close_btn"));
        ivSetting = (ImageView) contentView.findViewById(ResourceUtils.getResourceId(mContext, "iv_setting"));
        llBtnContainer = (LinearLayout) contentView.findViewById(ResourceUtils.getResourceId(mContext, "ll_btn_container"));
        ivArrow = (ImageView) contentView.findViewById(ResourceUtils.getResourceId(mContext, "iv_arrow"));
        // Only the close icon and the whole button container get listeners, so a tap anywhere in
        // the container counts as the button press in onClick.
        ivClose.setOnClickListener(this);
        llBtnContainer.setOnClickListener(this);
        ViewBackgroundHelper.INSTANCE.applyPressedBackground(llBtnContainer, mThemeColor);
        // Any type other than GOOGLE_LACK_PERM hides both icons.
        if (mType == Type.GOOGLE_LACK_PERM) {
            ivSetting.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            ivSetting.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each click is reported to the monitor before it is handled, including clicks that only
        // dismiss.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(ivClose)) {
            dismiss();
        } else if (v.equals(llBtnContainer)) {
            if (mType == Type.GOOGLE_LACK_PERM) {
                // The manufacturer check is an exact, case-sensitive match. On other devices the
                // button only dismisses the dialog.
                if ("Xiaomi".equals(Build.MANUFACTURER)) {
                    PackageUtils.openPackageSettings(mContext, "com.android.vending");
                }
            }
            dismiss();
        }
    }

    public PurchaseErrorTipDialog setButtonText(String buttonText) {
        // A null or empty value leaves the layout's default text in place. Returning this lets
        // showDialog chain the setters.
        if (!TextUtils.isEmpty(buttonText)) {
            tvCommit.setText(buttonText);
        }
        return this;
    }

    public PurchaseErrorTipDialog setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            tvContent.setText(text);
        }
        return this;
    }

    public PurchaseErrorTipDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        return this;
    }

    /**
     * Plain holder read by showDialog. Unset texts keep the layout defaults, and type defaults to
     * GENGERAL.
     */
    public static class DialogParams2 {


        public String buttonText;
        public String text;
        public String title;
        public int themeColor;
        public Type type = Type.GENGERAL;
    }

    public static void showDialog(Activity oActivity, DialogParams2 params) {
        // For an invalid activity nothing is built or shown. params is dereferenced, so it must
        // not be null.
        if (CommonUtils.isValidActivity(oActivity)) {
            PurchaseErrorTipDialog oDialog = new PurchaseErrorTipDialog(oActivity, params.themeColor, params.type);
            oDialog.setButtonText(params.buttonText).setTitle(params.title).setText(params.text).show();
        }
    }

    public enum Type {

        GENGERAL,

        GOOGLE_LACK_PERM
    }

}
