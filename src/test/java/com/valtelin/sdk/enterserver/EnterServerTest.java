/*
 * Checks how the global SDK API reports entered servers and created characters. The role is saved
 * through GlobalLoginDao, an ENTER_SERVER event goes out on the EventBus, server reports are
 * tracked for analytics, and failed character reports are kept in the offline datastore.
 * TestDevice switches the network off for the whole class and back on after. Network reports
 * therefore fail, which is what lets the third test find a kept report. The last test drives
 * DatastoreDao directly, the way the plugin's resend runs do.
 */
package com.valtelin.sdk.enterserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.core.eventbus.model.ThreadMode;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.monitor.AppsFlyerRecorder;
import com.valtelin.sdk.datastore.DatastoreReporter;
import com.valtelin.sdk.datastore2.DataEntry;
import com.valtelin.sdk.datastore2.DatastoreDao;
import com.valtelin.sdk.datastore2.DatastorePlugin;
import com.valtelin.sdk.event.EventBus;
import com.valtelin.sdk.eventbus.EventSubscriber;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.login.GlobalLoginDao;
import com.valtelin.sdk.prefs.RoleInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The game reports the server it entered and the characters it creates. */
@RunWith(RobolectricTestRunner.class)
public class EnterServerTest {

    @BeforeClass
    public static void noNetwork() {
        TestDevice.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        TestDevice.restoreNetwork();
    }

    @Test
    public void enteringAServerStoresTheRoleAndAnnouncesIt() {
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<RoleInfo> entered = new ArrayList<>();
        // Subscribes to ENTER_SERVER with POSTING delivery, so the listener runs on whichever
        // thread posts the event.
        EventSubscriber<RoleInfo> listener = new EventSubscriber<RoleInfo>(ThreadMode.POSTING, "ENTER_SERVER", true, false, 0L, false) {
            @Override
            public void onReceive(RoleInfo role) {
                entered.add(role);
            }
        };
        EventBus.INSTANCE.register(listener);
        try {
            // A null Bundle is ignored: no event goes out and the stored server code stays empty.
            sdk.sqSDKReportServerCode(activity, (Bundle) null);
            assertEquals(0, entered.size());
            assertEquals("", GlobalLoginDao.INSTANCE.getServerCode(activity));

            Bundle params = new Bundle();
            params.putString("serverCode", "s7");
            params.putString("roleId", "r9");
            params.putString("roleName", "Knight");
            params.putString("roleLevel", "12");
            params.putString("vipLevel", "3");
            // Keys are read by these exact names. vipLevel reaches the event, but the asserts
            // below only check the stored server code, role id, name and level.
            sdk.sqSDKReportServerCode(activity, params);
            // Runs work the report posted to the main looper before anything is asserted.
            ShadowLooper.idleMainLooper();
        } finally {
            // Unregistered in finally, so a failing step cannot leave the listener on the
            // process-wide bus for later tests.
            EventBus.INSTANCE.unregister(listener);
        }

        assertEquals("s7", GlobalLoginDao.INSTANCE.getServerCode(activity));
        assertEquals("r9", GlobalLoginDao.INSTANCE.getRoleId(activity));
        assertEquals("Knight", GlobalLoginDao.INSTANCE.getRoleName(activity));
        assertEquals("12", GlobalLoginDao.INSTANCE.getRoleLevel(activity));
        assertEquals(1, entered.size());
        assertEquals("s7", entered.get(0).getServerId());
        assertEquals("3", entered.get(0).getVipLevel());
        // Diamonds were not passed and arrive as an empty string, not null.
        assertEquals("", entered.get(0).getDiamonds());
    }

    @Test
    public void serverCodeWithItsNameAndTimeIsReportedWithoutARole() throws Exception {
        // Installed before the report, so the tracking sent while reporting is captured.
        AppsFlyerRecorder analytics = AppsFlyerRecorder.install();
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.sqSDKReportServerCode(activity, "s8", "Alpha", "1700000000");
        ShadowLooper.idleMainLooper();

        assertEquals("s8", GlobalLoginDao.INSTANCE.getServerCode(activity));
        assertEquals("", GlobalLoginDao.INSTANCE.getRoleId(activity));
        assertEquals("", GlobalLoginDao.INSTANCE.getRoleName(activity));
        // Waits for the custom_sdk_func event with add_server and reads its JSON. The role fields
        // are empty strings because this overload takes no role.
        JSONObject tracked = analytics.awaitJson("custom_sdk_func", "add_server");
        assertEquals("s8", tracked.getString("serverId"));
        assertEquals("", tracked.getString("roleId"));
        assertEquals("", tracked.getString("roleName"));
    }

    @Test
    public void failedCharacterReportIsKeptForResendingWithItsSignedParams() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Failed reports are kept only when the offline store is on (leisure mode at init).
        SDKInformation.getInstance().getDataBundle().putBoolData(LaasGlobalKeys.OPEN_LEISURE_MODE, true);
        try {
            // init reads the flag, so it is set only around this call and reset in finally to keep
            // leisure mode off for other tests.
            DatastorePlugin.getInstance().init(activity, new DatastoreReporter());
        } finally {
            SDKInformation.getInstance().getDataBundle().putBoolData(LaasGlobalKeys.OPEN_LEISURE_MODE, false);
        }
        UserInformation.getInstance().setUserId("u5");
        SDKApi sdk = SdkFactory.createApi("global");
        try {
            // With no network this report fails, and that failure is what has the plugin store it.
            sdk.sqSDKReportCreateCharacterCode(activity, "s2", "r3", "Mage");
        } finally {
            UserInformation.getInstance().setUserId("");
        }

        DatastoreDao dao = new DatastoreDao(activity);
        JSONObject kept = null;
        // Polls for up to 5 s and idles the main looper each round, because the failing report is
        // stored only later.
        long end = System.currentTimeMillis() + 5000;
        while (kept == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Map.Entry<String, String> row : dao.queryUnconsumedEntries().entrySet()) {
                JSONObject json = new JSONObject(row.getValue());
                // Rows map a timestamp to a JSON string, and only the createCharacter row is
                // picked.
                if ("createCharacter".equals(json.optString("type"))) kept = json;
            }
        }
        assertTrue("no kept createCharacter report", kept != null);
        assertEquals("s2", kept.getString("gameServerId"));
        assertEquals("r3", kept.getString("roleId"));
        assertEquals("Mage", kept.getString("roleName"));
        assertEquals("u5", kept.getString("uid"));
        // sign and timeStamp are only checked for being non-empty, since their values depend on
        // when the call ran.
        assertTrue(kept.getString("sign").length() > 0);
        assertTrue(kept.getString("timeStamp").length() > 0);
    }

    @Test
    public void keptReportsWithTheSameTimestampAreAllSent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatastoreDao dao = new DatastoreDao(activity);
        for (String type : new String[] {"enterServer", "createCharacter"}) {
            DataEntry entry = new DataEntry();
            entry.setEventType(type);
            // Both entries share one timestamp, which is the key of the DAO's query map. A map
            // holds one value per key, so one run cannot return both, and the test checks that two
            // runs together send both.
            entry.setTimestamp("1700000000");
            entry.setData("{\"type\":\"" + type + "\"}");
            dao.insert(entry);
        }
        // two report runs, as DatastorePlugin makes them: send what is read, mark it, drop the marked rows
        Set<String> sent = new HashSet<>();
        for (int run = 0; run < 2; run++) {
            Map<String, String> batch = dao.queryUnconsumedEntries();
            sent.addAll(batch.values());
            for (String timestamp : batch.keySet()) {
                dao.markConsumed(timestamp);
            }
            // Dropping the consumed rows after each run leaves only unsent rows for the next
            // query.
            dao.deleteByStatus(DatastoreDao.CONSUMED_STATUS_CONSUMED);
        }
        assertEquals(2, sent.size());
        // After two runs, no row is left unconsumed.
        assertEquals(0, dao.countByStatus(DatastoreDao.CONSUMED_STATUS_UNCONSUMED));
    }
}
