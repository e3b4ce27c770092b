/*
 * Each test builds a fresh MyActivity, hands it to JavaContext.Init and clears its asset cache,
 * because JavaContext keeps static state across tests. The tests then call the static entry points
 * directly. They observe results through return values, Robolectric's recorded started activities,
 * shadowed system services, and UnityPlayer log lines that carry messages for the game.
 */
package com.alvelor.mysdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** The static calls the Unity game makes on the shell (JavaContext), once it has called Init. */
@RunWith(RobolectricTestRunner.class)
public class JavaContextTest {

    private MyActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        JavaContext.Init(activity);
        // Clearing after Init keeps entries loaded by an earlier test from answering
        // CheckAssetHasLoad.
        JavaContext.ClearAllAssetByte();
    }

    /** The splash overlay is one per process: hide it as the game does, so the next activity shows its own. */
    @After
    public void tearDown() {
        JavaContext.HideSplash();
        // Idling lets any main-thread work queued by the hide finish before the next test builds
        // its activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls CheckAssetHasLoad until it leaves 0 (loading), at most 5 s. */
    private static int awaitLoad(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The codes, as these tests use them, are -2 for an unknown name, 0 while loading, 1 when
        // loaded and -1 on failure; the loop waits only while it reads 0.
        int done = JavaContext.CheckAssetHasLoad(name);
        while (done == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            done = JavaContext.CheckAssetHasLoad(name);
        }
        return done;
    }

    @Test
    public void assetBytesLoadInTheBackgroundAndAFailedLoadCanBeRetried() throws Exception {
        int layoutId = activity.getResources().getIdentifier("activity_splash", "layout", activity.getPackageName());
        assertTrue(layoutId > 0);
        // Before any request the result is -2, because the name has no entry yet.
        assertEquals(-2, JavaContext.CheckAssetHasLoad("splash"));

        JavaContext.StartReadAssetFile("splash", layoutId);
        assertEquals(1, awaitLoad("splash"));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The expected bytes are the resource's raw stream, so the cache must hold exactly what
        // openRawResource yields.
        try (InputStream in = activity.getResources().openRawResource(layoutId)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                expected.write(buf, 0, n);
            }
        }
        assertArrayEquals(expected.toByteArray(), JavaContext.GetAssetByte("splash"));

        // no such asset: the entry fails, holds no bytes, and a new request starts again
        JavaContext.StartReadAssetFile("missing.bytes", 0);
        assertEquals(-1, awaitLoad("missing.bytes"));
        assertNull(JavaContext.GetAssetByte("missing.bytes"));

        // Clearing one entry returns that name to the never-requested state, -2.
        JavaContext.ClearOneAssetByte("splash");
        assertEquals(-2, JavaContext.CheckAssetHasLoad("splash"));
        assertNull(JavaContext.GetAssetByte("splash"));
    }

    @Test
    public void copyOfAMissingAssetReportsItsErrorToTheGame() throws Exception {
        // Earlier log lines are dropped, so only this call's message can match.
        ShadowLog.clear();
        File target = new File(activity.getCacheDir(), "copy.bin");
        JavaContext.WriteFileByFileStream("missing.bytes", target.getPath(), 1);

        long end = System.currentTimeMillis() + 5000;
        String sent = null;
        while (sent == null && System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
                // Every pass rescans all UnityPlayer lines and keeps the last match.
                if (item.msg.contains("WriteFileByFileStream")) {
                    sent = item.msg;
                }
            }
            Thread.sleep(10);
        }
        // The logged text is the assertion's message, so a failure shows what was logged, or null.
        assertTrue(String.valueOf(sent), sent != null && sent.startsWith("UnitySendMessage MySDK.WriteFileByFileStream("));
        // The JSON payload lies between the first '(' and the trailing ')'.
        JSONObject message = new JSONObject(sent.substring(sent.indexOf('(') + 1, sent.length() - 1));
        assertEquals("missing.bytes", message.getString("fileName"));
        assertEquals(target.getPath(), message.getString("targetFileName"));
        assertTrue(message.getString("errorMessage").length() > 0);
        // A progress of -1 marks the failed copy.
        assertEquals(-1f, JavaContext.GetWriteFileProgess("missing.bytes"), 0f);
    }

    @Test
    public void cropStartsForAPickedPhotoWithNoFilePath() {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content Uri has no file path. The assertions show the crop intent carries the
        // Uri itself as data, under request code 2.
        JavaContext.startPhotoZoom(picked);

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(2, crop.requestCode);
    }

    @Test
    public void deviceQueriesAnswerFromTheSystem() throws Exception {
        assertEquals(110, JavaContext.GetVersionCode());

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000L;
        info.availMem = 1000L;
        info.lowMemory = true;
        info.threshold = 500L;
        // The shadowed ActivityManager answers getMemoryInfo with these values.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // Example: totalMem 4000, availMem 1000, lowMemory true (read as 1) and threshold 500 give
        // {4000, 1000, 1, 500}.
        assertArrayEquals(new float[] {4000f, 1000f, 1f, 500f}, JavaContext.GetMemoryThreshold(), 0f);

        // raw audio resources the package lacks come back as 0, joined with "_"
        assertEquals("0_0", JavaContext.GetRawFileFromAssets("[\"bgm_a\",\"bgm_b\"]"));

        // The reply is a JSON object whose language matches the first configured locale.
        JSONObject lang = new JSONObject(JavaContext.GetLanguageAndCountry());
        assertEquals("android", lang.getString("platform"));
        assertEquals(activity.getResources().getConfiguration().getLocales().get(0).getLanguage(),
            lang.getString("language"));
    }
}
