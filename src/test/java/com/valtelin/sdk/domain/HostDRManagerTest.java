/*
 * Drives HostDRManager, the process-wide resolver that turns a function number and path into URLs
 * and switches domain after failures. The test initializes it with a context whose resources hide
 * the configured server url, so the brand and suffix given to init produce the domains. Calls go
 * through the program's OkHttpClient with an extra interceptor, whose result the static failing
 * flag decides: throw or answer 200. restoreResolver re-initializes the singleton after each test
 * so later tests start from the default setup.
 */
package com.valtelin.sdk.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.valtelin.sdk.http2.NetRequestManager;
import com.valtelin.sdk.network.listener.DomainChangeListener;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Host disaster recovery as HostInitTask sets it up (DomainManager's default API domains) and as
 * the request stack feeds it (HostDROkHttpInterceptor in NetRequestManager's client).
 */
@RunWith(RobolectricTestRunner.class)
public class HostDRManagerTest {

    /**
     * The flag is static because client() builds its lambda in a static method. Flipping it
     * mid-test changes the outcome for a client that is already built.
     */
    private static boolean failing = true;

    /**
     * A copy-on-write list, because the listener may be called from call()'s worker thread while
     * the test thread reads it.
     */
    private final List<String> changes = new CopyOnWriteArrayList<>();
    private final DomainChangeListener listener = changes::add;

    /** The program's client; its last interceptor stands in for the network. */
    private static OkHttpClient client() {
        // newBuilder keeps the existing interceptors and appends this one after them. Its thrown
        // failure or its response therefore passes back through them.
        return NetRequestManager.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if (failing) {
                throw new ConnectException("unreachable");
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                .message("OK").body(ResponseBody.create("{}", MediaType.get("application/json"))).build();
        }).build();
    }

    /** Runs the call off the main thread, as the SDK's requests run. */
    private static void call(OkHttpClient client, String url) {
        Thread worker = new Thread(() -> {
            try {
                // The response is closed to release it. Failures are swallowed here, and the test
                // reads their effect from the resolver instead.
                client.newCall(new Request.Builder().url(url).build()).execute().close();
            } catch (IOException expected) {
                // recorded by HostDROkHttpInterceptor, then rethrown to the caller
            }
        });
        worker.start();
        try {
            // Waits at most 5 s; if the call takes longer, the test goes on without it.
            worker.join(5000);
        } catch (InterruptedException e) {
            fail("interrupted");
        }
    }

    /** The app as a game whose res leave g1_sdk_server_url empty: the brand's domains. */
    private static Context brandDomainsOnly() {
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        Resources brandRes = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override public int getIdentifier(String name, String type, String pkg) {
                // Returning 0 for that one name makes the lookup act as if the resource were
                // absent, while every other resource resolves normally.
                return "g1_sdk_server_url".equals(name) ? 0 : super.getIdentifier(name, type, pkg);
            }
        };
        return new ContextWrapper(app) {
            // Returning the wrapper itself means code that asks for the application context still
            // sees the altered resources.
            @Override public Context getApplicationContext() { return this; }
            @Override public Resources getResources() { return brandRes; }
        };
    }

    /**
     * The resolver is process-wide and HostInitTask sets it up only once: put it back on the app's
     * own resources (g1_sdk_server_url, the stand-in) and default domains, without this listener.
     */
    @After
    public void restoreResolver() {
        HostDRManager dr = HostDRManager.getInstance();
        dr.removeListener(listener);
        dr.init(RuntimeEnvironment.getApplication(), new DomainManager(), null, null);
    }

    @Test
    public void apiDomainsAreTriedByPriorityAndSwitchedAfterRepeatedFailures() {
        HostDRManager dr = HostDRManager.getInstance();
        dr.init(brandDomainsOnly(), new DomainManager(), "examplebrand", "com");
        dr.addListener(listener);

        // function 3 takes the API domains, highest priority first, then the brand host
        assertEquals(Arrays.asList("https://examplebrand.com/api/x", "https://examplebackup.com/api/x",
            "https://gabres.examplebrand.com/api/x"), dr.getUrls(3, "api/x", false));
        assertEquals("https://examplebrand.com/api/x", dr.getUrl3(3, "api/x"));
        // other functions use their own brand host unless the path is on the whitelist
        assertEquals("https://gpassport.examplebrand.com/user/info", dr.getUrl3(1, "user/info"));
        assertEquals("https://examplebrand.com/login/dirLogin", dr.getUrl3(1, "login/dirLogin"));

        OkHttpClient client = client();
        // Set explicitly, because the flag is static and keeps whatever value an earlier run left.
        failing = true;
        for (int i = 0; i < 3; i++) {
            call(client, "https://examplebrand.com/api/x");
        }
        // Three failures are not enough to switch: the URL stays on the main domain and the
        // listener is not called.
        assertEquals("https://examplebrand.com/api/x", dr.getUrl3(3, "api/x"));
        assertTrue(changes.isEmpty());

        call(client, "https://examplebrand.com/api/x"); // the fourth failure
        // The fourth failure switches to the next domain by priority. The listener receives the
        // bare host name, without scheme or path.
        assertEquals("https://examplebackup.com/api/x", dr.getUrl3(3, "api/x"));
        assertEquals(Arrays.asList("examplebackup.com"), changes);

        // a success on the main domain makes it usable again
        failing = false;
        call(client, "https://examplebrand.com/api/x");
        assertEquals("https://examplebrand.com/api/x", dr.getUrl3(3, "api/x"));
    }
}
