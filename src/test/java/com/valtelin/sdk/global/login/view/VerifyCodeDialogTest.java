/*
 * Builds a GlobalVerifyCodeDialog directly for an email login, with a new LoginPresenter, and
 * reads the toasts its login button raises through ShadowToast. The second test calls
 * VerifyLoginCallback.onFailure directly, without showing any dialog, and checks that a plain-text
 * message is shown as is.
 */
package com.valtelin.sdk.global.login.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.valtelin.sdk.login.presenter.LoginPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The verify-code step of email login: the privacy terms must be accepted and a code entered. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeDialogTest {

    @Test
    public void loginNeedsThePrivacyTermsAndANonBlankCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVerifyCodeDialog dialog = new GlobalVerifyCodeDialog(activity, new LoginPresenter(),
                GlobalVerifyCodeDialog.VerifyCodeType.EMAIL_LOGIN, "", "player@example.com", null);
        dialog.show();
        ShadowLooper.idleMainLooper();

        // Cleared so the latest toast can only come from the click that follows.
        ShadowToast.reset();
        // The first click has both an empty code and no privacy tick, and the agreement toast
        // comes out. So the privacy check runs before the code check.
        dialog.findViewById(id(activity, "btn_login")).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(text(activity, "g1_sdk_register_agreement_text"), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(id(activity, "iv_agree_privacy")).performClick();
        ((EditText) dialog.findViewById(id(activity, "et_verify_code"))).setText(" \t \n");
        ShadowToast.reset();
        dialog.findViewById(id(activity, "btn_login")).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(text(activity, "g1_sdk_verify_code_title_tip"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoginFailureWithAPlainTextMessageShowsThatMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVerifyCodeDialog.VerifyLoginCallback callback = new GlobalVerifyCodeDialog.VerifyLoginCallback(
                activity, new LoginPresenter(), null, GlobalVerifyCodeDialog.VerifyCodeType.EMAIL_LOGIN,
                "player@example.com", "", "123456", false, null);

        ShadowToast.reset();
        // A failure with code 0 and a plain-text message shows that message verbatim as the toast.
        callback.onFailure(0, "Network is unreachable");
        ShadowLooper.idleMainLooper();
        assertEquals("Network is unreachable", ShadowToast.getTextOfLatestToast());
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String text(Activity activity, String name) {
        // Resolves a string resource by name in the activity's package, so the test compares
        // against the same text the dialog shows.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
