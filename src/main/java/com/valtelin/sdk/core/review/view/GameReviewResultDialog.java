/*
 * Built the same way as GameReviewEmptyDialog from the shared confirm layout: the title is hidden,
 * the given message is shown, and the one button dismisses the dialog.
 */
package com.valtelin.sdk.core.review.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.view.BaseDialog;

/**
 * Tells the player the outcome of a review: the message and one button that closes it.
 */
public class GameReviewResultDialog extends BaseDialog {

    public GameReviewResultDialog(Activity activity, String msg) {
        super(activity, ResourceUtils.getStyleId(activity, "r1_sdk_dialog_style"));
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_confirm_dialog"), null);
        setContentView(view);
        // Layout and ids are resolved by name at run time, so the host's confirm layout must
        // define the title, message and button ids used here.
        view.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm_title")).setVisibility(View.GONE);
        ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm_message"))).setText(msg);
        view.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm_ok")).setOnClickListener(v -> dismiss());
    }
}
