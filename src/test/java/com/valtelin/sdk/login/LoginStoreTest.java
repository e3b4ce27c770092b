/*
 * Robolectric tests that check a stored login, remembered accounts and bind state are read back.
 * The network is cut once for the class and restored after it. Each test swaps the private AES key
 * of the AESWrapper singleton through reflection and restores it in a finally block. The cache
 * test saves a guest login, polls until it can be read, then starts auto login and idles the main
 * looper until the callback and the welcome dialog appear. State held by singletons is reset after
 * each test.
 */
package com.valtelin.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.login.model.UserInfo;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.login.view.dialog.WelcomeDialog;
import com.valtelin.sdk.helper.AESWrapper;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.logincache.LoginCache;
import com.valtelin.sdk.logincache.LoginCacheHelper;
import com.valtelin.sdk.userinfo.UserInfoManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A login result is kept (login cache, user profile and bind states) and read back: when the
 * game's server cannot be reached, auto login answers from the cached login of this device.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStoreTest {

    /**
     * Runs once before every test in this class, so the auto login in the cache test has no server
     * to reach.
     */
    @BeforeClass
    public static void noNetwork() {
        TestDevice.noNetwork();
    }

    /**
     * Runs after all tests here, so later test classes get the network back.
     */
    @AfterClass
    public static void restoreNetwork() {
        TestDevice.restoreNetwork();
    }

    @Test
    public void cachedGuestLoginAnswersAutoLoginWhenTheServerIsUnreachable() throws Exception {
        // Resets the fast-click state kept by ActivityUtils, so state from an earlier test does
        // not carry into the auto login below.
        ActivityUtils.clearFastClick();
        // Starting logged out means the sqSDKhasLogin check later can only pass through this
        // login.
        UserInformation.getInstance().setLoginStatus(false);
        // A freshly started game: no user info read yet.
        UserInfoManager.INSTANCE.clear();
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's guest login id is its advertising id (no salt configured).
        String oldAdId = SDKInformation.getInstance().getAdId();
        SDKInformation.getInstance().setAdId(activity, "ad-1");
        LoginCacheHelper.INSTANCE.init(activity);
        // The game's own key for the cached login file comes from its build (string sdk_rvkey);
        // this test gives one of its own.
        Field keyField = AESWrapper.class.getDeclaredField("aesKey");
        keyField.setAccessible(true);
        // The old key may be null; it is restored as it was.
        Object oldKey = keyField.get(AESWrapper.getInstance());
        keyField.set(AESWrapper.getInstance(), "test-cache-key-1");
        try {
            loginFromCache(sdk, activity);
        } finally {
            keyField.set(AESWrapper.getInstance(), oldKey);
            // Leave no logged-in guest behind for other tests.
            LoginCacheHelper.INSTANCE.removeCache(activity, UserType.ANYNOMOUS_TYPE);
            SDKInformation.getInstance().setAdId(activity, oldAdId);
            UserInformation.getInstance().setLoginStatus(false);
            UserInfoManager.INSTANCE.clear();
        }
    }

    @Test
    public void rememberedAccountWithAHyphenIsListedWithItsPassword() throws Exception {
        withRememberedAccounts(activity -> {
            // The name and password read back must match exactly what was stored, hyphen included.
            GlobalLoginDao.INSTANCE.rememberAccount(activity, "mary-ann@example.org", "secret1");
            List<UserInfo> accounts = GlobalLoginDao.INSTANCE.getAccountList(activity);
            assertEquals(1, accounts.size());
            assertEquals("mary-ann@example.org", accounts.get(0).getUsername());
            assertEquals("secret1", accounts.get(0).getPwd());
        });
    }

    @Test
    public void removingARememberedAccountKeepsAnotherWhoseNameHoldsIt() throws Exception {
        withRememberedAccounts(activity -> {
            GlobalLoginDao.INSTANCE.rememberAccount(activity, "jimbob@example.org", "secret1");
            GlobalLoginDao.INSTANCE.rememberAccount(activity, "bob@example.org", "secret2");
            GlobalLoginDao.INSTANCE.removeAccount(activity, "bob@example.org");
            List<UserInfo> accounts = GlobalLoginDao.INSTANCE.getAccountList(activity);
            assertEquals(1, accounts.size());
            assertEquals("jimbob@example.org", accounts.get(0).getUsername());
        });
    }

    /** Runs the case with a fixed cache key, and with no remembered accounts before or after it. */
    private static void withRememberedAccounts(Consumer<Activity> body) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field keyField = AESWrapper.class.getDeclaredField("aesKey");
        keyField.setAccessible(true);
        Object oldKey = keyField.get(AESWrapper.getInstance());
        keyField.set(AESWrapper.getInstance(), "test-cache-key-1");
        // Clearing first keeps accounts left by other tests out of the counts asserted in the
        // body.
        GlobalLoginDao.INSTANCE.clearAccounts(activity);
        try {
            body.accept(activity);
        } finally {
            // Clearing runs while the test key is still set, the same key the body stored with.
            GlobalLoginDao.INSTANCE.clearAccounts(activity);
            keyField.set(AESWrapper.getInstance(), oldKey);
        }
    }

    private void loginFromCache(SDKApi sdk, Activity activity) throws Exception {

        // The timestamp is the current time in whole seconds, later written as a string.
        long now = System.currentTimeMillis() / 1000;
        JSONObject data = new JSONObject().put("UID", "u42").put("GAME_TOKEN", "tok").put("TIMESTAMP", String.valueOf(now))
                .put("LOGIN_ACCOUNT", "guest42").put("IS_BIND_FB", "1").put("FB_NAME", "Alice");
        // Built in the shape of a server answer: a result code, a message and the data object.
        JSONObject result = new JSONObject().put("result", 1).put("msg", "ok").put("data", data);
        // The unique id "ad-1" equals the ad id set on the device, which is the guest login id the
        // lookup below and auto login use.
        LoginCacheHelper.INSTANCE.saveCache(UserType.ANYNOMOUS_TYPE, new LoginCache.Builder()
                .setLoginType(UserType.ANYNOMOUS_TYPE).setLoginUniqueId("ad-1").setLoginResult(result).build());
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 seconds, so a save that completes later still passes; if
        // it never lands, the getCache assertion fails.
        while (!LoginCacheHelper.INSTANCE.hasCache(UserType.ANYNOMOUS_TYPE) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("ad-1", LoginCacheHelper.INSTANCE.getCache(UserType.ANYNOMOUS_TYPE, "ad-1").getLoginUniqueId());

        List<Integer> codes = new ArrayList<>();
        List<Map<String, String>> params = new ArrayList<>();
        // The callback records every call, so a second answer would show up in the lists.
        sdk.sqSDKAutoLogin(activity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> p) {
                codes.add(code);
                params.add(p);
            }
        });
        end = System.currentTimeMillis() + 5000;
        // Idling the main looper runs work posted to it, where the callback may be delivered.
        while (codes.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle runs anything posted after the first answer before the count is checked.
        ShadowLooper.idleMainLooper();

        // The request failed; the cached result is replayed as a successful login.
        assertEquals(List.of(1), codes);
        // UID maps to userId, GAME_TOKEN to sign, IS_BIND_FB to is_fb_bind and FB_NAME to fb_name.
        assertEquals("u42", params.get(0).get("userId"));
        assertEquals("tok", params.get(0).get("sign"));
        assertEquals("ANYNOMOUS_TYPE", params.get(0).get("userType"));
        assertEquals("1", params.get(0).get("is_fb_bind"));
        assertEquals("Alice", params.get(0).get("fb_name"));
        // The user's profile and bind states were stored and read back.
        assertEquals("1", GlobalLoginDao.INSTANCE.getFacebookBindStatus(activity));
        assertEquals("Alice", UserInfoManager.INSTANCE.getFbName());
        assertTrue(sdk.sqSDKhasLogin());

        // The login event then welcomes the player back by name.
        end = System.currentTimeMillis() + 5000;
        while (!(ShadowDialog.getLatestDialog() instanceof WelcomeDialog) && System.currentTimeMillis() < end) {
            // Each idle also moves the looper clock 100 ms on, so delayed posts such as the dialog
            // can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // On failure the message shows whichever dialog was latest, or null.
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
    }
}
