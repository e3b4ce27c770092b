/*
 * Builds a one-button confirm dialog whose layout, style and view ids are looked up by name
 * through ResourceUtils at runtime, so those names must exist in the app's resources. The setters
 * return this for chaining.
 */
package com.valtelin.sdk.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.view.BaseDialog;

/**
 * A plain confirm dialog: title, message and one confirm button. The button closes the dialog and
 * then runs its listener.
 */
public class ConfirmDialogBuilder extends BaseDialog {

    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView btnConfirm;

    public ConfirmDialogBuilder(Activity activity) {
        super(activity, ResourceUtils.getStyleId(activity, "r1_sdk_dialog_style"));
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_confirm_dialog"), null);
        setContentView(view);
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        tvTitle = view.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm_title"));
        tvMessage = view.findViewById(ResourceUtils.getResourceId(activity, "tv_confirm_message"));
        btnConfirm = view.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm_ok"));
        // This default lets the button close the dialog even when setConfirmButton is never
        // called.
        btnConfirm.setOnClickListener(v -> dismiss());
    }

    public ConfirmDialogBuilder setTitle(String title) {
        tvTitle.setText(title);
        // A null or empty title hides the title view, so no blank row shows.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public ConfirmDialogBuilder setConfirmButton(String text, View.OnClickListener listener) {
        // Empty text keeps the layout's own label.
        if (!TextUtils.isEmpty(text)) {
            btnConfirm.setText(text);
        }
        // A view holds one click listener, so this replaces the default and any earlier one. With
        // a null listener the button just dismisses.
        btnConfirm.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return this;
    }
}
