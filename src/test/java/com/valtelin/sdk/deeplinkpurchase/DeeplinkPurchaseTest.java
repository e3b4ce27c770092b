/*
 * Calls DeeplinkPurchaseHandler.startInAppPurchase with an IAPActivityStrategyContext whose two
 * lambdas stand in for the page. One formats an error code as JSON. The other records in toPage
 * each module, callback name and response sent back to the page. Setup gives the user singleton a
 * role and server and puts an API key in the SDK data map. The After method removes them again.
 */
package com.valtelin.sdk.deeplinkpurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valtelin.sdk.account.GlobalJSPresenter;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.purchase.activity.GooglePlayV3Activity;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.iap.IAPActivityStrategyContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import kotlin.Unit;

/**
 * A purchase started from a deep-link popup page (the page's startInAppPurchase): it must name its
 * deep link, goes to the purchase screen tagged as a deep-link purchase, and with Play Billing
 * unavailable the page hears a failure, never a purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkPurchaseTest {

    private Activity activity;
    /**
     * Holds each answer the page would receive as module, callback and response. Each test expects
     * exactly one.
     */
    private final List<String[]> toPage = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInformation.getInstance().setRoleId("r1");
        UserInformation.getInstance().setServerId("s1");
        SDKInformation.getInstance().getDataMap().putData("GOOGLE_API_KEY", "test-key");
    }

    @After
    public void restore() {
        SDKInformation.getInstance().getDataMap().remove("GOOGLE_API_KEY");
        UserInformation.getInstance().setRoleId("");
        UserInformation.getInstance().setServerId("");
    }

    private IAPActivityStrategyContext page() {
        return new IAPActivityStrategyContext(activity, new GlobalJSPresenter(), null, null,
                (code, msg) -> "{\"code\":" + code + "}",
                (module, callback, response) -> {
                    toPage.add(new String[] {module, callback, response});
                    return Unit.INSTANCE;
                },
                false);
    }

    /**
     * Builds the page's request JSON. When deepLinkId is null it is left out entirely, not sent as
     * a null value.
     */
    private static String params(String deepLinkId) throws Exception {
        JSONObject json = new JSONObject()
                .put("callback", "onPay")
                .put("productId", "gem_1")
                .put("cpProductId", "cp_gem_1")
                .put("activityId", "a1")
                .put("tcaActionId", "t1");
        if (deepLinkId != null) {
            json.put("deepLinkId", deepLinkId);
        }
        return json.toString();
    }

    @Test
    public void aPurchaseWithoutItsDeepLinkIsRefused() throws Exception {
        new DeeplinkPurchaseHandler().startInAppPurchase(page(), params(null));

        assertEquals(1, toPage.size());
        assertEquals("onPay", toPage.get(0)[1]);
        // The error lambda formats this answer, so -20 is the code the handler passed. No activity
        // was started.
        assertEquals("{\"code\":-20}", toPage.get(0)[2]);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDeepLinkPurchaseOpensThePurchaseScreenAndFailsWithoutBilling() throws Exception {
        new DeeplinkPurchaseHandler().startInAppPurchase(page(), params("dl-1"));

        Intent screen = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen);
        // The purchase screen gets the PurchaseInfo serialized inside the PURCHASE_EXPAND bundle
        // under PURCHASEINFO. It carries the deep-link popup channel source, the deep link id and
        // the product id from the request.
        PurchaseInfo info = (PurchaseInfo) screen.getBundleExtra("PURCHASE_EXPAND").getSerializable("PURCHASEINFO");
        assertEquals("deepLinkPopup", info.getChannelSource());
        assertEquals("dl-1", info.getPopupInfo().getDeepLinkId());
        assertEquals("gem_1", info.getProductId());

        // Building GooglePlayV3Activity from the same intent runs the purchase screen. With no
        // billing service present it fails and answers the page.
        Robolectric.buildActivity(GooglePlayV3Activity.class, screen).setup();
        // The answer arrives later. Each round idles the main looper and sleeps 100 ms, for up to
        // 50 rounds, about five seconds, until something reaches toPage.
        for (int i = 0; i < 50 && toPage.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(1, toPage.size());
        assertEquals("onPay", toPage.get(0)[1]);
        JSONObject answer = new JSONObject(toPage.get(0)[2]);
        // This failure is a full JSON object with result 0, the step where the purchase stopped,
        // and a message whose bracketed prefix is checked. It is not formatted by the error
        // lambda.
        assertEquals("0", answer.getString("result"));
        assertEquals("InitAction", answer.getString("purchaseStep"));
        assertTrue(answer.getString("msg"), answer.getString("msg").startsWith("[20000][3]"));
    }
}
