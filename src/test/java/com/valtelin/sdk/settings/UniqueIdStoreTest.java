/*
 * Checks that UniqueIdStore creates a UUID on its first read, writes the UUID's string form to its
 * SharedPreferences under KEY_CUSTOM_USER_ID, and returns that same UUID after the static userId
 * cache is cleared. The static field is shared by every instance, so the test clears it before use
 * and again afterwards.
 */
package com.valtelin.sdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The install's custom user id is created once, stored, and read back on later starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UniqueIdStoreTest {

    @After
    public void reset() {
        // userId is static, so a value left by one test would let the next test skip the
        // preferences read; clearing it keeps the tests independent.
        UniqueIdStore.userId = null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(UniqueIdStore.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void newIdIsStoredAndReusedAfterRestart() {
        Context context = RuntimeEnvironment.getApplication();
        // Cleared here as well, so the first getUserId call must create an id instead of returning
        // one cached by an earlier test.
        UniqueIdStore.userId = null;

        UUID created = new UniqueIdStore(context).getUserId();
        assertNotNull(created);
        assertEquals(created.toString(), prefs(context).getString(UniqueIdStore.KEY_CUSTOM_USER_ID, null));

        UniqueIdStore.userId = null; // as after a process restart
        assertEquals(created, new UniqueIdStore(context).getUserId());
    }
}
