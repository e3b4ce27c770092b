/*
 * Checks the EventBus singleton's delivery rules with Recorder, a subscriber that logs each event
 * and the thread it ran on and opens a latch on its first event. Events are SdkEvent values keyed
 * by a type string. Subscribers get only posts of their own type, on the thread their ThreadMode
 * picks. A run-once subscriber stops after one event, and an unregistered one gets none.
 */
package com.valtelin.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.valtelin.sdk.core.eventbus.model.ThreadMode;
import com.valtelin.sdk.event2.SdkEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The SDK event bus as its callers use it: EventBus.register / post / unregister. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    static class Recorder extends EventSubscriber<String> {
        final List<String> got = new CopyOnWriteArrayList<>();
        /**
         * Opens on the first event, so the background case can wait for delivery on another
         * thread.
         */
        final CountDownLatch received = new CountDownLatch(1);
        /**
         * volatile because BACKGROUND delivery writes it on a worker thread while the test thread
         * reads it.
         */
        volatile Thread thread;

        Recorder(ThreadMode mode, Object eventType, boolean onlyRunOnce) {
            // Only mode, event type and run-once vary between recorders; the other arguments are
            // fixed for all of them.
            super(mode, eventType, true, false, 0L, onlyRunOnce, null);
        }

        @Override
        public void onReceive(String event) {
            got.add(event);
            thread = Thread.currentThread();
            received.countDown();
        }
    }

    @Test
    public void postReachesSubscribersOfItsTypeOnTheirThreads() throws Exception {
        Recorder posting = new Recorder(ThreadMode.POSTING, "T_ENTER_SERVER", false);
        Recorder main = new Recorder(ThreadMode.MAIN, "T_ENTER_SERVER", false);
        Recorder background = new Recorder(ThreadMode.BACKGROUND, "T_ENTER_SERVER", false);
        Recorder other = new Recorder(ThreadMode.POSTING, "T_LOGOUT", false);
        EventBus.INSTANCE.register(posting);
        EventBus.INSTANCE.register(main);
        EventBus.INSTANCE.register(background);
        EventBus.INSTANCE.register(other);

        EventBus.INSTANCE.post(new SdkEvent<>("T_ENTER_SERVER", "role-1"));

        assertEquals(Collections.singletonList("role-1"), posting.got);
        // POSTING runs inline on the posting thread, which here is the main looper's thread that
        // the test runs on.
        assertSame(Looper.getMainLooper().getThread(), posting.thread);
        assertTrue("MAIN delivery is queued", main.got.isEmpty());
        // MAIN delivery waits on the main looper and runs only when the looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("role-1"), main.got);
        // BACKGROUND delivery runs on another thread, so the test waits on the latch, up to 5 s,
        // before reading.
        assertTrue(background.received.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("role-1"), background.got);
        assertNotSame(Looper.getMainLooper().getThread(), background.thread);
        assertTrue(other.got.isEmpty());
    }

    @Test
    public void runOnceAndUnregisteredSubscribersGetNoMoreEvents() {
        Recorder once = new Recorder(ThreadMode.POSTING, "T_LOGIN", true);
        Recorder kept = new Recorder(ThreadMode.POSTING, "T_LOGIN", false);
        Recorder gone = new Recorder(ThreadMode.POSTING, "T_LOGIN", false);
        EventBus.INSTANCE.register(once);
        EventBus.INSTANCE.register(kept);
        EventBus.INSTANCE.register(gone);
        // Unregistered before any post, so gone never sees either event.
        EventBus.INSTANCE.unregister(gone);

        EventBus.INSTANCE.post(new SdkEvent<>("T_LOGIN", "first"));
        EventBus.INSTANCE.post(new SdkEvent<>("T_LOGIN", "second"));

        // The run-once subscriber is dropped after its first event, so only kept receives the
        // second post.
        assertEquals(Collections.singletonList("first"), once.got);
        assertEquals(Arrays.asList("first", "second"), kept.got);
        assertTrue(gone.got.isEmpty());
    }
}
