/*
 * Runs the single BusinessFloatViewManager singleton through one test. Each task from task()
 * writes its id and close reason into events when it is dismissed. show() records a refusal and
 * then drains the main looper so posted work finishes before the asserts. Because the manager
 * keeps its state between tests, reset() dismisses with ENTER_SERVER after each one. That leaves
 * the slot empty and lifts any user-close hold.
 */
package com.valtelin.sdk.global.floatview.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.valtelin.sdk.event.EventBus;
import com.valtelin.sdk.event2.SDKEvent;
import com.valtelin.sdk.event2.SdkEvent;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The business float (BusinessFloatViewManager): one slot; a second task is refused while it is
 * held; a task the user closed stays hidden until the next server entry; a float with a show
 * duration closes itself when it expires.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessFloatTest {

    /**
     * One entry per callback, in the order the callbacks ran: "id:reason" from a task's close
     * callback, or "id:refused" from show's refusal callback.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The id is used both as the config id and as the task id. The fourth config argument carries
     * showDuration, so only the 60_000 task below gets a timed expiry.
     */
    private BusinessFloatTask task(Activity activity, String id, long showDuration) {
        BusinessFloatConfig config = new BusinessFloatConfig(id, "sdkPopup", "leftCenter", showDuration,
            "", false, "level_up", null, 0, "12", null);
        // Kotlin function types must return Unit, so each lambda returns Unit.INSTANCE. Only the
        // two-argument one records anything: the task's id and the reason it closed.
        return new BusinessFloatTask(activity, id, config, 0L, "r1", false, "", "",
            a -> Unit.INSTANCE,
            (t, reason) -> { events.add(t.getTcaActionId() + ":" + reason); return Unit.INSTANCE; },
            () -> Unit.INSTANCE);
    }

    private void show(BusinessFloatTask task, Activity activity) {
        // A refused task goes to the refusal lambda and never to its own close callback. That is
        // why a refused task adds exactly one "refused" entry.
        BusinessFloatViewManager.INSTANCE.show(task, activity, BusinessFloatViewManager.ShowMode.DIRECT,
            () -> { events.add(task.getTcaActionId() + ":refused"); return Unit.INSTANCE; });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void reset() {
        // ENTER_SERVER both empties the slot and clears the user-close hold (the test relies on
        // this below). Using it here gives every test a fresh manager.
        BusinessFloatViewManager.INSTANCE.dismiss(BusinessFloatViewManager.DismissReason.ENTER_SERVER);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneSlotUserCloseHoldsUntilServerEntryAndExpiryClosesTheFloat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        show(task(activity, "1", 0L), activity);
        assertEquals("1", BusinessFloatViewManager.INSTANCE.getCurrentTask().getTcaActionId());

        // The slot is held: another task is refused.
        show(task(activity, "2", 0L), activity);
        // Task 2 is refused while task 1 holds the slot, and task 1 is left untouched: no close
        // entry is recorded.
        assertEquals(List.of("2:refused"), events);

        // Closed by the user: it is not shown again until the next server entry.
        BusinessFloatViewManager.INSTANCE.dismiss(BusinessFloatViewManager.DismissReason.USER_CLOSE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BusinessFloatViewManager.INSTANCE.getCurrentTask());
        show(task(activity, "1", 0L), activity);
        // Dismissing with USER_CLOSE fires task 1's close callback ("1:USER_CLOSE"). Showing the
        // same id again is then refused, even though the slot is empty.
        assertEquals(List.of("2:refused", "1:USER_CLOSE", "1:refused"), events);
        // No looper idle is needed before the next show(), because show() drains the looper itself
        // after the call.
        BusinessFloatViewManager.INSTANCE.dismiss(BusinessFloatViewManager.DismissReason.ENTER_SERVER);
        show(task(activity, "1", 0L), activity);
        assertEquals("1", BusinessFloatViewManager.INSTANCE.getCurrentTask().getTcaActionId());
        // Logging out (posted as the login manager does) frees the slot.
        EventBus.INSTANCE.post(new SdkEvent<>("LOGOUT", new SDKEvent(1, "success", Map.of())));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BusinessFloatViewManager.INSTANCE.getCurrentTask());
        // Discards whatever the logout recorded, so the expiry assert below sees only task 3's
        // entries.
        events.clear();

        // A float shown for 60 s closes itself once that time has passed.
        show(task(activity, "3", 60_000L), activity);
        // 59 s is still inside the 60_000 ms show time, so task 3 stays current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("3", BusinessFloatViewManager.INSTANCE.getCurrentTask().getTcaActionId());
        // Another 2 s brings the total to 61 s, past 60 s. The float closes itself and its
        // callback records EXPIRED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(BusinessFloatViewManager.INSTANCE.getCurrentTask());
        assertEquals(List.of("3:EXPIRED"), events);
    }
}
