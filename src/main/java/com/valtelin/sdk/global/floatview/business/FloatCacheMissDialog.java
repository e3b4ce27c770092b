/*
 * A full-screen translucent dialog with a loading view and an error view, switched by showLoading
 * and showError. Its retry and close buttons only call the callbacks passed in, so the caller must
 * dismiss the dialog or switch back to loading itself.
 */
package com.valtelin.sdk.global.floatview.business;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valtelin.sdk.common.utils.ResourceUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FloatCacheMissDialog extends Dialog {

    public enum State { LOADING, ERROR }

    private final Activity activity;
    private final View loadingLayout;
    private final View errorLayout;
    private final Function0<Unit> onRetry;
    private final Function0<Unit> onClose;

    public FloatCacheMissDialog(Activity activity,
                                final Function0<Unit> onClose,
                                final Function0<Unit> onRetry) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.onClose = onClose;
        this.onRetry = onRetry;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot dismiss it, so the caller's onClose handling is
        // the way out.
        setCancelable(false);

        // Layout, view and style ids are resolved by resource name at runtime through
        // ResourceUtils.
        int layoutId = ResourceUtils.getLayoutId(activity, "g1_sdk_float_cache_miss_dialog");
        View contentView = LayoutInflater.from(activity).inflate(layoutId, null);

        loadingLayout = contentView.findViewById(ResourceUtils.getResourceId(activity, "g1_ll_loading"));
        errorLayout = contentView.findViewById(ResourceUtils.getResourceId(activity, "g1_ll_error"));

        View retryBtn = contentView.findViewById(ResourceUtils.getResourceId(activity, "g1_tv_retry_btn"));
        retryBtn.setOnClickListener(v -> onRetry.invoke());

        View closeBtn = contentView.findViewById(ResourceUtils.getResourceId(activity, "g1_iv_close"));
        closeBtn.setOnClickListener(v -> onClose.invoke());

        setContentView(contentView);

        Window window = getWindow();
        if (window != null) {
            // The view was inflated without a parent, so its root layout params are dropped; the
            // window is therefore sized to fill the screen explicitly.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            int animId = ResourceUtils.getStyleId(activity, "g1_sdk_dialog_fade_anim");
            dialogWindow.setWindowAnimations(animId);
        }
    }

    /**
     * Each method hides one layout and shows the other, keeping them mutually exclusive.
     */
    public final void showLoading() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public final void showError() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }
}
