/*
 * Checks how PurchaseResultHelper.createCallback rewrites a raw purchase result before the game's
 * SDKCallback sees it. report builds a fixed PurchaseInfo and wraps a callback that records the
 * last code and params into the fields. It feeds that callback a status and an optional "msg",
 * then idles the main looper so any posted work has run. The tests compare the rewritten msg,
 * errorMsg, errorCode and otherCode with localized strings fetched by name, and they count the
 * dialogs shown.
 */
package com.valtelin.sdk.purchase.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.helper.PurchaseResultHelper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A purchase result passes the result stages (status code, optimized message) before the game gets
 * it: store and SDK codes become "[code][otherCode]text" with a localized text, and a tip dialog is
 * shown unless the theme colour silences it.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseErrorTipsTest {

    private Activity activity;
    /**
     * Overwritten by every report call, so each assertion reads only the result of the most recent
     * one.
     */
    private int code;
    private Map<String, String> params;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A null msg leaves the input map empty instead of storing a null value; a themeColor of -1 is
     * the case in which the last test sees no dialog.
     */
    private void report(int themeColor, int status, String msg) {
        Map<String, String> in = new HashMap<>();
        if (msg != null) {
            in.put("msg", msg);
        }
        // The same order values are used in every call; only the colour, status and msg change
        // between cases.
        PurchaseInfo info = new PurchaseInfo("r1", "role", "10", "s1", "gem_1", "cp-1", "");
        PurchaseResultHelper.createCallback(activity, info, themeColor, false, new SDKCallback() {
            @Override public void onResult(int c, Map<String, String> p) {
                code = c;
                params = p;
            }
        }).onResult(status, in);
        // Idling runs anything the stages posted to the main looper before the fields are read.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Resolves a string resource by name, so the expectations follow the localized text of the
     * test's locale instead of hard-coding it.
     */
    private String text(String name) {
        return ResourceUtils.getString(activity, name);
    }

    @Test
    public void codesBecomeLocalizedMessages() {
        // Even without any msg, status -1 keeps code -1 and the message carries the cancel text
        // under other code 10000.
        report(-1, -1, null);
        assertEquals(-1, code);
        assertEquals("[-1][10000]" + text("r1_gp_user_canceled"), params.get("msg"));

        // 10003 (closed by the user elsewhere) reads as a cancel
        report(-1, 10003, "x");
        assertEquals(-1, code);
        assertEquals("-1", params.get("errorCode"));
        assertEquals("[-1][10000]" + text("r1_gp_user_canceled"), params.get("msg"));
        assertEquals("[10000]" + text("r1_gp_user_canceled"), params.get("errorMsg"));

        // other code 10001 is a network failure, whatever the step
        report(-1, 20080, "[10001]net");
        // Statuses other than -1 and 1 reach the game as code 0, and the original status stays at
        // the front of msg.
        assertEquals(0, code);
        assertEquals("[20080][10001]" + text("r1_network_error"), params.get("msg"));
        // Here errorMsg is the incoming text exactly as passed, unlike the 10003 case above, where
        // it was rebuilt.
        assertEquals("[10001]net", params.get("errorMsg"));

        // a store code under a step code gets the store's own tip
        report(-1, 20030, "[7]owned");
        assertEquals(0, code);
        // otherCode comes from the bracketed prefix of the incoming msg: "[7]owned" gives "7".
        assertEquals("7", params.get("otherCode"));
        assertEquals("[20030][7]" + text("r1_gp_item_already_owned"), params.get("msg"));

        report(-1, 1, null);
        assertEquals(1, code);
        // Status 1 passes through as code 1 with msg "SUCCESS" although no msg was given.
        assertEquals("SUCCESS", params.get("msg"));
    }

    @Test
    public void aResultWithoutParamsStillReachesTheGame() {
        // A null params map must not break the stages: the game still gets code 0 and the status
        // as errorCode.
        PurchaseInfo info = new PurchaseInfo("r1", "role", "10", "s1", "gem_1", "cp-1", "");
        PurchaseResultHelper.createCallback(activity, info, -1, false, new SDKCallback() {
            @Override public void onResult(int c, Map<String, String> p) {
                code = c;
                params = p;
            }
        }).onResult(20080, null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, code);
        assertEquals("20080", params.get("errorCode"));
    }

    @Test
    public void tipDialogIsShownOnlyForFailuresWithAThemeColour() {
        report(-1, 20030, "[7]owned");
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        report(0xff00aa00, 20030, "[7]owned");
        // getShownDialogs counts every dialog shown during this test, so 1 means this call added
        // exactly one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        report(0xff00aa00, 1, null);
        assertEquals(1, code);
        // The count is still 1 because a success shows no tip, even when a colour is given.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
