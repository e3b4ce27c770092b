/*
 * Default UI adapter that builds a notice dialog from a localized title, the given content and two
 * buttons. The positive button's link is opened either in the system browser or in the in-app web
 * view, depending on the flag the dialog passes back. It also names the theme color resource.
 */
package com.valtelin.sdk.global.resources;

import android.app.Activity;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.global.customdialog.GlobalCustomDialog;
import com.valtelin.sdk.core.customdialog.model.BtnParams;
import com.valtelin.sdk.core.customdialog.model.ContentParams;
import com.valtelin.sdk.core.customdialog.model.DialogParams;
import com.valtelin.sdk.core.customdialog.model.TitleParams;
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil;
import com.valtelin.sdk.globalwebparams.WebViewLauncher;

public class DefaultUIAdapter extends UIAdapter {

    @Override
    public void showNoticeDialog(Activity activity, String content, String btnText, String link) {
        String title = ResourceUtils.getString(activity, "g1_sdk_dialog_notice");
        TitleParams titleParams = new TitleParams().setText(title);
        ContentParams contentParams = new ContentParams().setText(content);
        // The link gets public parameters added before it is stored, and the button is tagged with
        // the openWebview action.
        BtnParams btnPositive = new BtnParams()
                .setText(btnText)
                .setLink(WebViewLauncher.instance.addPublicParams(link))
                .setAction("openWebview");
        // The negative button carries only localized text and has no link.
        BtnParams btnNegative = new BtnParams()
                .setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"));
        DialogParams dialogParams = new DialogParams().setTitleParams(titleParams)
                .setContentParams(contentParams).setConfirmBtnParams(btnPositive).setCancelBtnParams(btnNegative);
        GlobalCustomDialog dialog = new GlobalCustomDialog(activity, dialogParams);
        // The dialog supplies inBrowser; this lambda only picks the opener, and passes null as the
        // third argument to openUrl.
        dialog.setOpenLinkAction(((ac, uri, inBrowser) -> {
            if (inBrowser) {
                WebViewUtil.openInBrowser(ac, uri);
            } else {
                // 在应用内 webview 中打开
                WebViewLauncher.instance.openUrl(ac, uri, null);
            }
        })).show();
    }

    @Override
    public String getThemeColorName() {
        // This overrides the empty default in UIAdapter with a resource name, not a color value.
        return "g1_sdk_theme_color";
    }

}
