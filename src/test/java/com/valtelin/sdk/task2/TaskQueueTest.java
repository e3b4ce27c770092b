/*
 * Tests TaskQueue's poll order, duplicate detection and hasBlockingTask, using tasks built from
 * proxy actions and plain Trigger objects. Tasks leave the queue by action retry count, then by
 * ascending trigger weight, and a ready-marked task goes ahead of an otherwise equal one. Two
 * tasks are duplicates when they share the same action instance and their triggers compare equal,
 * even when the weights differ.
 */
package com.valtelin.sdk.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.tca.TcaAction;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Order in which TCA tasks leave the queue, duplicate handling and blocking by earlier tasks. */
public class TaskQueueTest {

    /** An action that answers only what the queue asks: its retry count; equal only to itself. */
    private static TcaAction<?> action(int retryCount) {
        // Every other method throws, so a test fails loudly if TaskQueue starts calling more of
        // TcaAction than these five methods.
        return (TcaAction<?>) Proxy.newProxyInstance(TcaAction.class.getClassLoader(),
            new Class<?>[] {TcaAction.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getRetryCount": return retryCount;
                    // Identity equality makes two actions with the same retry count distinct, so
                    // only a shared instance can produce a duplicate.
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return "action" + retryCount;
                    case "getActionType": return "popup";
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
    }

    private static Trigger trigger(int id, String event, int weight) {
        Trigger trigger = new Trigger();
        trigger.setTcaActionId(id);
        trigger.setEventName(event);
        // The value and action name are fixed, so id, event name and weight are the only fields
        // that vary between triggers.
        trigger.setEventValue("");
        trigger.setTcaAction("popup");
        trigger.setWeight(weight);
        return trigger;
    }

    private static ExecuteTask task(TcaAction<?> action, Trigger trigger) {
        return new ExecuteTask(action, trigger, null);
    }

    @Test
    public void fewerRetriesThenLowerWeightThenReadyTimeLeaveFirst() {
        TaskQueue queue = new TaskQueue();
        TcaAction<?> fresh = action(0);
        ExecuteTask heavy = task(fresh, trigger(1, "login", 50));
        ExecuteTask retried = task(action(2), trigger(2, "login", 1));
        ExecuteTask light = task(fresh, trigger(3, "login", 10));
        ExecuteTask lightReady = task(fresh, trigger(4, "login", 10));
        // Marking it ready is the only difference between lightReady and light, which share an
        // action and weight 10.
        lightReady.markReady$game_app(); // internal markReady() as compiled for module game-app

        // The null is skipped without being reported; the returned list holds only the tasks
        // refused as duplicates, so it is empty here.
        List<ExecuteTask> rejected = queue.enqueueAll(Arrays.asList(heavy, retried, null, light, lightReady));
        assertTrue(rejected.isEmpty());
        // Same action and an equal trigger: a duplicate, whatever the instance.
        ExecuteTask duplicate = task(fresh, trigger(1, "login", 99));
        assertFalse(queue.enqueue(duplicate));
        assertEquals(List.of(duplicate), queue.enqueueAll(List.of(duplicate)));
        assertTrue(queue.contains(duplicate));
        // Still 4 tasks: neither enqueue nor enqueueAll added the duplicate, and enqueueAll
        // returned it as rejected.
        assertEquals(4, queue.size());

        // Trace: retried has 2 retries and the others 0, so it leaves last; among the rest, weight
        // 10 comes before 50, and of the two weight-10 tasks the ready one comes first.
        assertSame(lightReady, queue.poll());
        assertSame(light, queue.poll());
        assertSame(heavy, queue.poll());
        assertSame(retried, queue.poll());
        assertNull(queue.poll());
        assertTrue(queue.isEmpty());
    }

    @Test
    public void aQueuedTaskForTheSameEventBlocksWhenItWouldRunFirst() {
        TaskQueue pending = new TaskQueue();
        pending.enqueue(task(action(0), trigger(1, "level_up", 20)));

        // The queued task has 0 retries and weight 20 on level_up, and blocks a level_up task that
        // would rank below it: 1 retry with weight 5 is blocked, and 0 retries with weight 30 is
        // blocked.
        assertTrue(pending.hasBlockingTask(task(action(1), trigger(2, "level_up", 5))));
        assertTrue(pending.hasBlockingTask(task(action(0), trigger(3, "level_up", 30))));
        // Equal weight 20, lower weight 10, a different event and null are not blocked.
        assertFalse(pending.hasBlockingTask(task(action(0), trigger(4, "level_up", 20))));
        assertFalse(pending.hasBlockingTask(task(action(0), trigger(5, "level_up", 10))));
        assertFalse(pending.hasBlockingTask(task(action(5), trigger(6, "pay", 50))));
        assertFalse(pending.hasBlockingTask(null));

        // remove matches on the same action instance and an equal trigger with id 1, even though
        // the weight given here is 0.
        assertTrue(pending.remove(task(pending.peek().getAction(), trigger(1, "level_up", 0))));
        assertTrue(pending.isEmpty());
    }
}
