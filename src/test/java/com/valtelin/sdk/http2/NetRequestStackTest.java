/*
 * Sends requests through NetRequestManager's OkHttp client and through DoRequestUtil, without
 * leaving the machine. capturing() adds one more interceptor after the program's own, which
 * records the rewritten request and answers with a fixed 200 JSON body. The form as the program's
 * interceptors changed it (signed, encrypted or given decoys) can then be read from the captured
 * FormBody. The DoRequestUtil tests either use a one-connection ServerSocket on loopback or
 * connect to a port that was just closed, and they wait for the callback by idling the main
 * looper. Config and settings are singleton state, so the tests that change the decoy setting
 * restore it in finally.
 */
package com.valtelin.sdk.http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.net.encrypt.utils.NetEncryptUtils;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.network.encrypt.SignedUrlFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Requests to the SDK's server through the program's own stack: NetRequestManager's OkHttp client
 * and its interceptors, DoRequestUtil and its callbacks. Only loopback addresses are used.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestStackTest {

    /**
     * Put into config as the secret key. The test decrypts the params with the first 16 characters
     * of this secret as the AES key, and appends the full secret when computing the sign.
     */
    private static final String SECRET = "0123456789abcdefTAIL";

    /** Runs the main looper until the callback has answered (at most 5 s). */
    private static void idleUntil(AtomicReference<String> answer) throws InterruptedException {
        // A deadline of 5 s. The loop sleeps 20 ms per round so that work on other threads gets
        // time to post its answer to the looper.
        long end = System.currentTimeMillis() + 5000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Stores "success:" plus the JSON text, or "error:" plus the message. A null value means no
     * answer has come yet.
     */
    private static SimpleCallback<JSONObject> recorder(AtomicReference<String> answer) {
        return new SimpleCallback<JSONObject>() {
            @Override public void callbackError(String errorMessage) { answer.set("error:" + errorMessage); }
            @Override public void callbackSuccess(JSONObject data) { answer.set("success:" + data); }
        };
    }

    @Test
    public void allowedPostIsSignedAndItsParamsEncrypted() throws Exception {
        // Both values are read when the request is signed, and the product id comes back as the
        // gameId field.
        SDKInformation.getInstance().getConfigMap().putData("SECRETKEY", SECRET);
        SDKInformation.getInstance().getConfigMap().putData("PRODUCTID", "1001");
        String url = "https://gpassport.examplebrand.com/user/sign_test";
        // Only URLs on this list are signed and encrypted, and the second request in this test
        // uses a URL that is not on it.
        SignedUrlFilter.addAllowedUrl(url);

        AtomicReference<Request> sent = new AtomicReference<>();
        OkHttpClient client = capturing(sent);
        client.newCall(new Request.Builder().url(url)
            .post(new FormBody.Builder().add("userName", "a b").add("age", "7").build()).build()).execute().close();

        FormBody body = (FormBody) sent.get().body();
        // The fields are put into a map and checked by name, because their order is not part of
        // what is checked.
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < body.size(); i++) {
            form.put(body.name(i), body.value(i));
        }
        assertEquals("2.0", form.get("apiSecretVersion"));
        assertEquals("1001", form.get("gameId"));
        assertEquals(SDKInformation.getInstance().getPackageName(), form.get("packageName"));
        assertNull(form.get("userName")); // the plain params only travel encrypted

        // The params field holds Base64 of the AES ciphertext of a JSON object made of the
        // original form fields plus paramSign.
        byte[] plain = NetEncryptUtils.decryptAES(
            NetEncryptUtils.base64Decode(form.get("params").getBytes(StandardCharsets.UTF_8)), SECRET.substring(0, 16));
        JSONObject params = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        assertEquals("a b", params.getString("userName"));
        assertEquals("7", params.getString("age"));
        // sorted key=urlencoded value pairs joined by '&', then the secret
        assertEquals(SignUtil.digest("age=7&userName=a+b" + SECRET), params.getString("paramSign"));

        // a URL not on the allowed list goes out as it was
        client.newCall(new Request.Builder().url("https://gpassport.examplebrand.com/user/other")
            .post(new FormBody.Builder().add("userName", "a b").build()).build()).execute().close();
        // The captured body's first value is still the plain "a b", so nothing was signed or
        // encrypted.
        assertEquals("a b", ((FormBody) sent.get().body()).value(0));
    }

    /** The program's client, with one last interceptor that keeps the request and answers. */
    private static OkHttpClient capturing(AtomicReference<Request> sent) {
        // newBuilder keeps the program's settings and interceptors, and addInterceptor appends
        // this one at the end of the list. It therefore sees the request after the program's
        // interceptors have rewritten it, and it answers the call itself instead of passing it on
        // to the network.
        return NetRequestManager.getInstance().getOkHttpClient().newBuilder()
            .addInterceptor(chain -> {
                sent.set(chain.request());
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK")
                    .body(ResponseBody.create("{\"result\":1}", MediaType.get("application/json"))).build();
            }).build();
    }

    @Test
    public void obfuscationKeepsTheParamsAndAddsDecoysUnlessTheRequestIsSigned() throws Exception {
        // The current value is saved first so that finally can put it back even when an assertion
        // fails.
        LAASGlobalSettings settings = SDKInformation.getInstance().getRiverSDKSettings(RuntimeEnvironment.getApplication());
        String enabled = settings.getEnableParamsObfuscation();
        settings.setEnableParamsObfuscation("1");
        try {
            AtomicReference<Request> sent = new AtomicReference<>();
            OkHttpClient client = capturing(sent);
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < 10; i++) {
                form.add("p" + i, "v" + i);
            }
            client.newCall(new Request.Builder().url("https://gpassport.examplebrand.com/user/plain")
                .post(form.build()).build()).execute().close();
            FormBody body = (FormBody) sent.get().body();
            for (int i = 0; i < 10; i++) { // the real params first, unchanged and in order
                assertEquals("p" + i, body.name(i));
                assertEquals("v" + i, body.value(i));
            }
            int decoys = body.size() - 10;
            // Between 6 and 15 extra fields are accepted, and every one of them must have a name
            // starting with "0bf".
            assertTrue("decoys: " + decoys, decoys >= 6 && decoys <= 15);
            for (int i = 10; i < body.size(); i++) {
                assertTrue(body.name(i), body.name(i).startsWith("0bf"));
            }

            // a request that already carries fullParamsSign goes out as it was
            client.newCall(new Request.Builder().url("https://gpassport.examplebrand.com/user/plain")
                .post(new FormBody.Builder().add("a", "1").add("fullParamsSign", "1").build()).build()).execute().close();
            // A body that carries fullParamsSign stays at its own two fields, with no decoys
            // added.
            assertEquals(2, ((FormBody) sent.get().body()).size());
        } finally {
            settings.setEnableParamsObfuscation(enabled);
        }
    }

    @Test
    public void signedPostThatFailsOnTheWireIsSentOnce() throws Exception {
        LAASGlobalSettings settings = SDKInformation.getInstance().getRiverSDKSettings(RuntimeEnvironment.getApplication());
        String enabled = settings.getEnableParamsObfuscation();
        settings.setEnableParamsObfuscation("1");
        try {
            AtomicInteger sends = new AtomicInteger();
            // This interceptor counts each attempt and throws on every one, so a count above 1
            // would mean the failed signed POST was sent again.
            OkHttpClient client = NetRequestManager.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(chain -> {
                    sends.incrementAndGet();
                    throw new IOException("connection reset");
                }).build();
            try {
                client.newCall(new Request.Builder().url("https://gpassport.examplebrand.com/user/plain")
                    .post(new FormBody.Builder().add("a", "1").add("fullParamsSign", "1").build()).build()).execute();
            } catch (IOException expected) {
                // the failure reaches the caller
            }
            assertEquals(1, sends.get());
        } finally {
            settings.setEnableParamsObfuscation(enabled);
        }
    }

    @Test
    public void jsonBodyFromTheServerReachesTheCallbackParsed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<String> requestLine = new AtomicReference<>();
        // Port 0 on the loopback address takes any free port, with a backlog of 1 for the single
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serving = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    requestLine.set(in.readLine());
                    String line;
                    // Reads the header lines up to the blank line before answering, so the whole
                    // request has been consumed.
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        // headers
                    }
                    byte[] json = "{\"result\":1,\"data\":{\"token\":\"t-42\"}}".getBytes(StandardCharsets.UTF_8);
                    OutputStream out = socket.getOutputStream();
                    // Content-Length and Connection: close tell the client where the body ends.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + json.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(json);
                    out.flush();
                } catch (Exception ignored) {
                    // the test's assertions tell what went wrong
                }
            });
            serving.start();

            AtomicReference<String> answer = new AtomicReference<>();
            Map<String, String> params = new HashMap<>();
            params.put("uid", "77");
            DoRequestUtil.getInstance().getRequest(context,
                "http://127.0.0.1:" + server.getLocalPort() + "/user/info", params, recorder(answer));
            idleUntil(answer);
            // The join is bounded at 1 s, so a server thread that never got a connection cannot
            // hang the test.
            serving.join(1000);

            assertNotNull("no answer", answer.get());
            assertTrue(answer.get(), answer.get().startsWith("success:"));
            JSONObject data = new JSONObject(answer.get().substring("success:".length()));
            assertEquals(1, data.getInt("result"));
            assertEquals("t-42", data.getJSONObject("data").getString("token"));
            // A GET request carries the params in the query string, so uid=77 shows up in the
            // request line.
            assertTrue(requestLine.get(), requestLine.get().startsWith("GET /user/info?") && requestLine.get().contains("uid=77"));
        }
    }

    @Test
    public void unreachableHostEndsInTheCallersErrorCallback() throws Exception {
        int closedPort;
        // The socket is opened and closed at once, which leaves a port that was just free with no
        // one listening, so the POST there is expected to fail.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = probe.getLocalPort();
        }
        AtomicReference<String> answer = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("uid", "77");
        DoRequestUtil.getInstance().postRequest(RuntimeEnvironment.getApplication(),
            "http://127.0.0.1:" + closedPort + "/user/info", params, recorder(answer));
        idleUntil(answer);
        assertNotNull("the failure never reached the caller", answer.get());
        assertTrue(answer.get(), answer.get().startsWith("error:"));

        // a url that is neither http nor a URLInfo JSON is refused before any request
        AtomicReference<String> invalid = new AtomicReference<>();
        // The string is not a URL, so the callback gets exactly this error message and no request
        // is made.
        DoRequestUtil.getInstance().postRequest(RuntimeEnvironment.getApplication(), "not a url", params, recorder(invalid));
        idleUntil(invalid);
        assertEquals("error:URL is invalid!", invalid.get());
    }
}
