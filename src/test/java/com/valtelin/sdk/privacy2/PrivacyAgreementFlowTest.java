/*
 * Drives the user-center entry through the privacy agreement dialog for a logged-in,
 * English-language player under RULE_PRIVACY. Each test opens the user center, idles the main
 * looper, and presses views of the latest dialog by resource name through click. Accepting must
 * start WebViewActivity and store the agreement. The close button leads to a CommonDialog whose
 * confirm returns to the agreement and whose cancel ends the flow with nothing started and the
 * agreement state false.
 */
package com.valtelin.sdk.privacy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.valtelin.sdk.TestUi;
import com.valtelin.sdk.TestUi.NoopViewCallback;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.webveiew.WebViewActivity;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.dialog.CommonDialog;
import com.valtelin.sdk.global.login.view.dialog.GlobalPrivacyDialog;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.login.GlobalLoginDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** With the privacy rule set, the user center waits for the agreement; a confirmed refusal keeps it closed. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementFlowTest {

    private SDKApi api;
    private Activity activity;

    @Before
    public void setUp() {
        api = SdkFactory.createApi("global");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestUi.startRouterAndDialogs(activity);
        UserInformation.getInstance().setLoginStatus(true);
        UserInformation.getInstance().setAppLanguage("en-US");
        // Set before every test because the user center's wait depends on it and each test works
        // on a new activity.
        GlobalLoginDao.INSTANCE.setPrivacyRule(activity, GamePrivacyProcesser.RULE_PRIVACY);
        // Clears the tap throttle so each test's first call is not ignored as a repeated tap.
        ActivityUtils.clearFastClick();
    }

    @After
    public void restoreDefaults() {
        TestUi.stopRouterAndDialogs();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the view by resource name inside the given dialog, clicks it and idles, so any dialog
     * the click leads to is already the latest one on return.
     */
    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResourceUtils.getResourceId(activity, id)).performClick();
        idle();
    }

    @Test
    public void acceptingStoresTheAgreementAndOpensTheUserCenter() {
        api.sqSDKPresentUserCenterView(activity, new NoopViewCallback());
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof GlobalPrivacyDialog);
        // The agreement dialog holds the flow, so no page has been started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(privacy, "btn_accept");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Accepting persists the agreement, which is read back through the DAO rather than from
        // the dialog.
        assertTrue(GlobalLoginDao.INSTANCE.getAgreementState(activity));
    }

    @Test
    public void closingAsksAgainAndAConfirmedRefusalKeepsItClosed() {
        api.sqSDKPresentUserCenterView(activity, new NoopViewCallback());
        idle();
        click(ShadowDialog.getLatestDialog(), "iv_close_btn");
        // Closing does not end the flow; it first shows a refusal confirmation, which becomes the
        // latest dialog.
        Dialog refuse = ShadowDialog.getLatestDialog();
        assertTrue(refuse instanceof CommonDialog);

        // backing out of the refusal shows the agreement again
        click(refuse, "btn_dialog_confirm");
        // Only the dialog's type and showing state are checked, not whether it is the same
        // instance as the first one.
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof GlobalPrivacyDialog);
        assertTrue(again.isShowing());

        click(again, "iv_close_btn");
        // Cancel on the refusal dialog is the confirmed refusal: no page opens and no agreement is
        // stored.
        click(ShadowDialog.getLatestDialog(), "btn_dialog_cancel");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(GlobalLoginDao.INSTANCE.getAgreementState(activity));
    }
}
