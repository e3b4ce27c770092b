/*
 * Checks TcaCoreManager through a subclass whose onStageStart answers at once with a canned reply,
 * so startStage leads straight into handleServerReturn. ProbeAction logs init and execute calls
 * into a static list. The tests poll that list while idling the main looper, because the core
 * handles replies and runs actions asynchronously. One test checks which events match a stored
 * trigger, and the other checks that a stage reply without triggers still initialises the
 * registered actions.
 */
package com.valtelin.sdk.tca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.listener4.ActionFinishedListener;
import com.valtelin.sdk.listener4.TriggerListener;
import com.valtelin.sdk.tca.AbstractTcaAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TCA core: actions registered by name, triggers from a stage's reply, and an event that runs the matching action. */
@RunWith(RobolectricTestRunner.class)
public class TcaCoreManagerTest {

    /**
     * Static and synchronized because the static ProbeAction writes to it from whichever thread
     * the core uses; each test clears it first.
     */
    static final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /** The action the server's trigger names; records what the core asks of it. */
    static class ProbeAction extends AbstractTcaAction {
        ProbeAction() { super("probe"); }
        @Override public String getActionType() { return "probe"; }
        @Override public int getPriority() { return 1; }
        @Override public boolean isRecordable() { return true; }
        @Override public void init(Context context) { log.add("init"); }
        @Override public void onTriggerData(int type, JSONObject data, Object extra) { }
        @Override public void execute(Context context, Trigger trigger, ActionFinishedListener listener) {
            log.add("execute " + trigger.getEventName() + " " + trigger.getTcaActionId());
            // finishWithSuccess reports completion through the listener, so the core sees the
            // action end.
            finishWithSuccess(context, trigger, listener);
        }
    }

    /** Stage 1 answered with the reply the server would give (there is no server here). */
    static class Core extends TcaCoreManager {
        JSONObject reply;
        @Override public String getLogTag() { return "TcaCoreManagerTest"; }
        @Override protected <T> void onStageStart(Context context, int stage, T t, Map<String, String> params) {
            // Passes the stage and the caller's object straight through; the test must set reply
            // before calling startStage.
            handleServerReturn(context, stage, reply, t);
        }
    }

    /**
     * Idles the main looper every 10 ms for up to 5 s until entry is logged; on timeout it returns
     * quietly and the following assertion fails instead.
     */
    private static void idleUntil(String entry) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!log.contains(entry) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void anEventRunsTheActionItsStageTriggerNames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        log.clear();
        Core core = new Core();
        core.init(activity.getApplicationContext());
        // Registered under "probe", the same name the reply's tcaAction fields use.
        core.registerAction("probe", (com.valtelin.sdk.tca.TcaAction) new ProbeAction());
        // Three triggers: id 7 runs probe on level_up with value 5, id 8 names the unregistered
        // "ghost", and id 0 sits on pay.
        core.reply = new JSONObject("{\"result\":1,\"data\":{\"tca\":{\"taList\":["
            + "{\"tcaActionId\":7,\"eventName\":\"level_up\",\"eventValue\":\"5\",\"isSetEventValue\":true,\"tcaAction\":\"probe\"},"
            + "{\"tcaActionId\":8,\"eventName\":\"level_up\",\"tcaAction\":\"ghost\"},"
            + "{\"tcaActionId\":0,\"eventName\":\"pay\",\"tcaAction\":\"probe\"}]}}}");

        core.startStage(activity, 1, null, new HashMap<>());
        idleUntil("init");
        // init is logged exactly once, even though two triggers name probe.
        assertEquals(List.of("init"), log);

        List<String> failed = new ArrayList<>();
        TriggerListener listener = new TriggerListener() {
            @Override public void onTriggerBegin(Trigger trigger) { }
            @Override public void onTriggerFailed(String type, String name, String value) { failed.add(name + "=" + value); }
            @Override public void onTriggerEnd(Trigger trigger) { }
        };
        // other value, a trigger without id, a blank event: nothing runs
        core.triggerEvent("", "level_up", "4", listener);
        core.triggerEvent("", "pay", "", listener);
        core.triggerEvent("", " ", "", listener);
        // Each missed event calls onTriggerFailed right away, in call order: value 4 misses the
        // trigger's 5, pay has only the trigger with id 0, and a blank name matches nothing.
        assertEquals(List.of("level_up=4", "pay=", " ="), failed);

        core.triggerEvent("", "level_up", "5", listener);
        idleUntil("execute level_up 7");
        assertTrue(log.toString(), log.contains("execute level_up 7"));
        // Still three failures: the matching level_up 5 event added none, so the ghost trigger on
        // the same event did not report one either.
        assertEquals(3, failed.size());
    }

    @Test
    public void aStageReplyWithoutTriggersStillInitsTheStagesActions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        log.clear();
        Core core = new Core();
        core.init(activity.getApplicationContext());
        core.registerAction("probe", (com.valtelin.sdk.tca.TcaAction) new ProbeAction());
        // the server has no triggers for this stage: its tca block holds no taList
        core.reply = new JSONObject("{\"result\":1,\"data\":{\"tca\":{}}}");

        core.startStage(activity, 1, null, new HashMap<>());
        idleUntil("init");
        assertEquals(List.of("init"), log);
    }
}
