/*
 * Inflates the review layout by resource name and fills its message and two buttons from the
 * config's texts. Each exit first dismisses the dialog, then clears the stored review config, and
 * then, for the two buttons, leaves the game for a page. show reports the impression once the
 * dialog is on screen.
 */
package com.valtelin.sdk.core.review.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.review.GameReviewManager;
import com.valtelin.sdk.core.review.ReviewContent;
import com.valtelin.sdk.util.StringUtils;

import com.valtelin.sdk.core.view.BaseDialog;

/**
 * Asks the player to rate the game. The encourage button opens the app's store page, the other
 * button opens the bad-review link; both, and the close icon, clear the local review config so
 * the dialog is not shown again.
 */
public class GameReviewDialog extends BaseDialog {

    private final Activity activity;
    private final DialogParams dialogParams;

    public GameReviewDialog(Activity activity, DialogParams dialogParams) {
        // Layout, style and view ids are looked up by name at run time, so they must exist in the
        // host app's resources under these names.
        super(activity, ResourceUtils.getStyleId(activity, "r1_sdk_dialog_style"));
        this.activity = activity;
        this.dialogParams = dialogParams;
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_game_review_dialog"), null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        ReviewContent.ShowInfoBean showInfo = dialogParams.getShowInfo();
        ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_review_message"))).setText(showInfo.getHow_to_evaluate());
        TextView btnGood = view.findViewById(ResourceUtils.getResourceId(activity, "btn_review_good"));
        TextView btnBad = view.findViewById(ResourceUtils.getResourceId(activity, "btn_review_bad"));
        btnGood.setText(showInfo.getEncourage());
        btnBad.setText(showInfo.getNeed_bad());
        btnGood.setOnClickListener(v -> {
            // The config is cleared before the page opens, so the dialog stays retired even when
            // no page can be opened.
            dismiss();
            GameReviewManager.getInstance().removeLocalConfig(activity);
            openStore();
        });
        btnBad.setOnClickListener(v -> {
            dismiss();
            GameReviewManager.getInstance().removeLocalConfig(activity);
            openBadReview();
        });
        view.findViewById(ResourceUtils.getResourceId(activity, "iv_review_close")).setOnClickListener(v -> {
            dismiss();
            GameReviewManager.getInstance().removeLocalConfig(activity);
        });
    }

    @Override
    public void show() {
        super.show();
        // The impression is reported only after super.show returns, with the event that triggered
        // the review.
        GameReviewManager.getInstance().reportReviewDialogShow(activity, dialogParams.getEventName(), dialogParams.getEventValue());
    }

    private void openStore() {
        String packageName = activity.getPackageName();
        // The page is the store listing for this app's own package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // Without an app that can open the page, the click just closes the dialog.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    private void openBadReview() {
        String url = dialogParams.getContent().getBadUrl();
        GameReviewManager.ReviewDialogListener listener = GameReviewManager.getInstance().getReviewDialogListener();
        // No page opens when the host registered no listener or the config has no bad-review link.
        if (listener != null && StringUtils.isNotEmpty(url)) {
            listener.openBrowserWithSession(activity, url);
        }
    }
}
