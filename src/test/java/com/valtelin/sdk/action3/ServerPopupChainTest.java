/*
 * Runs a PopupActionV2Action through its server-popup lifecycle under Robolectric. Every
 * callback's first argument, the result code, is appended to the shared codes list. Each test
 * feeds config through onTriggerData and calls init. It then uses finishWithSuccess as the
 * check-and-preload step and execute as the show step, and execute only has something to show
 * after a successful preload. Whole lists are compared, so each assertion also proves that no
 * other callback fired along the way.
 */
package com.valtelin.sdk.action3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.valtelin.sdk.FreshActivity;
import com.valtelin.sdk.core.popup.TriggerPopupInfo;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.floatpopup.PopupManagerV2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server popups ("sdkPopup" TCA action -> floatpopup.PopupManagerV2 / GlobalBasePopupManager):
 * which triggers are refused with which code, and a matched one preloaded then shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPopupChainTest {

    /**
     * Supplies the activity each test reads through fresh.get().
     */
    @Rule
    public final FreshActivity fresh = new FreshActivity();

    /**
     * Filled by the lambdas passed as callbacks. JUnit builds a new test instance per method, so
     * each test starts with an empty list.
     */
    private final List<Integer> codes = new ArrayList<>();

    /**
     * The eventName is spliced into the JSON without escaping, so it must hold no quote
     * characters. tcaAction is always "sdkPopup" and eventValue always "1". For example,
     * trigger(7, "level_up") yields tcaActionId 7 as a JSON number, while the ad lists below give
     * "7" as a string; the tests rely on the two matching.
     */
    private static Trigger trigger(int id, String eventName) {
        return new Gson().fromJson("{\"tcaActionId\":" + id + ",\"eventName\":\"" + eventName
            + "\",\"eventValue\":\"1\",\"tcaAction\":\"sdkPopup\"}", Trigger.class);
    }

    @Test
    public void popupChainRefusesUntilConfiguredThenShowsMatchedAdOncePerDailyLimit() throws Exception {
        Activity activity = fresh.get();
        PopupActionV2Action action = new PopupActionV2Action("sdkPopup");

        // No server config yet: -1.
        action.init(activity);
        action.finishWithSuccess(activity, trigger(7, "level_up"), (c, m, a, t) -> codes.add(c));
        // At this point nothing has been configured, so the only code so far is the refusal.
        assertEquals(List.of(-1), codes);

        // One ad answers action 7 with popup 12, and maxTimesInDay 1 allows a single show per day.
        // Its adStartTime/adEndTime window must contain the current time for the ad to match, as
        // the later successful show proves.
        action.onTriggerData(1, new JSONObject("{\"sdkPopup\":{\"popupLink\":\"https://example.com/pop\","
            + "\"maxTimesInDay\":1,\"adList\":[{\"tcaActionId\":\"7\",\"popupId\":12,"
            + "\"adStartTime\":0,\"adEndTime\":4102444800000}]}}"), null);
        // Once the config has arrived, the action reports itself as recordable.
        assertTrue(action.isRecordable());
        // init runs again because the first call happened before any config existed.
        action.init(activity);

        // A trigger no ad answers: -5.
        action.finishWithSuccess(activity, trigger(8, "level_up"), (c, m, a, t) -> codes.add(c));
        // The list is cumulative: the earlier -1 stays and the mismatched action 8 adds -5.
        assertEquals(List.of(-1, -5), codes);

        // The matched trigger preloads without failing, then execute shows it in the web view.
        action.finishWithSuccess(activity, trigger(7, "level_up"), (c, m, a, t) -> codes.add(c));
        action.execute(activity, trigger(7, "level_up"), (c, m, a, t) -> codes.add(c));
        // The show is posted to the main looper, so it has to be idled before the started activity
        // can be inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the successful preload nor execute reported a code, so success here is silent.
        assertEquals(List.of(-1, -5), codes);
        // Pops the intent the show started; null would mean nothing was opened.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertNotNull(shown);
        // The page opens through the login redirect, forwarded to the popup link with its close button.
        String forward = Uri.parse(shown.getStringExtra("URL")).getQueryParameter("forward");
        // The actual value is passed as the failure message, so a mismatch prints the forward that
        // was received.
        assertTrue(forward, forward.startsWith("https://example.com/pop?sdkShowCloseBtn=1"));

        // maxTimesInDay 1 is used up: the next trigger is refused with -15.
        action.finishWithSuccess(activity, trigger(7, "level_up"), (c, m, a, t) -> codes.add(c));
        // The second trigger on the same day exceeds the limit of one, which adds -15 after the
        // earlier codes.
        assertEquals(List.of(-1, -5, -15), codes);
    }

    @Test
    public void popupTheUserHidesForDaysStaysHiddenForItsActionOnly() throws Exception {
        Activity activity = fresh.get();
        // Both ads share the popup link, and maxTimesInDay 5 leaves room, so only the hide can
        // refuse later triggers.
        PopupActionV2Action action = new PopupActionV2Action("sdkPopup");
        // globalLimitSwitch 2: "hide for N days" applies to the one action, not to all popups.
        action.onTriggerData(1, new JSONObject("{\"sdkPopup\":{\"popupLink\":\"https://example.com/pop\","
            + "\"maxTimesInDay\":5,\"globalLimitSwitch\":2,\"adList\":["
            + "{\"tcaActionId\":\"7\",\"popupId\":12,\"adStartTime\":0,\"adEndTime\":4102444800000},"
            + "{\"tcaActionId\":\"8\",\"popupId\":13,\"adStartTime\":0,\"adEndTime\":4102444800000}]}}"), null);
        // Here init runs only after the config, so no refusal comes first.
        action.init(activity);

        action.finishWithSuccess(activity, trigger(7, "level_up"), (c, m, a, t) -> codes.add(c));
        action.execute(activity, trigger(7, "level_up"), (c, m, a, t) -> codes.add(c));
        shadowOf(Looper.getMainLooper()).idle();
        // The page: the user ticks "don't show for 3 days", then closes it.
        PopupManagerV2.INSTANCE.setHide(activity, true, 3, "12", "level_up",
            TriggerPopupInfo.create("7", "level_up", "1", null));
        // Reports the page as finished for action 7's trigger identity; this is where the execute
        // callback receives code 1.
        PopupManagerV2.INSTANCE.onPopupPageFinish("7", "level_up", "1", null);
        // Only the finish produced a code: preload and execute stayed silent, as in the first
        // test.
        assertEquals(List.of(1), codes);

        action.finishWithSuccess(activity, trigger(7, "level_up"), (c, m, a, t) -> codes.add(c));
        action.finishWithSuccess(activity, trigger(8, "level_up"), (c, m, a, t) -> codes.add(c));
        // Only one code was added for two calls. Action 7, hidden for 3 days, is refused with -4,
        // while action 8 still preloads silently, so the hide is per action.
        assertEquals(List.of(1, -4), codes);
    }

    @Test
    public void popupWhosePageNeverReportsLoadedIsDroppedByTheWatchdog() throws Exception {
        Activity activity = fresh.get();
        // popupId 14 carries timeout 100 and nothing in the test ever reports the page as loaded,
        // so only the watchdog can end the preload.
        PopupActionV2Action action = new PopupActionV2Action("sdkPopup");
        // Load timeout 100 ms: the watchdog gives the page 150 ms.
        action.onTriggerData(1, new JSONObject("{\"sdkPopup\":{\"popupLink\":\"https://example.com/pop\","
            + "\"maxTimesInDay\":5,\"adList\":[{\"tcaActionId\":\"9\",\"popupId\":14,\"timeout\":100,"
            + "\"adStartTime\":0,\"adEndTime\":4102444800000}]}}"), null);
        action.init(activity);
        // Lets the polling loop stop as soon as the failure callback runs.
        CountDownLatch failed = new CountDownLatch(1);
        // This callback both records the code and releases the latch.
        action.finishWithSuccess(activity, trigger(9, "level_up"), (c, m, a, t) -> { codes.add(c); failed.countDown(); });

        // Upper bound of 5 seconds of wall time, so a watchdog that never fires fails the
        // assertion instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        // Each pass idles the main looper so posted watchdog work can run, then waits 20 ms of
        // real time for the timer to elapse.
        while (failed.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            failed.await(20, TimeUnit.MILLISECONDS);
        }
        // The watchdog failure is the only code: the preload reported nothing before it.
        assertEquals(List.of(-98), codes);
        // Nothing is left to show.
        action.execute(activity, trigger(9, "level_up"), (c, m, a, t) -> codes.add(c));
        // The dropped popup was discarded, so execute finds nothing preloaded and answers -14.
        assertEquals(List.of(-98, -14), codes);
    }
}
