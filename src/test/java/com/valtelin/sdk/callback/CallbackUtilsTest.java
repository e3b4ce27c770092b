/*
 * Calls CallbackUtils.dispatchResult with a message, an empty message, a null message and a null
 * callback. It checks the status code and info map that each delivered call receives.
 */
package com.valtelin.sdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Results handed to a game callback carry "msg" only when there is a message. */
public class CallbackUtilsTest {

    @Test
    public void messageGoesIntoTheMapOnlyWhenNotEmpty() {
        final List<Object[]> results = new ArrayList<>();
        StatusCallback callback = new StatusCallback() {
            @Override public void onResult(int statusCode, Map<String, String> info) {
                results.add(new Object[] {statusCode, info});
            }
        };

        CallbackUtils.dispatchResult(1, "done", callback);
        CallbackUtils.dispatchResult(0, "", callback);
        CallbackUtils.dispatchResult(-1, null, callback);
        // A null callback is skipped without throwing, which is why only three results are
        // recorded.
        CallbackUtils.dispatchResult(1, "lost", null);

        assertEquals(3, results.size());
        assertEquals(1, results.get(0)[0]);
        assertEquals("done", ((Map<?, ?>) results.get(0)[1]).get("msg"));
        // An empty message gives an empty map, not a "msg" entry holding an empty string.
        assertEquals(0, ((Map<?, ?>) results.get(1)[1]).size());
        // A null message is treated like an empty one: no "msg" key at all.
        assertFalse(((Map<?, ?>) results.get(2)[1]).containsKey("msg"));
        assertEquals(-1, results.get(2)[0]);
    }
}
