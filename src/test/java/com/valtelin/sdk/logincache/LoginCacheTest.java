/*
 * Builds LoginCache objects around chosen "data" payloads and checks isExpired. A cache stays
 * valid until 3600 seconds after its TIMESTAMP, measured in seconds. A timestamp that is missing,
 * not a number, or absent because the result is null or empty counts as expired.
 */
package com.valtelin.sdk.logincache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.core.login.model.UserType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A cached login is reused for one hour after the server's timestamp, then must be refreshed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginCacheTest {

    /**
     * Wraps the given JSON under a "data" key; null gives a cache with no login result at all.
     */
    private static LoginCache cache(String dataJson) throws Exception {
        JSONObject result = dataJson == null ? null : new JSONObject("{\"data\":" + dataJson + "}");
        return new LoginCache.Builder().setLoginType(UserType.GOOGLE_TYPE).setLoginUniqueId("u").setLoginResult(result).build();
    }

    @Test
    public void expiresOneHourAfterItsTimestampAndWhenTheTimestampIsUnusable() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // 60 and 3500 seconds old are still valid; exactly 3600 seconds old is already expired, so
        // the one-hour edge counts as expired.
        assertFalse(cache("{\"TIMESTAMP\":\"" + (now - 60) + "\"}").isExpired());
        assertFalse(cache("{\"TIMESTAMP\":\"" + (now - 3500) + "\"}").isExpired());
        assertTrue(cache("{\"TIMESTAMP\":\"" + (now - 3600) + "\"}").isExpired());
        // A timestamp that is not a number, like "abc", counts as expired.
        assertTrue(cache("{\"TIMESTAMP\":\"abc\"}").isExpired());
        assertTrue(cache("{}").isExpired());
        assertTrue(cache(null).isExpired());
        // The plain constructor with an empty result behaves like the builder: no timestamp, so
        // expired.
        assertTrue(new LoginCache(UserType.GOOGLE_TYPE, "u", new JSONObject()).isExpired());
    }
}
