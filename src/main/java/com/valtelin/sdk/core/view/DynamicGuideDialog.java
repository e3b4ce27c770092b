/*
 * The constructor inflates the layout and keeps the three text views. Callers fill them with
 * setText, which returns the dialog so show can follow in one chain. The confirm button dismisses
 * it.
 */
package com.valtelin.sdk.core.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;

/**
 * Explains an error: a title, the raw message and a guide text telling the user what to do.
 */
public class DynamicGuideDialog extends BaseDialog {

    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView tvCaption;

    public DynamicGuideDialog(Activity activity) {
        super(activity, ResourceUtils.getStyleId(activity, "r1_sdk_dialog_style"));
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_dynamic_guide_dialog"), null);
        setContentView(view);
        tvTitle = view.findViewById(ResourceUtils.getResourceId(activity, "tv_guide_title"));
        tvMessage = view.findViewById(ResourceUtils.getResourceId(activity, "tv_guide_message"));
        tvCaption = view.findViewById(ResourceUtils.getResourceId(activity, "tv_guide_caption"));
        view.findViewById(ResourceUtils.getResourceId(activity, "btn_guide_confirm")).setOnClickListener(v -> dismiss());
    }

    public DynamicGuideDialog setText(String title, String message, String caption) {
        tvTitle.setText(title);
        tvMessage.setText(message);
        // Only the message line collapses when null or empty, so a bare error leaves no blank gap.
        // Title and caption stay visible even when empty.
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        tvCaption.setText(caption);
        return this;
    }
}
