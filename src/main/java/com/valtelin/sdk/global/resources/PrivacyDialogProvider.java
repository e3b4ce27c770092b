/*
 * Abstract strategy that pairs a factory for the privacy dialog with a flag saying whether that
 * dialog must be shown.
 */
package com.valtelin.sdk.global.resources;

import android.app.Activity;

import com.valtelin.sdk.callback.DialogCallback;
import com.valtelin.sdk.core.view.BaseDialog;

/**
 * 隐私弹窗提供者
 */
public abstract class PrivacyDialogProvider extends ResourceStrategy {

    /**
     * 创建隐私弹窗
     *
     * @param context  Activity上下文
     * @param listener 回调监听器
     */
    public abstract BaseDialog createPrivacyDialog(Activity context, DialogCallback listener);

    public abstract boolean isDialogRequired();
}
