/*
 * Drives the shell's static JavaContext calls against a MyActivity that Robolectric has built, and
 * checks what the game would receive: an OBB directory listing, an album pick followed by a crop,
 * a delayed restart, and an asset copy with its progress. Before every test, setUp builds the
 * activity and binds JavaContext to it. Results meant for the game show up as "UnitySendMessage"
 * lines logged under the UnityPlayer tag. awaitMessages polls the log for those lines, so results
 * that arrive on other threads are read by scanning rather than through a callback. After each
 * test, tearDown hides the splash and drains the main looper.
 */
package com.alvelor.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The game's static calls on the shell that hand back files, restart the game or open the album. */
@RunWith(RobolectricTestRunner.class)
public class UnityShellCallsTest {

    /**
     * The activity for the current test. JavaContext.Init in setUp points every static call at it.
     */
    private MyActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Init runs after setup(), so the static calls act on an activity that is already created
        // and resumed.
        JavaContext.Init(activity);
        // Clearing the log means awaitMessages counts only the messages this test causes.
        ShadowLog.clear();
    }

    /** The splash overlay is one per process: hide it as the game does, so the next activity shows its own. */
    @After
    public void tearDown() {
        JavaContext.HideSplash();
        // Runs anything the hide left queued on the main looper before the next test builds its
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages sent to the game's receiver under funcName, waiting (at most 5 s) for count of them. */
    private static List<String> awaitMessages(String funcName, int count) throws InterruptedException {
        // Each message is logged as head, then the argument, then ")". For example,
        // "...GetImagePath(/c/x.jpg)" yields "/c/x.jpg" once the head and the trailing character
        // are cut off.
        String head = "UnitySendMessage " + AndroidToUnity.UNITY_RECEIVER + "." + funcName + "(";
        // The deadline is on the wall clock, because the messages come from work that runs outside
        // the main looper.
        long end = System.currentTimeMillis() + 5000;
        List<String> sent = new ArrayList<>();
        // Every round rescans the whole log and rebuilds the list, so the result holds every
        // matching line rather than only new ones. On timeout it returns fewer than count, and the
        // caller's assertions catch that.
        while (sent.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            sent.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
                if (item.msg.startsWith(head)) {
                    sent.add(item.msg.substring(head.length(), item.msg.length() - 1));
                }
            }
        }
        return sent;
    }

    @Test
    public void obbListingNamesTheEntriesOneLevelUnderThePosition() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard"); // the device's shared storage, which holds Android/obb
        int versionCode = JavaContext.GetVersionCode();
        // This is the name the listing expects for this version code:
        // main.<versionCode>.<package>.obb inside the app's OBB directory.
        File obb = new File(activity.getObbDir(), "main." + versionCode + "." + activity.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // Three entries sit under assets/bin/Data, two of them in the same subfolder, and one
            // sits at the top of assets/. Each entry holds a single byte, since only the names
            // matter.
            for (String name : new String[] {"assets/bin/Data/level0", "assets/bin/Data/sub/a.bytes",
                    "assets/bin/Data/sub/b.bytes", "assets/other.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(1);
                zip.closeEntry();
            }
        }

        // The listing keeps only the first path segment below "assets/" plus the position, and
        // names each segment once followed by '|'. Here a.bytes and b.bytes both collapse to
        // "sub", giving "level0|sub|".
        assertEquals("level0|sub|", JavaContext.GetAllFileFromObb(versionCode, "bin/Data"));
        // An empty position lists the top of assets/: "bin" from the bin/Data entries, then
        // "other.txt".
        assertEquals("bin|other.txt|", JavaContext.GetAllFileFromObb(versionCode, ""));
    }

    @Test
    public void albumPickIsCroppedAndTheCroppedFileReachesUnity() throws Exception {
        // OpenAlbum starts the pick for a result. receiveResult below feeds the answer back into
        // the activity's onActivityResult, as the system would.
        JavaContext.OpenAlbum();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picked = new File(activity.getCacheDir(), "picked.jpg");
        // An empty file is enough, because only its file URI is passed along to the crop.
        new FileOutputStream(picked).close();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // A successful pick makes the shell start the crop with request code 2, on the URI that
        // was picked.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(2, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // the crop screen writes its output where the shell asked
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        // No crop screen runs under Robolectric, so the test writes the output itself at the path
        // the crop intent names.
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The crop result carries no data, so the path the game receives can only come from the
        // output location the shell chose.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The path reaches the game asynchronously, so the test polls for exactly one GetImagePath
        // message.
        List<String> sent = awaitMessages("GetImagePath", 1);
        assertEquals(1, sent.size());
        assertEquals(cropped.getAbsolutePath(), sent.get(0));
    }

    @Test
    public void restartRelaunchesTheGameAfterTheDelay() {
        // The times before and after the call bracket the moment the alarm is set. The trigger
        // time must therefore lie between before+3000 and after+3000 ms.
        long before = System.currentTimeMillis();
        JavaContext.DoRestart(3000);
        long after = System.currentTimeMillis();

        assertTrue(activity.isFinishing());
        // The kill is recorded by the process shadow, which is why the test keeps running
        // afterwards.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 3000 && alarm.getTriggerAtMs() <= after + 3000);

        // Firing the alarm sends its pending intent. The resulting launch is recorded on the
        // application's shadow, not on the activity's.
        alarms.fireAlarm(alarm);
        Intent relaunch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void copyOntoAnAlreadyCopiedFileEndsAtFullProgress() throws Exception {
        String asset = "fonts/Roboto-Regular.ttf";
        File target = new File(activity.getCacheDir(), "Roboto.ttf");
        // The first copy reports once, under WriteFileByFileStream, when it is done.
        JavaContext.WriteFileByFileStream(asset, target.getPath(), JavaContext.GetVersionCode());
        assertEquals(1, awaitMessages("WriteFileByFileStream", 1).size());
        long copied = target.length();

        // The second copy targets a file that is already complete. It must still report, making
        // two messages in all, and leave progress at 1.
        JavaContext.WriteFileByFileStream(asset, target.getPath(), JavaContext.GetVersionCode());
        assertEquals(2, awaitMessages("WriteFileByFileStream", 2).size());
        // Progress is looked up by the asset path, not the target path. A value of 1f means done,
        // compared exactly.
        assertEquals(1f, JavaContext.GetWriteFileProgess(asset), 0f);
        long assetLength;
        // The asset's own length is read independently, so that both copies can be compared
        // against it.
        try (InputStream in = activity.getAssets().open(asset)) {
            assetLength = in.readAllBytes().length;
        }
        assertEquals(assetLength, copied);
        // After the repeat copy the target has the same full length, neither grown nor cut short.
        assertEquals(assetLength, target.length());
    }
}
