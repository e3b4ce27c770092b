/*
 * Exercises SDKApi's system share, social center, Naver cafe and in-game friends calls, each
 * against a fresh activity with share platforms registered in setUp. Most calls post their work to
 * the main looper, so each test idles it before reading a ResultRecorder or the shadow's
 * started-activity list. A fake app is shown as installed by adding a component and an intent
 * filter to the shadow package manager. That choice decides whether a call starts an intent or
 * reports a cancel code.
 */
package com.valtelin.sdk.share4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.facebook.social.FacebookSocialActivity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.factory2.SdkFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The game's share calls: sharing to a social app, the Facebook social center and friends. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Both fields are replaced in setUp before every test, so a test never sees another test's api
     * or activity stack.
     */
    private SDKApi api;
    private Activity activity;

    /**
     * registerPlatforms runs every time because nothing in this test performs the SDK's init task.
     */
    @Before
    public void setUp() {
        api = SdkFactory.createApi("global");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the init task (OtherInitTask) registers the share platforms
        com.valtelin.sdk.share3.SocialShareManager.INSTANCE.registerPlatforms();
    }

    /**
     * Runs every task queued on the main looper, including the callbacks and startActivity calls
     * the SDK posted.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void systemShareStartsTheChooserOrReportsCancelWithoutAnyApp() {
        ResultRecorder noApp = new ResultRecorder();
        // No installed app handles ACTION_SEND yet, so the call reports -1 and starts nothing.
        api.sqSDKShareToSocialAPP(activity, SocialType.SYSTEM_TYPE, "Hi", "https://example.com/u", null, noApp);
        idle();
        assertEquals(Arrays.asList(-1), noApp.codes);
        assertNull(shadowOf(activity).getNextStartedActivity());

        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        ComponentName target = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);

        ResultRecorder shared = new ResultRecorder();
        api.sqSDKShareToSocialAPP(activity, SocialType.SYSTEM_TYPE, "Hi", "https://example.com/u", null, shared);
        idle();
        assertEquals(Arrays.asList(1), shared.codes);
        // The SDK wraps its send intent in a chooser, and the original send intent travels in the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Text and link are joined with one newline, so "Hi" and the link become "Hi", then a line
        // break, then the link.
        assertEquals("Hi\nhttps://example.com/u", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookSocialCenterStartsItsActivityWithTheReportedRoleAndTheGamesKey() {
        Bundle role = new Bundle();
        role.putString("serverCode", "s1");
        role.putString("roleId", "r9");
        role.putString("roleName", "Hero");
        // The role is reported first because the social center's params come from it, with
        // serverCode arriving as serverId.
        api.sqSDKReportServerCode(activity, role);
        idle();
        // Pops whatever activity the report itself started, so the next pop is the social center.
        shadowOf(activity).getNextStartedActivity();
        api.sqSDKPresentFacebookSocialCenter(activity, "https://example.com/banner.png", "https://example.com/s", "Join me");
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookSocialActivity.class.getName(), intent.getComponent().getClassName());
        Bundle params = intent.getBundleExtra(FacebookSocialActivity.PARAMS_BUNDLE);
        assertEquals("s1", params.getString("serverId"));
        assertEquals("r9", params.getString("roleId"));
        assertEquals("Hero", params.getString("roleName"));
        // requests are signed with the game's SECRETKEY setting, as the SDK's other requests are
        assertEquals(SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY"),
                intent.getBundleExtra(FacebookSocialActivity.REQUEST_BUNDLE).getString("SECRETKEY"));
        // the screen opens on a device, which always has an Android id (its requests sign it)
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Building the activity from the captured intent checks that these extras are enough for
        // the screen to start and show its window.
        assertTrue(Robolectric.buildActivity(FacebookSocialActivity.class, intent).setup().get().getWindow()
                .getDecorView().isShown());
    }

    @Test
    public void naverMainViewOpensTheGamesNaverCafe() {
        // Naver is configured from the game's config (laasglobal_naver_cafeId, _clientId, _clientSecret)
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        // The browser only has to accept https ACTION_VIEW for the intent to resolve; the
        // assertions check the intent's data, not which app receives it.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);

        api.sqSDKPresentNaverSDKMainView(activity);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://m.cafe.naver.com/ca-fe/web/cafes/10000000", intent.getDataString());
    }

    @Test
    public void inGameFriendsWithoutFacebookConfigFails() {
        ResultRecorder friends = new ResultRecorder();
        api.sqSDKFBInGameFriendInfo(activity, friends);
        idle();
        // Facebook has no app id here: the auth dispatcher refuses it with code 0
        assertEquals(Arrays.asList(0), friends.codes);
        // The failure reason arrives in the first params map under "msg", with this exact text.
        assertEquals("params error!!", friends.params.get(0).get("msg"));
    }
}
