package com.valtelin.sdk.tca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.global.floatview.business.BusinessFloatConfig;
import com.valtelin.sdk.global.floatview.business.BusinessFloatTask;
import com.valtelin.sdk.global.floatview.business.BusinessFloatViewManager;
import com.valtelin.sdk.globaltca.GlobalTcaCoreManagerV2;
import com.valtelin.sdk.listener4.TriggerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Float tasks that popups leave in BusinessFloatViewManager's queue wait there until the server's
 * "dummyAction" trigger fires in the SDK's TCA manager; then each goes to the show check
 * (checkFloat). With the network refused here, the check fails and each task hears it was not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatFlushTest {

    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    private static final String[] saved = new String[4];
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void noNetwork() {
        for (int i = 0; i < 4; i++) {
            saved[i] = System.getProperty(PROXY_KEYS[i]);
            System.setProperty(PROXY_KEYS[i], i % 2 == 0 ? "127.0.0.1" : "9");
        }
    }

    @AfterClass
    public static void restoreNetwork() {
        for (int i = 0; i < 4; i++) {
            if (saved[i] == null) System.clearProperty(PROXY_KEYS[i]); else System.setProperty(PROXY_KEYS[i], saved[i]);
        }
    }

    @After
    public void reset() {
        BusinessFloatViewManager.INSTANCE.dismiss(BusinessFloatViewManager.DismissReason.ENTER_SERVER);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BusinessFloatTask task(Activity activity, String id) {
        BusinessFloatConfig config = new BusinessFloatConfig(id, "sdkPopup", "leftCenter", 0L,
            "", false, "level_up", null, 0, "12", null);
        return new BusinessFloatTask(activity, id, config, 0L, "r1", false, "", "",
            a -> Unit.INSTANCE,
            (t, reason) -> { events.add(t.getTcaActionId() + ":" + reason); return Unit.INSTANCE; },
            () -> Unit.INSTANCE);
    }

    @Test
    public void theDummyTriggerSendsQueuedFloatsToTheShowCheck() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalTcaCoreManagerV2 tca = GlobalTcaCoreManagerV2.INSTANCE;
        tca.init(activity.getApplicationContext());
        tca.handleServerReturn(activity, 1, new JSONObject("{\"result\":1,\"data\":{\"tca\":{\"taList\":["
            + "{\"tcaActionId\":31,\"eventName\":\"popup_closed\",\"tcaAction\":\"dummyAction\"}]}}}"), null);
        assertTrue(BusinessFloatViewManager.INSTANCE.enqueueTask(task(activity, "a")));
        assertTrue(BusinessFloatViewManager.INSTANCE.enqueueTask(task(activity, "b")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);

        // The reply is handled off the main thread: the event finds its trigger once it is stored.
        List<String> unmatched = new ArrayList<>();
        TriggerListener listener = new TriggerListener() {
            @Override public void onTriggerBegin(Trigger trigger) { }
            @Override public void onTriggerFailed(String type, String name, String value) { unmatched.add(name); }
            @Override public void onTriggerEnd(Trigger trigger) { }
        };
        long end = System.currentTimeMillis() + 5000;
        do {
            unmatched.clear();
            Thread.sleep(10);
            tca.triggerEvent("", "popup_closed", "", listener);
        } while (!unmatched.isEmpty() && System.currentTimeMillis() < end);
        end = System.currentTimeMillis() + 10000;
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(List.of("a:SERVER_REJECTED", "b:SERVER_REJECTED"), events);
    }
}
