/*
 * Builds a dialog from DialogParams that the user cannot cancel, with a title, scrollable content
 * and confirm and cancel buttons. Each part takes its text colour from a colour string and its
 * background from an image URL loaded through Glide, else a colour string, else a drawable, in
 * that order of precedence. A button click is first tracked and then handed to executeAction,
 * which dismisses the dialog and then runs the button's action string. show and dismiss notify a
 * ShowViewCallback looked up by callbackTag, so the chainable setters have to be called before
 * show.
 */
package com.valtelin.sdk.global.customdialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valtelin.sdk.common.utils.DisPlayUtil;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.SDKCallbackInstance;
import com.valtelin.sdk.core.callback.ShowViewCallback;
import com.valtelin.sdk.core.customdialog.model.BtnParams;
import com.valtelin.sdk.core.customdialog.model.ContentParams;
import com.valtelin.sdk.core.customdialog.model.DialogParams;
import com.valtelin.sdk.core.customdialog.model.TitleParams;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.view.BaseDialog;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.util.ExecutorManager;

/**
 * custom dialog built from DialogParams
 */
public class GlobalCustomDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = GlobalCustomDialog.class.getSimpleName();
    private TextView tvTitle;
    private TextView tvContent;
    private TextView btnConfirm;
    private TextView btnCancel;
    private RelativeLayout rlContentContainer;
    private ImageView ivTitleBg;
    private ImageView ivContentBg;

    /**
     * Kept for Glide loads, resource lookups and the link actions, which all need the host
     * Activity.
     */
    private Activity activity;
    /**
     * When set, this handles both link actions in place of WebViewUtil, and the boolean tells it
     * whether a browser was requested.
     */
    private GlobalCustomDialog.OpenLinkAction openLinkAction;
    /** Tag of the game's ShowViewCallback (SDKCallbackInstance), told of show and dismiss; null: none. */
    private String callbackTag;

    // OnClick Event保存Action,dismiss Dialog 后 执行
    private BtnParams confirmParams;
    /**
     * setCancelBtn is the only code that makes btnCancel visible, so it depends on this being
     * non-null in the DialogParams.
     */
    private BtnParams cancelParams;
    private View view;

    public GlobalCustomDialog(Activity activity, DialogParams dialogParams) {
        super(activity);
        this.activity = activity;
        setBackgroundAlpha(0.4f);
        initView(activity, dialogParams);
    }

    /**
     * Null params or a null action only dismiss. For example, "openBrowser" with an OpenLinkAction
     * set calls openLink(activity, link, true). "close" and any unlisted action string also only
     * dismiss.
     */
    private void executeAction(Activity activity, BtnParams btnParams) {
        String uri = btnParams == null ? null : btnParams.getAction();
        String link = btnParams == null ? null : btnParams.getLink();

        // Dismissing first means the show callback gets onViewDismiss before the action runs, even
        // when the action ends the process.
        dismiss();
        if (uri == null){
            return;
        }
        switch (uri){
            case "openWebview":
                if (openLinkAction != null){
                    openLinkAction.openLink(activity,link,false);
                }else {
                    WebViewUtil.openWebView(activity, link);
                }
                break;
            case "openBrowser":
                if (openLinkAction != null){
                    openLinkAction.openLink(activity,link,true);
                }else {
                    WebViewUtil.openBrowser(activity,link);
                }
                break;
            case "exit":
                ExecutorManager.getInstance().submitTask(() -> {
                    // Runs on an ExecutorManager thread, so the UI is not blocked. After about
                    // 1000 ms System.exit(0) runs from finally, so the process ends even if the
                    // sleep is interrupted.
                    try { Thread.sleep(1000);} catch (InterruptedException e) {Thread.currentThread().interrupt();} finally { System.exit(0);}});
                break;
            case "close":
                break;

        }

    }

    private void initView(Activity activity, DialogParams dialogParams) {
        // The layout and view ids are resolved by name at runtime through ResourceUtils, so the
        // resource names must exist in the host app.
        view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_custom_dialog_layout"), null);
        setContentView(view);
        // Back presses and outside touches do not close the dialog, so within this class only the
        // buttons dismiss it.
        setCancelable(false);
        tvTitle = ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_title")));
        tvContent = ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_content")));
        btnConfirm = ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm")));
        btnCancel = ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel")));
        rlContentContainer = view.findViewById(ResourceUtils.getResourceId(activity, "rl_content_container"));
        ivTitleBg = view.findViewById(ResourceUtils.getResourceId(activity, "iv_title_bg"));
        ivContentBg = view.findViewById(ResourceUtils.getResourceId(activity, "iv_content_bg"));
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        /**
         * tvContent 内容过长时，使得content滚动， 并且 scrollbar 不消失
         */
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        tvContent.setScrollbarFadingEnabled(false);
        // Uses the device height in portrait and the device width otherwise, and caps the content
        // at half of that. For example, 1920 gives a maximum of 960 px, and longer text scrolls.
        int screenHeight = DisPlayUtil.isScreenPortrait(activity) ? DisPlayUtil.getDeviceHeight(activity) : DisPlayUtil.getDeviceWidth(activity);
        int maxHeight = screenHeight / 2;
        tvContent.setMaxHeight(maxHeight);

        // 内容只有一行时居中显示
        ViewTreeObserver viewTreeObserver = tvContent.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the check run only on the first draw, when
                // layout has produced a real line count.
                tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                if (tvContent.getLineCount() < 2){
                    tvContent.setGravity(Gravity.CENTER);
                }
                // Returning true lets this draw go ahead.
                return true;
            }
        });
        // 初始化DialogParams
        if (dialogParams == null) return;
        // An exception, such as Color.parseColor rejecting a malformed colour string, is printed,
        // and the remaining sections are skipped. The button params were already stored, so the
        // clicks still run their actions.
        try {
            TitleParams titleParams = dialogParams.getTitleParams();
            ContentParams contentParams = dialogParams.getContentParams();
            confirmParams = dialogParams.getConfirmBtnParams();
            cancelParams = dialogParams.getCancelBtnParams();
            // 设置 dialog params
            if (titleParams != null) {
                setTitle(titleParams);
            }
            if (contentParams != null) {
                setContent(contentParams);
            }
            if (confirmParams != null) {
                setConfirmBtn(confirmParams);
            }
            if (cancelParams != null) {
                setCancelBtn(cancelParams);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setCancelBtn(BtnParams cancelBtnParams) {
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setText(cancelBtnParams.getText());
        if (!TextUtils.isEmpty(cancelBtnParams.getTextColor())) {
            btnCancel.setTextColor(Color.parseColor(cancelBtnParams.getTextColor()));
        }
        if (!TextUtils.isEmpty(cancelBtnParams.getBgUrl())) {
            // The placeholder colour resource is shown only if the load fails. SimpleTarget sets
            // the background only on success.
            int placeHolder = ResourceUtils.getColor(activity,"r1_custom_dialog_color");
            Glide.with(activity)
                    .load(cancelBtnParams.getBgUrl())
                    .apply(new RequestOptions().error(placeHolder))
                    .into(new SimpleTarget<Drawable>() {
                        @Override public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            btnCancel.setBackground(resource);
                        }
                    });
        } else if (!TextUtils.isEmpty(cancelBtnParams.getBgColor())) {
            btnCancel.setBackgroundColor(Color.parseColor(cancelBtnParams.getBgColor()));
        } else if (cancelBtnParams.getBgDrawable() != null){
            btnCancel.setBackground(cancelBtnParams.getBgDrawable());
        }

    }

    private void setConfirmBtn(BtnParams confirmBtnParams) {
        btnConfirm.setText(confirmBtnParams.getText());
        if (!TextUtils.isEmpty(confirmBtnParams.getTextColor())) {
            btnConfirm.setTextColor(Color.parseColor(confirmBtnParams.getTextColor()));
        }
        if (!TextUtils.isEmpty(confirmBtnParams.getBgUrl())) {
            int placeHolder = ResourceUtils.getColor(activity,"r1_custom_dialog_confirm_color");
            Glide.with(activity)
                    .load(confirmBtnParams.getBgUrl())
                    .apply(new RequestOptions().error(placeHolder))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            btnConfirm.setBackground(resource);
                        }
                        @Override public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } else if (!TextUtils.isEmpty(confirmBtnParams.getBgColor())) {
            btnConfirm.setBackgroundColor(Color.parseColor(confirmBtnParams.getBgColor()));
        } else if (confirmBtnParams.getBgDrawable() != null){
            btnConfirm.setBackground(confirmBtnParams.getBgDrawable());
        }

    }

    private void setContent(ContentParams contentParams) {

        tvContent.setText(contentParams.getText());
        if (!TextUtils.isEmpty(contentParams.getTextColor())) {
            tvContent.setTextColor(Color.parseColor(contentParams.getTextColor()));
        }
        if (!TextUtils.isEmpty(contentParams.getBgUrl())) {
            // 放在 view.post 中，确保容器已完成布局后再读取其宽高
            ivContentBg.post(()->{
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivContentBg.getLayoutParams();
                layoutParams.width = rlContentContainer.getWidth();
                layoutParams.height = rlContentContainer.getHeight();
                ivContentBg.setLayoutParams(layoutParams);

                RequestOptions options = new RequestOptions()
                        .error(new ColorDrawable(Color.WHITE))
                        .centerCrop();

                Glide.with(activity).load(contentParams.getBgUrl())
                        .apply(options)
                        .into(ivContentBg);

            } );

        } else if (!TextUtils.isEmpty(contentParams.getBgColor())) {
            rlContentContainer.setBackgroundColor(Color.parseColor(contentParams.getBgColor()));
        } else if (contentParams.getBgDrawable() != null){
            rlContentContainer.setBackground(contentParams.getBgDrawable());
        }else {
            // With no background given, the container is made transparent rather than keeping the
            // layout's background.
            rlContentContainer.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    private void setTitle(TitleParams titleParams) {
        tvTitle.setText(titleParams.getText());
        if (!TextUtils.isEmpty(titleParams.getTextColor())) {
            tvTitle.setTextColor(Color.parseColor(titleParams.getTextColor()));
        }
        if (!TextUtils.isEmpty(titleParams.getBgUrl())) {
            // The root view and the title are cleared so that the image loaded into ivTitleBg
            // behind them shows through.
            view.setBackgroundColor(Color.TRANSPARENT);
            tvTitle.setBackgroundColor(Color.TRANSPARENT);
            int placeHolder = ResourceUtils.getColor(activity,"r1_custom_dialog_color");
            Glide.with(activity)
                    .load(titleParams.getBgUrl())
                    .apply(new RequestOptions().error(placeHolder))
                    .into(ivTitleBg);
        } else if (!TextUtils.isEmpty(titleParams.getBgColor())) {
            tvTitle.setBackgroundColor(Color.parseColor(titleParams.getBgColor()));
        } else if (titleParams.getBgDrawable()!= null){
            tvTitle.setBackground(titleParams.getBgDrawable());
        }

    }

    @Override
    public void onClick(View view) {
        // The click is tracked before the action, so it is recorded even when the action is
        // "exit".
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        // Only the two buttons have this listener. Any other view passed in is tracked but
        // triggers nothing.
        if (view.equals(btnConfirm)){
            executeAction(activity,confirmParams);
        }else if ( view.equals(btnCancel)){
            executeAction(activity,cancelParams);
        }
    }

    /**
     * Returns this for chaining. It must be set before a click for link actions to use it.
     */
    public GlobalCustomDialog setOpenLinkAction(OpenLinkAction openLinkAction) {
        this.openLinkAction = openLinkAction;
        return this;
    }

    /**
     * show reads this tag, so it has to be set before show to receive onViewShow.
     */
    public GlobalCustomDialog setCallbackTag(String callbackTag) {
        this.callbackTag = callbackTag;
        return this;
    }

    public interface OpenLinkAction{
        void openLink(Activity activity, String link, boolean openWithBrowser);
    }

    @Override
    public void show() {
        super.show();
        // The callback is only looked up here, not removed, so dismiss can still find it and
        // remove it.
        ShowViewCallback callback = SDKCallbackInstance.getInstance().getWebViewCallback2(callbackTag);
        if (callback != null) {
            callback.onViewShow();
        }
    }

    /** The game's callback is removed as it hears the dismiss, so it hears it once. */
    @Override
    public void dismiss() {
        super.dismiss();
        ShowViewCallback callback = SDKCallbackInstance.getInstance().removeWebViewCallback2(callbackTag);
        if (callback != null) {
            callback.onViewDismiss();
        }
    }
}
