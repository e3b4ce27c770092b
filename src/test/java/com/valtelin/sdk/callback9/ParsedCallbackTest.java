/*
 * Feeds hand-built OkHttp responses straight into ParsedCallback and FileCallback, with no network
 * call. It then runs the main looper and records what they deliver. For ParsedCallback the outcome
 * depends on both the status code and the ResponseParser's result: a 200 with a non-null parse
 * succeeds, while a 404, a null parse, a parser exception or a transport failure each fail.
 * FileCallback is checked to report failure on a 404 without leaving its target file behind.
 */
package com.valtelin.sdk.callback9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtelin.sdk.net.okhttp.plus.model.Progress;
import com.valtelin.sdk.parser.ResponseParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HTTP results reach the caller on the main thread as success or failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParsedCallbackTest {

    /**
     * The URL is never contacted; OkHttp's builder needs a request, protocol, code and message
     * before build() succeeds.
     */
    private static Response response(int code, String body) {
        return new Response.Builder()
            .request(new Request.Builder().url("https://example.org/api").build())
            .protocol(Protocol.HTTP_1_1)
            .code(code)
            .message("m")
            .body(ResponseBody.create(body, MediaType.get("text/plain")))
            .build();
    }

    /**
     * Flattens each outcome into one string, so order and content are compared in a single list.
     */
    private static class Recorder extends ParsedCallback<String> {
        final List<String> events = new ArrayList<>();
        Recorder(ResponseParser<String> parser) { super(parser); }
        @Override public void onUIProgress(Progress progress) { events.add("progress"); }
        @Override public void onFailure(Throwable error) { events.add("failure:" + error.getMessage()); }
        @Override public void onSuccess(int code, String obj) { events.add("success:" + code + ":" + obj); }
    }

    /**
     * "boom" throws, an empty body parses to null, and any other body is returned as is.
     */
    private static final ResponseParser<String> BODY = new ResponseParser<String>() {
        @Override protected String parseBody(Response response) throws IOException {
            String s = response.body().string();
            if (s.equals("boom")) {
                throw new IOException("bad body");
            }
            return s.isEmpty() ? null : s;
        }
    };

    @Test
    public void statusAndParseResultDecideSuccessOrFailure() {
        Recorder recorder = new Recorder(BODY);
        recorder.onResponse(null, response(200, "ok"));
        recorder.onResponse(null, response(404, "not found page"));
        recorder.onResponse(null, response(200, ""));
        recorder.onResponse(null, response(200, "boom"));
        recorder.onFailure(null, new IOException("offline"));
        assertTrue(recorder.events.isEmpty()); // delivered only through the main looper
        // idle() runs the posted deliveries in the order they were made, which is the order of the
        // calls above.
        shadowOf(Looper.getMainLooper()).idle();

        // A failure with no exception of its own carries the status code as its message, so the
        // 404 gives "failure:404" and the 200 with a null parse gives "failure:200". The parser's
        // and the transport's exceptions pass through with their own messages.
        assertEquals(List.of("success:200:ok", "failure:404", "failure:200", "failure:bad body",
            "failure:offline"), recorder.events);
    }

    @Test
    public void aDownloadAnsweredWithAnErrorFailsAndWritesNoFile() {
        // A directory under the app cache; the test does not create it.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
        List<String> events = new ArrayList<>();
        FileCallback callback = new FileCallback(dir.getPath(), "skin.zip") {
            @Override public void onUIProgress(Progress progress) { }
            @Override public void onFailure(Exception e) { events.add("failure"); }
            @Override public void onSuccess(File file) { events.add("success:" + file.getName()); }
        };
        callback.onResponse(null, response(404, "not found page"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("failure"), events);
        // An error status leaves no file named skin.zip in the target directory.
        assertFalse(new File(dir, "skin.zip").exists());
    }
}
