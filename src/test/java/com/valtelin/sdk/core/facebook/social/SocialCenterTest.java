package com.valtelin.sdk.core.facebook.social;

import static com.valtelin.sdk.TestUi.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.core.facebook.social.model.Friend;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.data2.GlobalUserInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.model2.RewardItem;
import com.valtelin.sdk.model2.RewardRecordItem;
import com.valtelin.sdk.social2.SocialWebRequest;
import com.valtelin.sdk.standin.GameServerStandIn;
import com.valtelin.sdk.userinfo.UserInfoManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Facebook social center's requests against the game server's stand-in, with what the SDK
 * hands its screen. The screen itself can't get past Facebook's login here: it logs the device's
 * Facebook session out, logs in again and reads the player's profile from Facebook's Graph, which
 * this machine can't reach. Runs init, so it shares the sandbox of ServerJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook")
public class SocialCenterTest {

    private static GameServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServerStandIn.startFromRes();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A request's answer: the value on success, the message otherwise. */
    private static <T> Object answer(Consumer<RequestCallback<T>> request) throws InterruptedException {
        List<Object> answers = new ArrayList<>();
        request.accept(new RequestCallback<T>() {
            @Override public void onSuccess(int code, T data) { answers.add(data); }
            @Override public void onFailure(int code, String message) { answers.add("failed: " + message); }
            @Override public void onError(int code, String message) { answers.add("error: " + message); }
        });
        await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /**
     * A guest login that must end with code 1 as its only result.
     */
    private static void guestLogin(SDKApi sdk, Activity activity) throws InterruptedException {
        ResultRecorder login = new ResultRecorder();
        sdk.sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, login);
        await(() -> !login.codes.isEmpty());
        assertEquals(List.of(1), login.codes);
    }

    /** Binds the player to the device's Facebook session of this token; the Facebook id the server answered (FB_ACCOUNT). */
    private static String facebookBind(SDKApi sdk, Activity activity, String token) throws InterruptedException {
        // The user id is derived from the token, so each token stands for a distinct Facebook
        // user; the token expires an hour from now.
        AccessToken.setCurrentAccessToken(new AccessToken(token, "1234567890123456", token + "-user", List.of("public_profile", "user_friends"),
            null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600_000), new Date(), null, "facebook"));
        ResultRecorder bind = new ResultRecorder();
        sdk.sqSDKBindPlatform(activity, UserType.FACEBOOK_TYPE, bind);
        await(() -> !bind.codes.isEmpty());
        assertEquals(List.of(1), bind.codes);
        // The Facebook id the server answered is read from GlobalUserInformation after the bind.
        return GlobalUserInformation.INSTANCE.getFacebookAccount();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSocialCentersListsComeBackAndARewardIsClaimedOnce() throws Exception {
        TestDevice.setUp(RuntimeEnvironment.getApplication());
        ActivityUtils.clearFastClick();
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Kept so the player's login can return to the real device id and the finally block can
        // restore it.
        String adId = SDKInformation.getInstance().getAdId();
        try {
            ResultRecorder init = new ResultRecorder();
            sdk.sqSDKInit(activity, init);
            await(() -> !init.codes.isEmpty());
            // a friend's account, from another device, then the player's, each bound to its Facebook
            SDKInformation.getInstance().setAdId(activity, "friend-device");
            // Under the "friend-device" id this guest login creates the friend's account, separate
            // from the player's.
            guestLogin(sdk, activity);
            String friendFacebookId = facebookBind(sdk, activity, "friend-token");
            // Back on the real device id, the next guest login is the player's own account.
            SDKInformation.getInstance().setAdId(activity, adId);
            guestLogin(sdk, activity);
            facebookBind(sdk, activity, "player-token");
            Bundle role = new Bundle();
            role.putString("serverCode", "s1");
            role.putString("roleId", "r1");
            role.putString("roleName", "Hero");
            sdk.sqSDKReportServerCode(activity, role);
            ShadowLooper.idleMainLooper();
            // Drains every activity started so far, so the next one read is the social screen.
            while (shadowOf(activity).getNextStartedActivity() != null) { }
            sdk.sqSDKPresentFacebookSocialCenter(activity, "https://example.com/banner.png", "https://example.com/s", "Join me");
            ShadowLooper.idleMainLooper();
            Intent screen = shadowOf(activity).getNextStartedActivity();
            assertEquals(FacebookSocialActivity.class.getName(), screen.getComponent().getClassName());

            // the screen's requests, with the host, key and role the SDK handed it
            SocialWebRequest social = new SocialWebRequest(screen.getBundleExtra(FacebookSocialActivity.REQUEST_BUNDLE));
            Bundle params = screen.getBundleExtra(FacebookSocialActivity.PARAMS_BUNDLE);
            // the player's Facebook friends: the friend who plays and one who doesn't
            List<Friend> facebookFriends = new ArrayList<>();
            // One id belongs to the bound friend; the other has no account on the server.
            for (String fbId : new String[] {friendFacebookId, "100000000000001"}) {
                Friend f = new Friend();
                f.setFbId(fbId);
                facebookFriends.add(f);
            }
            JSONObject friends = (JSONObject) SocialCenterTest.<JSONObject>answer(c -> social.getFriendsStatus(activity, facebookFriends, params, c));
            JSONArray players = friends.getJSONArray("data");
            // Only the friend who plays comes back.
            assertEquals(1, players.length());
            assertEquals(friendFacebookId, players.getJSONObject(0).getString("SENDER"));
            assertEquals(3, players.getJSONObject(0).getInt("COLOR")); // a gift to send
            assertEquals(friendFacebookId, ((JSONObject) SocialCenterTest.<JSONObject>answer(
                c -> social.sendGift(activity, List.of(friendFacebookId), params, c))).getString("sent"));
            List<RewardItem> rewards = (List<RewardItem>) SocialCenterTest.<List<RewardItem>>answer(c -> social.getRewardList(activity, params, c));
            assertEquals(3, rewards.size());
            // The first reward is still locked before anything has been shared.
            assertEquals(RewardItem.RewardStatus.STATE_LOCKED, rewards.get(0).getRewardState());

            // a Facebook share reported, its reward claimed once
            assertEquals("FACEBOOK", SocialCenterTest.<String>answer(c -> social.share(activity, "post-1", "FACEBOOK", params, c)));
            // The share and the first claim both answer with the channel name.
            assertEquals("FACEBOOK", SocialCenterTest.<String>answer(c -> social.getReward(activity, "0", "FACEBOOK", params, c)));
            // A second claim of the same reward fails with the server's message, prefixed by
            // answer.
            assertEquals("failed: reward share:FACEBOOK already claimed",
                SocialCenterTest.<String>answer(c -> social.getReward(activity, "0", "FACEBOOK", params, c)));
            // The record lists the one successful claim.
            assertEquals(1, ((List<RewardRecordItem>) SocialCenterTest.<List<RewardRecordItem>>answer(c -> social.getRewardRecord(activity, params, c))).size());
        } finally {
            // Clears the token, restores the ad id, logs out and clears user info, so later tests
            // in the shared sandbox don't inherit this player.
            AccessToken.setCurrentAccessToken(null);
            SDKInformation.getInstance().setAdId(activity, adId);
            UserInformation.getInstance().setLoginStatus(false);
            UserInfoManager.INSTANCE.clear();
        }
    }
}
