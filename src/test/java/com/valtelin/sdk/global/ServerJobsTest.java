/*
 * Runs the SDK's server-backed jobs through SDKApi against one GameServerStandIn shared by the
 * whole class: init, email, phone and guest login, the share panel, the update dialog, latency
 * reports, the FAQ web login, role reports, button lists, resupply of an unpaid order, and
 * third-party pay. setUp gives each test a fresh API and activity. The helpers init, guestLogin
 * and codeDialogFor chain the asynchronous steps with TestUi.await on conditions that mix callback
 * codes, requests the server recorded, and dialogs shown. The server is shared, so tests that
 * change its settings restore them in finally.
 */
package com.valtelin.sdk.global;

import static com.valtelin.sdk.TestUi.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.TestUi;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.net.model.NetConfig;
import com.valtelin.sdk.core.purchase.activity.GooglePlayV3Activity;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.core.resupply.db.ResupplyDBHelper;
import com.valtelin.sdk.core.share.SocialType;
import com.valtelin.sdk.data.PurchaseDao;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.global.share.BottomShareDialog;
import com.valtelin.sdk.global.share.btn.BaseShareButton;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.loginui.LoginViewFactory;
import com.valtelin.sdk.resupply.ResupplyManager;
import com.valtelin.sdk.standin.GameServerStandIn;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's server jobs through the SDK API against the game server's stand-in. Init leaves
 * static SDK state and background tasks, so this runs in the sandbox of SdkInitTest, the other
 * test that runs init, apart from the tests that expect an SDK without init.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook")
public class ServerJobsTest {

    /**
     * One server per class, started in BeforeClass and stopped in AfterClass. Recorded requests
     * pile up across tests, which is why lookups such as received filter by role id.
     */
    private static GameServerStandIn server;

    private SDKApi sdk;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Sends Robolectric's log output to stdout so the SDK's logs show with the test output.
        ShadowLog.stream = System.out;
        server = GameServerStandIn.startFromRes();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.setUp(app);
        // Clears the SDK's fast-click record so that a click made in an earlier test cannot count
        // against the first click in this one.
        ActivityUtils.clearFastClick();
        sdk = SdkFactory.createApi("global");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Appends the code and the params of each call at the same index of the two lists, so
     * codes.get(i) and results.get(i) belong to the same callback.
     */
    private static SDKCallback into(List<Integer> codes, List<Map<String, String>> results) {
        return new SDKCallback() {
            @Override public void onResult(int code, Map<String, String> params) {
                codes.add(code);
                results.add(params);
            }
        };
    }

    /**
     * Resolves a view id by name in the app package. getIdentifier gives 0 when the name is
     * unknown.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The README's init; the login config comes with the cloud settings a moment later (a new settings record). */
    private void init() throws InterruptedException {
        // Kept to compare by reference: the wait below only ends once the SDK has replaced the
        // settings object with a new one.
        LAASGlobalSettings before = SDKInformation.getInstance().getRiverSDKSettings(activity);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        sdk.sqSDKInit(activity, into(codes, new CopyOnWriteArrayList<>()));
        // Three conditions at once: the init callback arrived, new cloud settings replaced the old
        // object, and those settings enable email login in LoginViewFactory.
        await(() -> !codes.isEmpty() && SDKInformation.getInstance().getRiverSDKSettings(activity) != before
            && LoginViewFactory.Companion.isShowEmailLogin(activity));
        // Exactly one callback, with code 1.
        assertEquals(List.of(1), codes);
    }

    /** The login dialog of this type: the account typed in and sent, then the code dialog that opens once the server sent the code. */
    private Dialog codeDialogFor(UserType type, String account, SDKCallback callback, BooleanSupplier codeSent) throws InterruptedException {
        // Opens the login dialog for the type, types the account, and submits it. It then waits
        // for the code dialog and returns it with the privacy box ticked, ready for enterCode.
        sdk.sqSDKPlatformLogin(activity, type, callback);
        await(() -> TestUi.shownWith("et_account") != null);
        Dialog loginDialog = TestUi.shownWith("et_account");
        ((EditText) loginDialog.findViewById(id(activity, "et_account"))).setText(account);
        loginDialog.findViewById(id(activity, "btn_login")).performClick();
        // codeSent lets the caller check the mailbox or the SMS record. Waiting for both
        // conditions means the code is readable from the server once this returns.
        await(() -> codeSent.getAsBoolean() && TestUi.shownWith("et_verify_code") != null);
        Dialog codeDialog = TestUi.shownWith("et_verify_code");
        codeDialog.findViewById(id(activity, "iv_agree_privacy")).performClick();
        return codeDialog;
    }

    private void enterCode(Dialog codeDialog, String code) {
        ((EditText) codeDialog.findViewById(id(activity, "et_verify_code"))).setText(code);
        codeDialog.findViewById(id(activity, "btn_login")).performClick();
    }

    @Test
    public void emailLoginShowsTheServersMessageForAWrongCodeThenLogsInWithTheMailedCode() throws Exception {
        init();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        List<Map<String, String>> results = new CopyOnWriteArrayList<>();
        Dialog codeDialog = codeDialogFor(UserType.EMAIL_TYPE, "player@example.com", into(codes, results),
            () -> server.mailedCode("player@example.com") != null);
        String mailed = server.mailedCode("player@example.com");

        // A wrong code derived from the mailed one: add 1, wrap at 1000000, and pad to six digits.
        // For example "123456" gives "123457" and "999999" gives "000000", so it never equals the
        // mailed code.
        enterCode(codeDialog, String.format("%06d", (Integer.parseInt(mailed) + 1) % 1000000));
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        // A wrong code produces only the server's message as a toast, no callback, and the code
        // dialog stays open for the next try.
        assertTrue(codes.isEmpty());
        assertTrue(codeDialog.isShowing());

        enterCode(codeDialog, mailed);
        await(() -> !codes.isEmpty());
        assertEquals(List.of(1), codes);
        assertEquals(UserType.EMAIL_TYPE.toString(), results.get(0).get("userType"));
        // The userId handed to the game equals the one the SDK keeps in UserInformation.
        assertEquals(UserInformation.getInstance().getUserId(), results.get(0).get("userId"));
    }

    @Test
    public void phoneLoginWithTheTextedCode() throws Exception {
        init();
        // a game whose server lists phone login: auto login first asks the server whether phone login is open
        List<String> loginTypes = SDKInformation.getInstance().getRiverSDKSettings(activity).getThirdLoginList();
        boolean added = !loginTypes.contains("PHONE_TYPE") && loginTypes.add("PHONE_TYPE");
        try {
            List<Integer> autoCodes = new CopyOnWriteArrayList<>();
            sdk.sqSDKAutoLogin(activity, into(autoCodes, new CopyOnWriteArrayList<>()));
            await(() -> !autoCodes.isEmpty());
            // With phone login listed, auto login sent a request to sdk/phone_login/check before
            // answering.
            assertFalse(server.received("sdk/phone_login/check").isEmpty());

            List<Integer> codes = new CopyOnWriteArrayList<>();
            List<Map<String, String>> results = new CopyOnWriteArrayList<>();
            // the phone view's first area code, +60
            Dialog codeDialog = codeDialogFor(UserType.PHONE_TYPE, "5550100", into(codes, results),
                () -> server.textedCode("60", "5550100") != null);
            enterCode(codeDialog, server.textedCode("60", "5550100"));
            await(() -> !codes.isEmpty());
            assertEquals(List.of(1), codes);
            assertEquals(UserType.PHONE_TYPE.toString(), results.get(0).get("userType"));
            assertEquals(UserInformation.getInstance().getUserId(), results.get(0).get("userId"));
        } finally {
            if (added) {
                loginTypes.remove("PHONE_TYPE");
            }
        }
    }

    @Test
    public void sharePanelShowsTheButtonsOfTheServersShareList() throws Exception {
        init();
        sdk.showSharePanel(activity, "Hi", "https://example.com/u", into(new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>()));
        // Runs the posted work that shows the panel before it is read as the latest dialog.
        ShadowLooper.idleMainLooper();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof BottomShareDialog);
        RecyclerView list = panel.findViewById(id(activity, "rv_share_list"));
        // An exact width of 8000 and a height of at most 1920 leave room for every item, so the
        // RecyclerView creates a child for each one and the loop below sees them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 8000, list.getMeasuredHeight());

        List<SocialType> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((BaseShareButton) list.getChildAt(i)).getShareType());
        }
        // The order is checked exactly: eight share types, ending with SYSTEM_TYPE.
        assertEquals(List.of(SocialType.FACEBOOK_TYPE, SocialType.MESSENGER_TYPE, SocialType.TWITTER_TYPE, SocialType.KAKAO_TYPE,
            SocialType.LINE_TYPE, SocialType.VK_TYPE, SocialType.NAVER_TYPE, SocialType.SYSTEM_TYPE), shown);
        // Dismissed so that this panel does not stay the latest dialog for later tests.
        panel.dismiss();
    }

    @Test
    public void initShowsTheServersUpdateAndUpdateOpensItsUrl() throws Exception {
        String button = ResourceUtils.getString(activity, "g1_sdk_update_btn_text");
        // Configures an update with a version string and a download URL. It is reset in finally
        // even if init or the wait fails.
        server.setUpdate("111", "https://example.org/game/download");
        try {
            init();
            // Waits until a view showing the update button's text is on screen.
            await(() -> TestUi.shownText(button) != null);
        } finally {
            server.setUpdate(null, null);
        }
        assertNotNull(TestUi.shownText(ResourceUtils.getString(activity, "g1_sdk_update_message")));
        assertNotNull(TestUi.shownText(ResourceUtils.getString(activity, "g1_sdk_update_dialog_text")));

        TestUi.shownText(button).performClick();
        // Clicking update starts an ACTION_VIEW intent whose data is the configured URL.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/game/download", opened.getDataString());
    }

    @Test
    public void latencyReportReachesTheServerUnderThePlayersUidAndServer() throws Exception {
        // A login is needed first, because the server files latency reports under the player's
        // uid.
        String uid = guestLogin();
        // the game's config: ping the server's host, upload every 3 s to the server's report path
        NetConfig config = new NetConfig(List.of("127.0.0.1"), 2, 0.2f, 1L, 3L,
            ResourceUtils.getString(activity, "g1_sdk_server_url") + "/sdk/netLatency/upload", "trace-27", "s8");
        sdk.sqSDKReportNetworkLatency(activity, config);
        try {
            // Waits for a report filed under this uid and server s8. finally stops the reporting
            // so it does not go on into later tests.
            await(() -> !server.latencyReports(uid, "s8").isEmpty());
        } finally {
            sdk.sqSDKStopReportNetworkLatency(activity);
        }
        // Each stored report is JSON text that carries the configured trace id and the pinged
        // host.
        JsonObject report = JsonParser.parseString(server.latencyReports(uid, "s8").get(0)).getAsJsonObject();
        assertEquals("trace-27", report.get("traceid").getAsString());
        assertEquals("127.0.0.1", report.getAsJsonObject("pingInfo").get("host").getAsString());
    }

    @Test
    public void loggedInFaqPageGoesThroughTheWebLoginToItsPage() throws Exception {
        guestLogin();
        // Presenting the FAQ with a null callback opens a web activity whose URL extra goes to the
        // server's login route first.
        sdk.sqSDKPresentFAQView(activity, null);
        ShadowLooper.idleMainLooper();
        Uri dirLogin = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        assertEquals("/login/dirLogin", dirLogin.getPath());

        // A real HTTP request to the server with redirects turned off, so the 302 and its Location
        // header can be read.
        HttpURLConnection web = (HttpURLConnection) new URL(dirLogin.toString()).openConnection();
        web.setInstanceFollowRedirects(false);
        assertEquals(302, web.getResponseCode());
        String forward = dirLogin.getQueryParameter("forward");
        assertEquals(forward, web.getHeaderField("Location"));
        // The forward target from the query string is exactly the redirect target and ends at the
        // support page path.
        assertTrue(forward, Uri.parse(forward).getPath().endsWith("/platform/support.html"));
        web.disconnect();
    }

    /** A guest login, as the README's example does after init; the UID the game got. */
    private String guestLogin() throws InterruptedException {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        List<Map<String, String>> results = new CopyOnWriteArrayList<>();
        // ANYNOMOUS_TYPE is the user type this test class uses for a guest login.
        sdk.sqSDKPlatformLogin(activity, UserType.ANYNOMOUS_TYPE, into(codes, results));
        await(() -> !codes.isEmpty());
        assertEquals(List.of(1), codes);
        return results.get(0).get("userId");
    }

    /**
     * Builds the role Bundle for sqSDKReportServerCode with a fixed roleLevel of "12", which the
     * add_server check expects.
     */
    private static Bundle role(String serverCode, String roleId, String roleName) {
        Bundle role = new Bundle();
        role.putString("serverCode", serverCode);
        role.putString("roleId", roleId);
        role.putString("roleName", roleName);
        role.putString("roleLevel", "12");
        return role;
    }

    /** The request on this path that reported this role. */
    private static Map<String, String> received(String path, String roleId) {
        for (Map<String, String> request : server.received(path)) {
            if (roleId.equals(request.get("roleId"))) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void enteredServerAndCreatedCharacterReachTheServer() throws Exception {
        String uid = guestLogin();
        sdk.sqSDKReportCreateCharacterCode(activity, "s7", "r9", "Knight");
        sdk.sqSDKReportServerCode(activity, role("s7", "r9", "Knight"));
        // Both requests are awaited together, so the order in which they reach the server does not
        // matter.
        await(() -> received("add_server", "r9") != null && received("create_character", "r9") != null);

        Map<String, String> created = received("create_character", "r9");
        // create_character carries the uid, the server as gameServerId, the role id and the role
        // name, in that order.
        assertEquals(List.of(uid, "s7", "r9", "Knight"),
            List.of(created.get("uid"), created.get("gameServerId"), created.get("roleId"), created.get("roleName")));
        Map<String, String> entered = received("add_server", "r9");
        // add_server carries the same fields plus the roleLevel from the role Bundle.
        assertEquals(List.of(uid, "s7", "r9", "Knight", "12"), List.of(entered.get("uid"), entered.get("gameServerId"),
            entered.get("roleId"), entered.get("roleName"), entered.get("roleLevel")));
    }

    @Test
    public void theServersButtonListForTheEnteredRoleReachesTheGame() throws Exception {
        // init and a guest login come first, and the role is reported before the list is asked
        // for.
        init();
        guestLogin();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        List<Map<String, String>> results = new CopyOnWriteArrayList<>();
        sdk.sqSDKReportServerCode(activity, role("s3", "r5", "Mage"));
        sdk.sqSDKGetButtonList(activity, into(codes, results));
        await(() -> !codes.isEmpty());

        assertEquals(List.of(1), codes);
        JSONArray list = new JSONArray(results.get(0).get("list"));
        assertEquals(2, list.length());
        // Two buttons come back, and the first URL carries the reported server and role as
        // serverId=s3&roleId=r5.
        assertTrue(list.getJSONObject(0).getString("url").contains("serverId=s3&roleId=r5"));
    }

    @Test
    public void resupplyPostsTheStoredOrdersDeliveryAndKeepsItWhileUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResupplyManager manager = ResupplyManager.getInstance();
        CountDownLatch ready = new CountDownLatch(1);
        // Waits for the resupply manager to finish its init before orders are saved.
        manager.initWithCallback(app, ready::countDown);
        await(() -> ready.getCount() == 0);

        // an order that an earlier delivery left unfinished, and the store's purchase of it
        PurchaseOrderInfo order = new PurchaseOrderInfo();
        order.setTransId("T-unpaid-1");
        order.setProductId("gem_1");
        order.setCpOrderId("cp-1");
        order.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        // The wait below ends only when the stored STATUS for this order is no longer "-1".
        order.setStatus(-1);
        manager.saveOrderInfoIfNeed(order);
        StorePurchaseData purchase = new StorePurchaseData();
        purchase.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        purchase.setOrderId("GPA.unpaid-1");
        purchase.setProductId("gem_1");
        // The developer payload equals the order's trans id, which ties the purchase to the stored
        // order.
        purchase.setDeveloperPayload("T-unpaid-1");
        purchase.setPurchaseToken("token-1");
        purchase.setOriginPurchaseData("{\"orderId\":\"GPA.unpaid-1\"}");
        purchase.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // Hands the purchase to the manager, which posts its delivery to the server.
        manager.addTask(purchase);
        String orderStatus = "select STATUS from " + ResupplyDBHelper.TABLE_ORDER_INFO + " where TRANS_ID = ?";
        // Waits for both the google_play/callback request and a change of the order's stored
        // status.
        await(() -> !server.received("google_play/callback").isEmpty() && !"-1".equals(query(app, orderStatus, "T-unpaid-1")));

        // the delivery of that order was posted; the answer (not paid) leaves the order and the purchase stored
        assertEquals("T-unpaid-1", server.received("google_play/callback").get(0).get("orderId"));
        assertEquals("GPA.unpaid-1", query(app, "select ORDER_ID from " + ResupplyDBHelper.TABLE_STORE_PURCHASE_DATA
            + " where DEVELOPER_PAYLOAD = ?", "T-unpaid-1"));
        // A non-null status means the order row is still stored after the answer.
        assertTrue(query(app, orderStatus, "T-unpaid-1") != null);
    }

    @Test
    public void purchaseWithThirdPartyPaySetOpensTheConfiguredPage() throws Exception {
        // Configures a third-party pay page under the server's URL. It is removed in finally so
        // that later purchases take the store again.
        server.setThirdPartyPay(ResourceUtils.getString(activity, "g1_sdk_server_url") + "/pay/third.html");
        try {
            guestLogin();
            // the first purchase takes the store and asks for the pay config; the next one opens its page
            sdk.sqSDKInAppPurchase(activity, "r1", "role", "10", "s1", "gem_1", "cp-1", "", 1, into(new ArrayList<>(), new ArrayList<>()));
            // The first purchase goes to the store and, once the pay config is in, PurchaseDao
            // reports third-payment status.
            await(() -> new PurchaseDao().isThirdPaymentStatus(activity));
            assertEquals(GooglePlayV3Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            Thread.sleep(1000); // the player's next tap: the SDK ignores taps less than a second apart
            sdk.sqSDKInAppPurchase(activity, "r1", "role", "10", "s1", "gem_2", "cp-2", "", 1, into(new ArrayList<>(), new ArrayList<>()));
            ShadowLooper.idleMainLooper();

            // The URL extra is a login URL whose forward parameter holds the pay page, so it is
            // parsed twice.
            Uri page = Uri.parse(Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("URL")).getQueryParameter("forward"));
            assertEquals("/pay/third.html", page.getPath());
            // The page receives the second purchase's own cpOrderId.
            assertEquals("cp-2", page.getQueryParameter("cpOrderId"));
        } finally {
            server.setThirdPartyPay(null);
        }
    }

    /**
     * Runs a raw query on the resupply database and returns the first column of the first row as a
     * string, or null if there is no row. The cursor and the helper are both closed, even when the
     * query throws.
     */
    private static String query(Application app, String sql, String... args) {
        ResupplyDBHelper helper = new ResupplyDBHelper(app);
        try (Cursor c = helper.getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            helper.close();
        }
    }

    @Test
    public void guestAutoLoginGivesTheGameItsUid() throws Exception {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        List<Map<String, String>> results = new CopyOnWriteArrayList<>();
        sdk.sqSDKAutoLogin(activity, into(codes, results));
        await(() -> !codes.isEmpty());
        assertEquals(List.of(1), codes);
        // A guest auto login hands the game a non-empty userId, the same one UserInformation
        // keeps, and afterwards sqSDKhasLogin reports true.
        assertFalse(results.get(0).get("userId").isEmpty());
        assertEquals(UserInformation.getInstance().getUserId(), results.get(0).get("userId"));
        assertTrue(sdk.sqSDKhasLogin());
    }
}
