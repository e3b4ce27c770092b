/*
 * Runs the float-window flow end to end. The TCA manager receives a reply holding a dummyAction
 * trigger for popup_closed, and a float task is queued and stays hidden. The event is then fired
 * while a local socket acts as the HTTP proxy, so the show-check request gets an answer. The test
 * idles the main looper until the manager has a current task and asserts that a POST to checkFloat
 * passed through the proxy. The proxy settings are process-wide system properties, so they are
 * saved before they change and restored in reset.
 */
package com.valtelin.sdk.tca2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A float task that a popup leaves in BusinessFloatViewManager's queue waits there until the
 * server's "dummyAction" trigger fires in the SDK's TCA manager; then it goes to the server's show
 * check (floatWindow/checkFloat) and, allowed, shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatFlushTest {

    /**
     * The three properties this test overrides; saved keeps their previous values at the same
     * index, with null meaning the property was unset.
     */
    private static final String[] KEYS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
    private final String[] saved = new String[3];
    /**
     * Synchronized because the serving thread appends while the test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @After
    public void reset() {
        // Dismissing through the singleton clears the float this test showed, and idling lets the
        // posted dismissal run before the next test.
        BusinessFloatViewManager.INSTANCE.dismiss(BusinessFloatViewManager.DismissReason.ENTER_SERVER);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            // A property that was unset before is cleared, because System.setProperty rejects a
            // null value.
            if (saved[i] == null) System.clearProperty(KEYS[i]); else System.setProperty(KEYS[i], saved[i]);
        }
    }

    /** The server's side: every request, reached as this machine's HTTP proxy, is allowed to show. */
    private ServerSocket server() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the fake server
        // local.
        ServerSocket server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    // Only the request line is kept; for a proxied request it holds the method and
                    // the full target address, which the final assertion searches.
                    requests.add(in.readLine());
                    String line;
                    // The headers are read up to the blank line before the reply is written; any
                    // request body is left unread.
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        // headers
                    }
                    // Every request gets the same reply allowing the float, whatever path it asked
                    // for.
                    byte[] json = "{\"result\":1,\"data\":{\"canConvertToFloat\":true}}".getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    // Content-Length and Connection: close tell the client where the reply ends,
                    // since the socket closes after one exchange.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + json.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(json);
                    out.flush();
                } catch (Exception closed) {
                    // the server socket was closed at the end of the test
                }
            }
        });
        // A daemon thread still blocked in accept cannot keep the JVM running after the tests.
        serving.setDaemon(true);
        serving.start();
        for (int i = 0; i < 3; i++) {
            saved[i] = System.getProperty(KEYS[i]);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        // An empty nonProxyHosts removes the default exclusions such as localhost, so every
        // plain-http request goes through the proxy.
        System.setProperty("http.nonProxyHosts", "");
        return server;
    }

    @Test
    public void theDummyTriggerShowsTheQueuedFloat() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalTcaCoreManagerV2 tca = GlobalTcaCoreManagerV2.INSTANCE;
        tca.init(activity.getApplicationContext());
        // The reply stores trigger id 31 on popup_closed, naming dummyAction as its action.
        tca.handleServerReturn(activity, 1, new JSONObject("{\"result\":1,\"data\":{\"tca\":{\"taList\":["
            + "{\"tcaActionId\":31,\"eventName\":\"popup_closed\",\"tcaAction\":\"dummyAction\"}]}}}"), null);

        // The config's event is level_up, not popup_closed, so only the dummy trigger can move
        // this task out of the queue.
        BusinessFloatConfig config = new BusinessFloatConfig("a", "sdkPopup", "leftCenter", 0L,
            "", false, "level_up", null, 0, "12", null);
        assertTrue(BusinessFloatViewManager.INSTANCE.enqueueTask(new BusinessFloatTask(activity, "a", config, 0L, "r1",
            false, "", "", a -> Unit.INSTANCE, (t, reason) -> Unit.INSTANCE, () -> Unit.INSTANCE)));
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the looper idles, nothing is current: enqueueing alone does not show the
        // float.
        assertNull(BusinessFloatViewManager.INSTANCE.getCurrentTask());

        try (ServerSocket server = server()) {
            // The reply is handled off the main thread: the event finds its trigger once it is stored.
            List<String> unmatched = new ArrayList<>();
            TriggerListener listener = new TriggerListener() {
                @Override public void onTriggerBegin(Trigger trigger) { }
                @Override public void onTriggerFailed(String type, String name, String value) { unmatched.add(name); }
                @Override public void onTriggerEnd(Trigger trigger) { }
            };
            long end = System.currentTimeMillis() + 5000;
            // Fires the event every 10 ms for up to 5 s until the listener reports no failure,
            // which means the trigger is stored; the list is cleared each round so only the last
            // attempt counts.
            do {
                unmatched.clear();
                Thread.sleep(10);
                tca.triggerEvent("", "popup_closed", "", listener);
            } while (!unmatched.isEmpty() && System.currentTimeMillis() < end);
            // Then idles for up to 10 s while the show-check reply is handled and the float
            // becomes current.
            end = System.currentTimeMillis() + 10000;
            while (BusinessFloatViewManager.INSTANCE.getCurrentTask() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        // The recorded request lines are the failure message, so a failing run shows what the
        // proxy actually received.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("POST ") && r.contains("/floatWindow/checkFloat ")));
        BusinessFloatTask shown = BusinessFloatViewManager.INSTANCE.getCurrentTask();
        // The null guard turns a missing float into an assertion failure instead of a
        // NullPointerException.
        assertEquals("a", shown == null ? null : shown.getTcaActionId());
    }
}
