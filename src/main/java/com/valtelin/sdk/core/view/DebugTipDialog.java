/*
 * Built entirely in the constructor from a style and layout that ResourceUtils looks up by name.
 * The caller only has to call show, and the confirm button dismisses it.
 */
package com.valtelin.sdk.core.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.valtelin.sdk.common.utils.ResourceUtils;

/**
 * Tells the tester that the SDK runs in debug mode. Closed by its button.
 */
public class DebugTipDialog extends BaseDialog {

    public DebugTipDialog(Activity activity) {
        super(activity, ResourceUtils.getStyleId(activity, "r1_sdk_dialog_style"));
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_debug_tip_dialog"), null);
        setContentView(view);
        view.findViewById(ResourceUtils.getResourceId(activity, "btn_debug_tip_confirm")).setOnClickListener(v -> dismiss());
    }
}
