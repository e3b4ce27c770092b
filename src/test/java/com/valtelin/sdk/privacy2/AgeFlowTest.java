/*
 * Drives the user-center entry through the Korean age question on a Robolectric activity and
 * checks both answers. setUp logs the player in, switches the app language to Korean and sets an
 * age level. It saves the previous values first so restoreDefaults can put them back, and it
 * starts the router and dialogs, which are stopped after each test. Each test calls
 * sqSDKPresentUserCenterView and idles the main looper so the question appears. It then answers
 * through answerAge and inspects the next started activity and the age-dialog flag held by
 * GlobalLoginDao.
 */
package com.valtelin.sdk.privacy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;

import com.valtelin.sdk.TestUi;
import com.valtelin.sdk.TestUi.NoopViewCallback;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.webveiew.WebViewActivity;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.login.GlobalLoginDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Korean players pass the age classification before the user center opens; an under-age answer stops it. */
@RunWith(RobolectricTestRunner.class)
public class AgeFlowTest {

    /**
     * Built fresh for every test by SdkFactory with the "global" key, so no API instance carries
     * over between tests.
     */
    private SDKApi api;
    private Activity activity;
    /**
     * Both saved values are read in setUp before they are overwritten, and restoreDefaults writes
     * them back as they were read.
     */
    private String oldLanguage;
    private String oldAgeLevel;

    @Before
    public void setUp() {
        api = SdkFactory.createApi("global");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestUi.startRouterAndDialogs(activity);
        UserInformation.getInstance().setLoginStatus(true);
        oldLanguage = UserInformation.getInstance().getAppLanguage();
        UserInformation.getInstance().setAppLanguage("ko-KR");
        // The level is read and written on the same settings object for this activity; it is saved
        // here before "15" replaces it.
        oldAgeLevel = SDKInformation.getInstance().getRiverSDKSettings(activity).getKoreaAgeLevel();
        SDKInformation.getInstance().getRiverSDKSettings(activity).setKoreaAgeLevel("15");
    }

    @After
    public void restoreDefaults() {
        TestUi.stopRouterAndDialogs();
        // the player's language and age level are the SDK's static state: later tests play elsewhere
        UserInformation.getInstance().setLoginStatus(false);
        UserInformation.getInstance().setAppLanguage(oldLanguage);
        SDKInformation.getInstance().getRiverSDKSettings(activity).setKoreaAgeLevel(oldAgeLevel);
    }

    /**
     * Runs every task queued on the main looper, so work the SDK posts, such as showing a dialog
     * or starting an activity, is done before the next assertion.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works on the most recently shown dialog, which must be the age question and still showing.
     * It selects the given radio button inside rg_age by resource name, presses confirm and idles,
     * so the follow-up (the page or the under-age notice) is already in place on return.
     */
    private void answerAge(String choice) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Ids are resolved by name at run time through ResourceUtils; a renamed id makes
        // findViewById return null and the test fails with a NullPointerException rather than an
        // assertion.
        RadioGroup group = dialog.findViewById(ResourceUtils.getResourceId(activity, "rg_age"));
        group.check(ResourceUtils.getResourceId(activity, choice));
        dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_dialog_confirm")).performClick();
        idle();
    }

    @Test
    public void adultAnswerOpensTheUserCenterAndIsNotAskedAgain() {
        api.sqSDKPresentUserCenterView(activity, new NoopViewCallback());
        idle();
        // Nothing has started yet because the user center waits for the age answer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        answerAge("rb_above_age");
        // Robolectric's getNextStartedActivity removes the intent it returns, so a later call sees
        // only activities started after this point.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("WEBVIEW_CALLBACK_TAG").startsWith("user_center_"));
        // After an adult answer the stored flag no longer asks for the dialog, and the second call
        // below relies on that.
        assertFalse(GlobalLoginDao.INSTANCE.isShowAgeClassificationDialog(activity));

        // next time no question: the page opens at once (the tap throttle is cleared first)
        ActivityUtils.clearFastClick();
        // The latest dialog is remembered so that an unchanged value afterwards proves no new
        // dialog was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        api.sqSDKPresentUserCenterView(activity, new NoopViewCallback());
        idle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        // This intent is the second opening, since the first one was already consumed above.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void underAgeAnswerStopsTheFlow() {
        // Storing 1 before the call keeps this test independent of whatever the adult test left in
        // the flag; the end asserts the flag still reads as show.
        GlobalLoginDao.INSTANCE.setAgeClassificationDialog(activity, 1);
        // Resets the tap throttle so this call is not dropped as a repeat of an earlier one.
        ActivityUtils.clearFastClick();
        api.sqSDKPresentUserCenterView(activity, new NoopViewCallback());
        idle();
        answerAge("rb_under_age");
        // the under-age notice has only a confirm button
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceId(activity, "btn_dialog_confirm")).performClick();
        idle();
        // No activity was started, because the flow ends at the notice.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(GlobalLoginDao.INSTANCE.isShowAgeClassificationDialog(activity));
    }
}
