/*
 * Drives the login calls of the "global" SDKApi with networking turned off for the class. It
 * checks the codes and messages in a ResultRecorder and the process-wide login state in
 * UserInformation and GlobalLoginDao. setUp runs before every test because the fast-click throttle
 * and the login flag are process-wide. Left over from a previous test, they would make a call
 * answer at once with 0 or see a login that does not exist.
 */
package com.valtelin.sdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.floatview.business.BusinessFloatViewManager;
import com.valtelin.sdk.globaltca.GlobalTcaCoreManagerV2;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.login.GlobalLoginDao;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's login calls (auto login, platform login, has-login, logout, switch account) through
 * SdkFactory's "global" API. The game's server is not here: every request is sent to a closed
 * local port, so it fails and the failure path is what the game sees.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @BeforeClass
    public static void noNetwork() {
        TestDevice.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        TestDevice.restoreNetwork();
    }

    private SDKApi sdk;
    private Activity activity;
    private final ResultRecorder callback = new ResultRecorder();
    private final List<Integer> codes = callback.codes;
    private final List<Map<String, String>> results = callback.params;

    @Before
    public void setUp() {
        // Without this, a call made shortly after the previous test's call would be throttled, as
        // the second auto login below shows.
        ActivityUtils.clearFastClick();
        UserInformation.getInstance().setLoginStatus(false);
        sdk = SdkFactory.createApi("global");
        // Each test gets its own SDKApi and activity, but both share the singletons reset above.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void autoLoginWithoutCachedAccountFailsWithTheNetworkError() throws Exception {
        sdk.sqSDKAutoLogin(activity, callback);
        // Waits for the asynchronous failure; the throttled call further down needs no such wait.
        callback.awaitResult();
        // No stored account: a guest login is requested; it fails, no cache answers, and the
        // error reaches the game through the login error path (code 10001 and the reason).
        assertEquals(List.of(10001), codes);
        // Only a non-empty reason is required, since its text comes from the failing request.
        assertTrue(results.get(0).get("msg").length() > 0);
        assertFalse(sdk.sqSDKhasLogin());

        // A second tap right after is throttled and answered at once with code 0.
        sdk.sqSDKAutoLogin(activity, callback);
        // No awaitResult is needed: the throttled answer arrives synchronously, so 0 is already in
        // the list.
        assertEquals(List.of(10001, 0), codes);
    }

    @Test
    public void guestPlatformLoginFailureReachesTheGame() throws Exception {
        sdk.sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, callback);
        callback.awaitResult();
        assertEquals(List.of(10001), codes);
        // The current user type is set to the guest type even though the login failed.
        assertEquals(UserType.ANYNOMOUS_TYPE, UserInformation.getInstance().getCurUserType());
        assertFalse(sdk.sqSDKhasLogin());
    }

    @Test
    public void platformLoginOfATypeMissingFromTheLoginConfigIsUnsupported() throws Exception {
        // The app's login config lists Google and Facebook only.
        sdk.sqSDKPlatformLogin(activity, UserType.LINE_TYPE, callback);
        callback.awaitResult();
        // Here 0 with the unsupported message is the answer.
        assertEquals(List.of(0), codes);
        assertEquals("Line Login Unsupported!!!", results.get(0).get("msg"));
    }

    @Test
    public void switchingToAnUnconfiguredEmailAccountFallsBackToGuestAndReportsTheFailure() throws Exception {
        sdk.sqSDKPlatformLogin(activity, UserType.EMAIL_TYPE, callback);
        callback.awaitResult();
        // The platform logout succeeds; email login is not in the login config, so a guest
        // login is tried, and its failure is handed back with its code.
        assertEquals(List.of(10001), codes);
        assertNotNull(results.get(0).get("msg"));
        // The current type stays the email type even though the fallback login was a guest login.
        assertEquals(UserType.EMAIL_TYPE, UserInformation.getInstance().getCurUserType());
    }

    @Test
    public void logoutWithoutLoginIsRefusedWithTheLoginTip() throws Exception {
        sdk.sqSDKLogout(activity, callback);
        callback.awaitResult();
        assertEquals(List.of(0), codes);
        // The expected text is the app's g1_toast_login_info string resource, looked up by name at
        // run time.
        assertEquals(activity.getString(activity.getResources().getIdentifier("g1_toast_login_info", "string", activity.getPackageName())),
                results.get(0).get("msg"));
    }

    @Test
    public void logoutClearsTheStoredLoginAndAnswersTheGame() throws Exception {
        // The SDK's stage manager listens for logouts, as it does once the SDK is initialised.
        assertNotNull(GlobalTcaCoreManagerV2.INSTANCE);
        // So does the business float view, which runs from the game's first resume.
        assertNotNull(BusinessFloatViewManager.INSTANCE);
        // A guest is logged in, with its profile and bind states stored.
        JSONObject data = new JSONObject().put("UID", "u1").put("IS_BIND_FB", "1").put("FB_NAME", "Alice");
        // Stores a guest's UID together with a Facebook bind flag of "1" and a Facebook name, so
        // the logout has state to clear.
        GlobalLoginDao.INSTANCE.saveBindInfo(activity, UserType.ANYNOMOUS_TYPE, data);
        // Sets the stored auto-login flag; after logout, isLogon must read false.
        GlobalLoginDao.INSTANCE.saveAutoLogon(activity, true);
        UserInformation.getInstance().setCurUserType(UserType.ANYNOMOUS_TYPE);
        // Marks the in-memory session as logged in, so the logout is not refused as in the
        // previous test.
        UserInformation.getInstance().setLoginStatus(true);
        assertTrue(sdk.sqSDKhasLogin());

        sdk.sqSDKLogout(activity, callback);
        callback.awaitResult();

        // A successful logout answers with code 1.
        assertEquals(List.of(1), codes);
        assertFalse(sdk.sqSDKhasLogin());
        assertFalse(GlobalLoginDao.INSTANCE.isLogon(activity));
        // The stored Facebook bind state falls back to "0" and the name to an empty string,
        // replacing the "1" and the name saved above.
        assertEquals("0", GlobalLoginDao.INSTANCE.getFacebookBindStatus(activity));
        assertEquals("", GlobalLoginDao.INSTANCE.getFacebookName(activity));
    }
}
