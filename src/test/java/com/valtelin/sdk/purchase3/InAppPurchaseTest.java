/*
 * Exercises sqSDKInAppPurchase end to end on Robolectric. purchase builds the "global" API on a
 * fresh activity, sets the login status, calls the purchase with fixed order values and a
 * ResultRecorder, and idles the main looper. When the call starts the purchase screen,
 * runPurchaseScreen launches GooglePlayV3Activity with that intent and polls until the recorder
 * holds a result, since the result can arrive after the screen's setup returns. The tests check
 * the recorded codes and params, the started intent with its PURCHASE_EXPAND bundle, and the order
 * values kept by PurchaseDao and PurchasePrefs.
 */
package com.valtelin.sdk.purchase3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.purchase.activity.GooglePlayV3Activity;
import com.valtelin.sdk.core.purchase.dao2.PurchasePrefs;
import com.valtelin.sdk.data.PurchaseDao;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's in-app purchase, called as the game calls it (SdkFactory.createApi("global") then
 * sqSDKInAppPurchase). Play Billing is unavailable here: the purchase must fail and never be granted.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    /**
     * One recorder per test instance; codes and results alias its own lists, so each reported
     * result is appended in order and results.size() counts the callbacks.
     */
    private final ResultRecorder callback = new ResultRecorder();
    private final List<Integer> codes = callback.codes;
    private final List<Map<String, String>> results = callback.params;

    @Before
    public void allowAnotherTap() throws Exception {
        // the purchase entry ignores taps less than a second apart; each test is a fresh tap
        Field last = CommonUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @After
    public void restore() {
        // The key is removed after every test, even tests that never set it, so the next test
        // starts without one.
        SDKInformation.getInstance().getDataMap().remove("GOOGLE_API_KEY");
        UserInformation.getInstance().setLoginStatus(false);
    }

    private Activity purchase(boolean loggedIn) {
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The login status is set after the API and activity are built and just before the
        // purchase call, whose outcome depends on it.
        UserInformation.getInstance().setLoginStatus(loggedIn);
        sdk.sqSDKInAppPurchase(activity, "r1", "role", "10", "s1", "gem_1", "cp-1", "", 1, callback);
        // Idling lets posted work run, so a refusal that needs no screen, such as the login tip,
        // is already recorded when this returns.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the purchase screen the SDK asked for, and waits (<= 5 s) for the game's callback. */
    private void runPurchaseScreen(Intent intent) throws InterruptedException {
        // Builds and sets up the screen directly from the intent, because Robolectric does not
        // launch started activities by itself.
        Robolectric.buildActivity(GooglePlayV3Activity.class, intent).setup();
        // The loop allows up to 50 rounds of idle plus a 100 ms sleep and leaves as soon as one
        // result arrives; the caller's size check then catches a missing or doubled result.
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    @Test
    public void purchaseWithoutLoginFailsWithTheLoginTip() {
        Activity activity = purchase(false);

        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(0), codes.get(0));
        // The actual message is passed as the assertion message, so a failure shows the text that
        // was received.
        assertTrue(results.get(0).get("msg"), results.get(0).get("msg").startsWith("[0][10002]"));
        assertEquals("cp-1", results.get(0).get("cpOrderId"));
        // No screen was started, because the refusal happens before the store is involved.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void purchaseOnAStoreWithoutItsKeyIsRefused() throws Exception {
        // Removed explicitly so a key left in the shared data map cannot make the store look
        // configured.
        SDKInformation.getInstance().getDataMap().remove("GOOGLE_API_KEY");
        Activity activity = purchase(true);
        // The screen is still started without the key; the refusal comes from inside it.
        Intent screen = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen);
        runPurchaseScreen(screen);

        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(0), codes.get(0));
        // errorMsg is compared in full, so any change to this text breaks the test.
        assertEquals("[10000]params is empty or the GOOGLEPLAY jar is not found!", results.get(0).get("errorMsg"));
    }

    @Test
    public void loggedInPurchaseOpensThePurchaseScreenAndFailsAtBillingInit() throws Exception {
        SDKInformation.getInstance().getDataMap().putData("GOOGLE_API_KEY", "test-key");
        Activity activity = purchase(true);

        Intent screen = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen);
        assertEquals(GooglePlayV3Activity.class.getName(), screen.getComponent().getClassName());
        // The store choice travels as a serializable inside a nested bundle extra.
        Bundle expand = screen.getBundleExtra("PURCHASE_EXPAND");
        assertEquals(PlatformInfo.Platform.GOOGLEPLAY, expand.getSerializable("PURCHASE_PLATFORM"));
        // Nothing is reported yet, because the result comes only from the screen.
        assertTrue(results.isEmpty());
        // the purchase is recorded for delivery and resupply before the store is asked
        assertEquals("gem_1", new PurchaseDao().getProductId(activity));
        assertEquals("cp-1", new PurchaseDao().getCpOrderId(activity));
        assertEquals("r1", new PurchasePrefs().getRoleId(activity));
        assertEquals("s1", new PurchasePrefs().getServerCode(activity));

        runPurchaseScreen(screen);

        // Play Billing answers "unavailable": the chain ends at its first stage, nothing is granted
        assertEquals(1, results.size());
        assertEquals(Integer.valueOf(0), codes.get(0));
        Map<String, String> params = results.get(0);
        // These codes are what billing init returns in this environment; sdkOrderId is present but
        // empty rather than missing.
        assertEquals("20000", params.get("errorCode"));
        assertEquals("3", params.get("otherCode"));
        assertEquals("InitAction", params.get("purchaseStep"));
        assertEquals("", params.get("sdkOrderId"));
        assertTrue(params.get("msg"), params.get("msg").startsWith("[20000][3]"));
    }
}
