/*
 * Answers every path from one handler on a loopback HttpServer. handle merges the query and the
 * form body into one sorted field map, with body values winning, and decrypts a v2.0 params field
 * into it. It records the map for received(), then answers .html paths with a plain page,
 * login/dirLogin with a redirect or a 403/400, and the rest with the JSON that answer builds: 404
 * when no case matches, a failure when a handler throws. State sits in concurrent maps the handler
 * threads share. Order matters: bind, add_server, create_character, dirLogin and the social paths
 * fail until a login has made the account they name.
 */
package com.valtelin.sdk.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game's server: the hosts the SDK's URLs name (passport, store, events, collect,
 * metadata), which this machine can't reach. The app's res point the SDK at it (string
 * g1_sdk_server_url, http://127.0.0.1:port) and give the secret it signs with (SECRETKEY). It
 * keeps its accounts, mailed and texted codes, latency reports and orders in memory and computes
 * each answer from the request, in the JSON shape the SDK's parsers read
 * ({"result":1,"msg":..,"data":{..}}; a failure's data holds the popup fields).
 * Purchase delivery answers "not paid" unless the caller marks the order paid ({@link #setPaid}).
 * The Facebook social center's requests (social/...) keep per player its shares, invites, claimed
 * rewards and gifts; its friends are the players among the Facebook ids the screen sends. No
 * Facebook here says whose an access token is, so a Facebook login or bind gives the player the
 * Facebook id derived from its token (answered as FB_ACCOUNT).
 *
 * <p>Alone, from the project's root: {@code mvn -B -q compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java
 * -Dexec.mainClass=com.valtelin.sdk.standin.GameServerStandIn} (reads both settings from res/values); its options
 * ({@link #main}) set what the server's operator configures, as the setters do.
 */
public final class GameServerStandIn {

    private final HttpServer server;
    private final String baseUrl;
    private final String secretKey;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger orderSeq = new AtomicInteger();
    /** identity ("guest:<loginId>", "email:<email>" ...) to account */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByUid = new ConcurrentHashMap<>();
    /** autoLoginId of a device to the identity it last logged in with */
    private final Map<String, String> autoLogins = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> mailedCodes = new ConcurrentHashMap<>();
    /** phone number ("+" area code, number) to the code last texted to it */
    private final Map<String, String> textedCodes = new ConcurrentHashMap<>();
    /** "uid/serverId" to the latency reports (each a ping result's JSON) uploaded for it, oldest first */
    private final Map<String, List<String>> latencyReports = new ConcurrentHashMap<>();
    /** orderId to the submitted order's fields */
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Map<String, Boolean> paidOrders = new ConcurrentHashMap<>();
    /** login QR code token to its state: "2" scanned, then the player's "3" confirm or "4" reject */
    private final Map<String, String> qrCodes = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

    private static final class Account {
        final String uid;
        final String account;
        final long registerTime = System.currentTimeMillis() / 1000;
        final Map<String, String> binds = new ConcurrentHashMap<>();
        boolean played;
        /** the LOGIN_TOKEN of its last login, which its web login (login/dirLogin) presents */
        volatile String loginToken;
        /** its Facebook id, from the Facebook login or bind this server served */
        volatile String facebookId;

        Account(String uid, String account) {
            this.uid = uid;
            this.account = account;
        }
    }

    private GameServerStandIn(String serverUrl, String secretKey) throws IOException {
        URI uri = URI.create(serverUrl);
        this.baseUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 at the URL's port and starts answering. */
    public static GameServerStandIn start(String serverUrl, String secretKey) throws IOException {
        GameServerStandIn standIn = new GameServerStandIn(serverUrl, secretKey);
        standIn.server.start();
        return standIn;
    }

    /** Starts it as the app's res set it up (run from the project's root): g1_sdk_server_url and SECRETKEY. */
    public static GameServerStandIn startFromRes() throws IOException {
        return start(resString("g1_sdk_server_url"), resString("SECRETKEY"));
    }

    public void stop() {
        server.stop(0);
    }

    /** The store has charged the player for this order: its delivery now answers paid. */
    public void setPaid(String orderId) {
        paidOrders.put(orderId, true);
    }

    private volatile String userMode = "0";
    private volatile String thirdLoginList = "EMAIL_TYPE,GOOGLE_TYPE,FACEBOOK_TYPE";
    /** title and text of the announcement, or null: none */
    private volatile String[] announcement;
    /** eventName, eventValue and title of the score popup, or null: none */
    private volatile String[] scorePopup;
    /** eventName, eventValue and message of the review prompt, or null: none */
    private volatile String[] appScore;
    /** the third-party pay page purchases open, or null: the store only */
    private volatile String thirdPartyPay;
    /** versionCode and download url of the game's update, or null: none */
    private volatile String[] update;

    /** The cloud setting userMode: "0" (the default) the game's own login flow, "1" the SDK's login screen. */
    public void setUserMode(String mode) {
        userMode = mode;
    }

    /** The cloud setting thirdLoginList, the login screen's buttons (default EMAIL_TYPE,GOOGLE_TYPE,FACEBOOK_TYPE; PHONE_TYPE adds the phone's). */
    public void setThirdLoginList(String types) {
        thirdLoginList = types;
    }

    /** The announcement the notice shows (sdkDialog/getInfo), one OK button closing it; a null title: none (the default). */
    public void setAnnouncement(String title, String text) {
        announcement = title != null ? new String[] {title, text} : null;
    }

    /**
     * A score popup (the SDK's star rating dialog, titled title) for the role that enters a server, shown when the
     * game then reports the event eventName with eventValue; a null eventName: none (the default).
     */
    public void setScorePopup(String eventName, String eventValue, String title) {
        scorePopup = eventName != null ? new String[] {eventName, eventValue, title} : null;
    }

    /**
     * A review prompt (the SDK's review dialog, asking message) for the role that enters a server, shown when the game
     * then reports the event eventName with eventValue; a null eventName: none (the default).
     */
    public void setAppScore(String eventName, String eventValue, String message) {
        appScore = eventName != null ? new String[] {eventName, eventValue, message} : null;
    }

    /** The third-party pay config (isMobileOpen2): each purchase then opens this page (a URL) for its order; null: the store only (the default). */
    public void setThirdPartyPay(String url) {
        thirdPartyPay = url;
    }

    /** A game update (versionCode, its download url) the update check (startup_login_cv) offers; a null versionCode: none (the default). */
    public void setUpdate(String versionCode, String url) {
        update = versionCode != null ? new String[] {versionCode, url} : null;
    }

    /** The code the last send-code request mailed to this address (what the player reads), or null. */
    public String mailedCode(String email) {
        return mailedCodes.get(email);
    }

    /** The code the last send-code request texted to this phone number (area code and number as the client sends them), or null. */
    public String textedCode(String areaCode, String phone) {
        return textedCodes.get(phoneNumber(areaCode, phone));
    }

    /** The latency reports (each a ping result's JSON) uploaded for this user and server, oldest first. */
    public List<String> latencyReports(String uid, String serverId) {
        List<String> list = latencyReports.get(uid + "/" + serverId);
        return list != null ? new ArrayList<>(list) : Collections.<String>emptyList();
    }

    /** The fields of each request received on this path, oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list != null ? new ArrayList<>(list) : Collections.<Map<String, String>>emptyList();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> fields = new TreeMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), fields);
        }
        decryptParams(fields);
        received.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(fields);
        if (path.endsWith(".html")) {
            // the pages its links name (popups, buttons, the SDK's web pages): a plain page of what was asked
            reply(exchange, 200, "text/html", "<!doctype html><title>" + path + "</title><p>" + path + " " + fields);
            return;
        }
        if ("login/dirLogin".equals(path)) {
            dirLogin(exchange, fields);
            return;
        }
        JsonObject answer;
        try {
            answer = answer(path, fields);
        } catch (RuntimeException e) {
            answer = fail("server error: " + e);
        }
        reply(exchange, answer != null ? 200 : 404, "application/json", (answer != null ? answer : fail("unknown path " + path)).toString());
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> f) {
        if (path.endsWith("/sdk_bind") || path.endsWith("/sdk_unbind")) {
            return bind(path.substring(0, path.indexOf('/')), path.endsWith("/sdk_bind"), f);
        }
        if (path.startsWith("social/")) return social(path.substring("social/".length()), f);
        switch (path) {
            case "sdk/startup":
                return cloudSettings();
            case "startup_login_cv":
                return update();
            case "install_info":
            case "hardware/report":
            case "offline/upload":
            case "webview_op/pull":
            case "gameButton/clickCallback":
            case "sdkDialog/showCallback":
                return ok(new JsonObject());
            case "sdkDialog/getInfo":
                return announcement();
            case "sdkInit":
                return ok(tca(new JsonArray()));
            case "sdkInit/enterServerV2":
                return enterServer(f);
            case "sdkInit/checkTcaV2":
                return checkTriggers(f);
            case "direct_login":
                return login("guest:" + f.get("loginId"), null, f);
            case "auto_login_v2/sdk_login": {
                String identity = autoLogins.get(nonNull(f.get("autoLoginId")));
                return identity != null ? login(identity, null, f) : fail("no login to resume on this device");
            }
            case "email_login/send_ebl":
                return mailCode(f.get("email"));
            case "email_login/sdk_login": {
                String code = mailedCodes.get(nonNull(f.get("email")));
                if (code == null || !code.equals(f.get("code"))) {
                    return fail("wrong verification code");
                }
                mailedCodes.remove(f.get("email"));
                return login("email:" + f.get("email"), f.get("email"), f);
            }
            case "phone_login/send_ebl":
                return textCode(f.get("phoneCode"), f.get("phone"));
            case "phone_login/sdk_login": {
                String number = phoneNumber(f.get("phoneCode"), f.get("phone"));
                String code = textedCodes.get(number);
                if (code == null || !code.equals(f.get("code"))) {
                    return fail("wrong verification code");
                }
                textedCodes.remove(number);
                return login("phone:" + number, number, f);
            }
            case "sdk/phone_login/check":
                return phoneLoginCheck(f);
            case "register/sdk_register":
                if (isEmpty(f.get("loginName")) || passwords.putIfAbsent(f.get("loginName"), nonNull(f.get("loginPwd"))) != null) {
                    return fail("account name taken");
                }
                return login("account:" + f.get("loginName"), f.get("loginName"), f);
            case "login/sdk_login":
                if (isEmpty(f.get("loginName")) || !nonNull(f.get("loginPwd")).equals(passwords.get(f.get("loginName")))) {
                    return fail("wrong account or password");
                }
                return login("account:" + f.get("loginName"), f.get("loginName"), f);
            case "sdk/netLatency/upload":
                return latencyReport(f.get("data"));
            case "add_server":
            case "create_character":
                return accountOf(f.get("uid")) != null ? ok(null) : fail("unknown uid " + f.get("uid"));
            case "gameButton/buttonList":
                return buttonList(f);
            case "common/time": {
                JsonObject data = new JsonObject();
                data.addProperty("timestamp", System.currentTimeMillis() / 1000);
                return ok(data);
            }
            case "river_sdk/execute": {
                JsonObject data = new JsonObject();
                data.addProperty("action", f.get("action"));
                data.add("params", JsonParser.parseString(f.containsKey("params") ? f.get("params") : "{}"));
                return ok(data);
            }
            case "isMobileOpen2": { // the pay config: none (no data: the store only) unless a third-party pay page is set
                String page = thirdPartyPay;
                JsonObject data = new JsonObject();
                data.addProperty("thirdUrl", page);
                data.addProperty("isDirectThird", "1");
                return ok(page != null ? data : null);
            }
            case "qr_code_login/qr_code_confirm": // a phone scanned a login QR code
                if (isEmpty(f.get("token"))) {
                    return fail("no QR code token");
                }
                qrCodes.put(f.get("token"), "2");
                return ok(new JsonObject());
            case "qr_code_login/qr_code_mark": // the player's answer for a scanned code
                if (!qrCodes.containsKey(nonNull(f.get("token")))) {
                    return fail("QR code not scanned");
                }
                qrCodes.put(f.get("token"), nonNull(f.get("status")));
                return ok(new JsonObject());
            case "google_play/submit":
                return submitOrder(f);
            case "google_play/callback":
                return deliver(f);
            default:
                if (path.endsWith("/sdk_login")) {
                    // a platform's login: the identity the platform's SDK gave the client
                    String id = path.startsWith("facebook/") ? facebookId(f.get("accessToken"))
                        : firstNotEmpty(f, "userId", "pgsId", "businessToken", "accessToken", "idToken", "code");
                    return id != null ? login(path.substring(0, path.indexOf('/')) + ":" + id, null, f) : fail("no platform token");
                }
                return null;
        }
    }

    // ---------------- init ----------------

    /** The cloud settings, signed as CloudSettingsManager checks them: md5 of the sorted k=v pairs joined by "&", then "&" + SECRETKEY. */
    private JsonObject cloudSettings() {
        Map<String, String> settings = new TreeMap<>();
        settings.put("userMode", userMode);
        settings.put("thirdLoginList", thirdLoginList);
        settings.put("thirdShareList", "facebook,messenger,twitter,kakao,line,vk,naver,system"); // SocialType's names: the platforms the share routes serve
        settings.put("brandSLD", "");
        settings.put("brandTLD", "");
        settings.put("sdkSecurityLevel", "");
        settings.put("openSDKUpdate", "1"); // init runs the update check (startup_login_cv): the configured update or none
        settings.put("showSDKLogo", "0");
        settings.put("fbLoginType", "1");
        StringBuilder signed = new StringBuilder();
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> e : settings.entrySet()) {
            signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            data.addProperty(e.getKey(), e.getValue());
        }
        data.addProperty("_sign", md5(signed + "&" + secretKey));
        return ok(data);
    }

    private static JsonObject tca(JsonArray triggers) {
        JsonObject tca = new JsonObject();
        tca.add("taList", triggers);
        JsonObject data = new JsonObject();
        data.add("tca", tca);
        return data;
    }

    /** The enter-server stage: a popup for the role that entered, shown on "finish_add_server" (TCA mode: its config rides in "tca"). */
    private JsonObject enterServer(Map<String, String> f) {
        String serverId = nonNull(f.get("serverId"));
        String roleId = nonNull(f.get("roleId"));
        int actionId = 1000 + Math.abs((serverId + "/" + roleId).hashCode() % 9000);
        String link = baseUrl + "/popup/enter_server.html?serverId=" + encode(serverId) + "&roleId=" + encode(roleId)
            + "&roleName=" + encode(nonNull(f.get("roleName")));
        JsonObject trigger = new JsonObject();
        trigger.addProperty("tcaActionId", actionId);
        trigger.addProperty("stage", 2);
        trigger.addProperty("eventType", "custom_sdk_func");
        trigger.addProperty("eventName", "finish_add_server");
        trigger.addProperty("eventValue", "");
        trigger.addProperty("tcaAction", "sdkPopup");
        JsonArray triggers = new JsonArray();
        triggers.add(trigger);
        JsonObject ad = new JsonObject();
        long now = System.currentTimeMillis();
        ad.addProperty("popupId", actionId);
        ad.addProperty("tcaActionId", String.valueOf(actionId));
        ad.addProperty("eventName", "finish_add_server");
        ad.addProperty("eventValue", "");
        ad.addProperty("forwardLink", link);
        ad.addProperty("adStartTime", now - 3600000L);
        ad.addProperty("adEndTime", now + 86400000L);
        ad.addProperty("timeout", 5000);
        ad.addProperty("popupType", "web");
        JsonArray ads = new JsonArray();
        ads.add(ad);
        JsonObject popup = new JsonObject();
        popup.addProperty("popupLink", link);
        popup.addProperty("popupType", "web");
        popup.addProperty("maxTimesInDay", 3);
        popup.add("adList", ads);
        JsonObject data = tca(triggers);
        data.getAsJsonObject("tca").add("sdkPopup", popup);
        String[] score = scorePopup;
        if (score != null) {
            triggers.add(scorePopupTrigger(10000 + actionId, score, "popupScore"));
            data.getAsJsonObject("tca").add("popupScore", scorePopupConfig(10000 + actionId, score, serverId, roleId));
        }
        String[] review = appScore;
        if (review != null) {
            triggers.add(scorePopupTrigger(20000 + actionId, review, "appScore"));
            data.getAsJsonObject("tca").add("appScore", appScoreConfig(review, serverId, roleId));
        }
        return ok(data);
    }

    /** The score popup's or review prompt's trigger: the game's event with its value, run at once (no check with the server). */
    private static JsonObject scorePopupTrigger(int actionId, String[] score, String tcaAction) {
        JsonObject trigger = new JsonObject();
        trigger.addProperty("tcaActionId", actionId);
        trigger.addProperty("stage", 2);
        trigger.addProperty("eventType", "");
        trigger.addProperty("eventName", score[0]);
        trigger.addProperty("eventValue", nonNull(score[1]));
        trigger.addProperty("isSetEventValue", score[1] != null);
        trigger.addProperty("tcaAction", tcaAction);
        return trigger;
    }

    /** The review config (TCA's appScore): the review dialog asks message; its store button opens the store, the other the role's feedback page. */
    private JsonObject appScoreConfig(String[] review, String serverId, String roleId) {
        JsonObject texts = new JsonObject();
        String[][] showInfo = {{"how_to_evaluate", review[2]}, {"encourage", "Rate us"}, {"need_bad", "Give feedback"},
            {"not_yet", "Not now"}, {"thanks", "Thank you!"}, {"suggest_grow", "Tell us what to improve"},
            {"input_suggest", "Your suggestion"}, {"smbmit", "Submit"}};
        for (String[] text : showInfo) {
            texts.addProperty(text[0], text[1]);
        }
        JsonObject content = new JsonObject();
        content.addProperty("eventName", review[0]);
        content.addProperty("eventValue", nonNull(review[1]));
        content.addProperty("badType", "2");
        content.addProperty("badUrl", baseUrl + "/score/feedback.html?serverId=" + encode(serverId) + "&roleId=" + encode(roleId));
        content.add("showInfo", texts);
        JsonObject config = new JsonObject();
        config.addProperty("result", 1);
        config.add("data", content);
        return config;
    }

    /** The score popup: the SDK's star dialog; 4 stars or more go on to the store, fewer to the role's feedback page. */
    private JsonArray scorePopupConfig(int actionId, String[] score, String serverId, String roleId) {
        JsonObject texts = new JsonObject();
        String[][] showInfo = {{"rate_game", score[2]}, {"tap_to_rate", "Tap a star to rate"},
            {"thanks_positive", "Thank you!"}, {"leave_review", "Would you leave a review in the store?"}, {"go_now", "Go"},
            {"thanks_feedback", "Thank you for your feedback"}, {"leave_opinion", "Tell us what to improve"},
            {"suggestion", "Suggest"}, {"maybe_later", "Maybe later"}};
        for (String[] text : showInfo) {
            texts.addProperty(text[0], text[1]);
        }
        JsonObject ui = new JsonObject();
        String[][] uiConfig = {{"popupBgType", "color"}, {"popupBgColor", "#ffffff"}, {"popupTitleColor", "#000000"},
            {"popupTitleFont", "28"}, {"popupContentColor", "#333333"}, {"popupContentFont", "24"},
            {"popupDefaultBtnBgType", "color"}, {"popupDefaultBtnBgColor", "#cccccc"}, {"popupDefaultBtnColor", "#000000"},
            {"popupDefaultBtnFont", "24"}, {"popupPrimaryBtnBgType", "color"}, {"popupPrimaryBtnBgColor", "#ff6600"},
            {"popupPrimaryBtnColor", "#ffffff"}, {"popupPrimaryBtnFont", "24"}};
        for (String[] value : uiConfig) {
            ui.addProperty(value[0], value[1]);
        }
        JsonObject item = new JsonObject();
        item.addProperty("popupType", "1");
        item.addProperty("tcaActionId", String.valueOf(actionId));
        item.addProperty("eventName", score[0]);
        item.addProperty("eventValue", nonNull(score[1]));
        item.addProperty("isSetEventValue", score[1] != null);
        item.addProperty("goodScore", "4");
        item.addProperty("goodType", "1");
        item.addProperty("goodInApp", "2");
        item.addProperty("badType", "2");
        item.addProperty("badUrl", baseUrl + "/score/feedback.html?serverId=" + encode(serverId) + "&roleId=" + encode(roleId));
        item.add("showInfo", texts);
        item.add("uiConfig", ui);
        JsonArray items = new JsonArray();
        items.add(item);
        return items;
    }

    /** The update check's answer: its flag, version and url in the base64-of-hex form the client decodes; flag "0" without an update. */
    private JsonObject update() {
        String[] offered = update;
        JsonObject data = new JsonObject();
        data.addProperty("token_u", base64Hex(offered != null ? "1" : "0"));
        if (offered != null) {
            data.addProperty("token_v", base64Hex(offered[0]));
            data.addProperty("token_d", base64Hex(offered[1]));
        }
        return ok(data);
    }

    private static String base64Hex(String s) {
        return Base64.getEncoder().encodeToString(HexFormat.of().formatHex(s.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }

    /** The configured announcement, for every player: a dialog with its title and text and an OK that closes it. */
    private JsonObject announcement() {
        String[] notice = announcement;
        if (notice == null) {
            return ok(new JsonObject());
        }
        JsonObject title = new JsonObject();
        title.addProperty("text", notice[0]);
        JsonObject content = new JsonObject();
        content.addProperty("text", notice[1]);
        JsonObject button = new JsonObject();
        button.addProperty("text", "OK");
        button.addProperty("action", "close");
        JsonObject dialog = new JsonObject();
        dialog.add("titleParams", title);
        dialog.add("contentParams", content);
        dialog.add("confirmBtnParams", button);
        JsonObject data = new JsonObject();
        data.add("dialogParams", dialog);
        data.addProperty("showDelay", 0);
        return ok(data);
    }

    /** Every trigger asked about fires and stays for the next time. */
    private JsonObject checkTriggers(Map<String, String> f) {
        JsonObject data = new JsonObject();
        for (String id : nonNull(f.get("tcaActionIdList")).split(",")) {
            if (!id.isEmpty()) {
                JsonObject fired = new JsonObject();
                fired.addProperty("isTrigger", "true");
                fired.addProperty("isContinue", "true");
                data.add(id, fired);
            }
        }
        return ok(data);
    }

    // ---------------- accounts ----------------

    private Account accountOf(String uid) {
        return uid != null ? accountsByUid.get(uid) : null;
    }

    /** Logs the identity in, registering it on first sight; the UID is derived from the identity, so it stays the same. */
    private JsonObject login(String identity, String accountName, Map<String, String> f) {
        Account account = accounts.computeIfAbsent(identity, id -> {
            String uid = String.valueOf(10000000 + (Integer.parseInt(md5(id).substring(0, 7), 16) % 90000000));
            return new Account(uid, accountName != null ? accountName : "player" + uid);
        });
        accountsByUid.put(account.uid, account);
        if (!isEmpty(f.get("autoLoginId"))) {
            autoLogins.put(f.get("autoLoginId"), identity);
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject data = new JsonObject();
        data.addProperty("UID", account.uid);
        data.addProperty("ID", account.uid);
        data.addProperty("LOGIN_ACCOUNT", account.account);
        // a guest account is bound to nothing (USER_TYPE 1) until a platform or address is bound to it
        boolean guest = identity.startsWith("guest:");
        data.addProperty("USER_TYPE", guest && account.binds.isEmpty() ? "1" : "0");
        data.addProperty("IS_BINDING", "0");
        data.addProperty("BINDING_USER", "");
        data.addProperty("DISPLAY_NAME", account.account);
        data.addProperty("GAME_TOKEN", md5(account.uid + now + secretKey));
        account.loginToken = md5(identity + now + secretKey);
        data.addProperty("LOGIN_TOKEN", account.loginToken);
        data.addProperty("TIMESTAMP", String.valueOf(now));
        data.addProperty("SID", md5(identity + now).substring(0, 16));
        data.addProperty("PID", nonNull(f.get("gameId")));
        data.addProperty("FIRST_PLAY", account.played ? "0" : "1");
        data.addProperty("NEED_COMPLETE", "0");
        data.addProperty("REMARK", "");
        data.addProperty("IS_UPGRADE", "0");
        data.addProperty("UPGRADE_NAME", "");
        data.addProperty("AREA", nonNull(f.get("country")));
        data.addProperty("REGISTER_TIME", String.valueOf(account.registerTime));
        data.addProperty("AGREEMENT_URLS", "");
        if (identity.startsWith("email:")) {
            data.addProperty("IS_BIND_EMAIL", "1");
        } else if (identity.startsWith("phone:")) {
            data.addProperty("IS_BIND_PHONE", "1");
        }
        for (Map.Entry<String, String> bind : account.binds.entrySet()) {
            data.addProperty("IS_BIND_" + bind.getKey(), "1");
            data.addProperty(bind.getKey() + "_NAME", bind.getValue());
        }
        if (identity.startsWith("facebook:")) {
            account.facebookId = identity.substring("facebook:".length());
        }
        if (account.facebookId != null) {
            data.addProperty("FB_ACCOUNT", account.facebookId);
        }
        account.played = true;
        return ok(data);
    }

    private JsonObject mailCode(String email) {
        if (isEmpty(email) || !email.contains("@")) {
            return fail("invalid email");
        }
        mailedCodes.put(email, String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    private JsonObject textCode(String areaCode, String phone) {
        if (isEmpty(phone) || !phone.matches("\\d{4,15}")) {
            return fail("invalid phone number");
        }
        textedCodes.put(phoneNumber(areaCode, phone), String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    private static String phoneNumber(String areaCode, String phone) {
        return "+" + nonNull(areaCode) + nonNull(phone);
    }

    /** Whether the game may offer phone login: open to every game that names itself. */
    private JsonObject phoneLoginCheck(Map<String, String> f) {
        if (isEmpty(f.get("gameCode"))) {
            return fail("no game");
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_allow_phone_login", true);
        return ok(data);
    }

    /** The web login of a logged-in player: with the token of the uid's last login, on to the page it names (forward). */
    private void dirLogin(HttpExchange exchange, Map<String, String> f) throws IOException {
        Account account = accountOf(f.get("uid"));
        String forward = f.get("forward");
        if (account == null || account.loginToken == null || !account.loginToken.equals(f.get("loginToken"))) {
            reply(exchange, 403, "application/json", fail("not logged in").toString());
        } else if (isEmpty(forward)) {
            reply(exchange, 400, "application/json", fail("no forward page").toString());
        } else {
            exchange.getResponseHeaders().set("Location", forward);
            reply(exchange, 302, "text/html", "<!doctype html><a href=\"" + forward.replace("\"", "&quot;") + "\">" + forward + "</a>");
        }
    }

    /** A network latency report: data is the JSON list of ping results, each kept under its account (uid) and server (sid). */
    private JsonObject latencyReport(String data) {
        JsonElement parsed = JsonParser.parseString(nonNull(data));
        if (!parsed.isJsonArray()) {
            return fail("no latency results");
        }
        for (JsonElement result : parsed.getAsJsonArray()) {
            JsonObject r = result.getAsJsonObject();
            String key = (r.has("account") ? r.get("account").getAsString() : "") + "/" + (r.has("sid") ? r.get("sid").getAsString() : "");
            latencyReports.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(r.toString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", parsed.getAsJsonArray().size());
        return ok(answer);
    }

    /** Binds or unbinds a platform account of the user named by uid. */
    private JsonObject bind(String platform, boolean bind, Map<String, String> f) {
        Account account = accountOf(f.get("uid"));
        if (account == null) {
            return fail("unknown uid " + f.get("uid"));
        }
        String key;
        switch (platform) {
            case "facebook": key = "FB"; break;
            case "google": key = "GP"; break;
            case "twitter": key = "TW"; break;
            case "hw_login": key = "HW"; break;
            default: key = platform.toUpperCase(); break;
        }
        JsonObject data = new JsonObject();
        if (bind) {
            String id = firstNotEmpty(f, "userId", "vkUid", "idToken", "accessToken", "code");
            if (id == null) {
                return fail("no platform token");
            }
            account.binds.put(key, platform + " " + md5(id).substring(0, 6));
            data.addProperty(key + "_NAME", account.binds.get(key));
        } else {
            account.binds.remove(key);
            data.addProperty(key + "_NAME", "");
        }
        if ("FB".equals(key)) {
            account.facebookId = bind ? facebookId(f.get("accessToken")) : null;
            data.addProperty("FB_ACCOUNT", nonNull(account.facebookId));
        }
        data.addProperty("IS_BIND_" + key, bind ? "1" : "0");
        data.addProperty("UID", account.uid);
        return ok(data);
    }

    // ---------------- game ----------------

    /** The role's buttons: a notice link and a popup, each naming the role. */
    private JsonObject buttonList(Map<String, String> f) {
        String query = "?serverId=" + encode(nonNull(f.get("serverId"))) + "&roleId=" + encode(nonNull(f.get("roleId")));
        JsonArray list = new JsonArray();
        String[][] buttons = {{"1", "notice", "link"}, {"2", "event", "popup"}};
        for (String[] b : buttons) {
            JsonObject button = new JsonObject();
            button.addProperty("id", Integer.parseInt(b[0]));
            button.addProperty("gameButtonId", 100 + Integer.parseInt(b[0]));
            button.addProperty("showRedPoint", "popup".equals(b[2]));
            button.addProperty("url", baseUrl + "/button/" + b[1] + ".html" + query);
            button.addProperty("type", b[2]);
            list.add(button);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    // ---------------- purchase ----------------

    private JsonObject submitOrder(Map<String, String> f) {
        if (isEmpty(f.get("productId"))) {
            return fail("no product");
        }
        String orderId = "SO" + System.currentTimeMillis() + String.format("%04d", orderSeq.incrementAndGet());
        orders.put(orderId, f);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        return ok(data);
    }

    /** The delivery of an order: paid only when the caller said so; otherwise the order stays open. */
    private JsonObject deliver(Map<String, String> f) {
        String orderId = nonNull(f.get("orderId"));
        if (!Boolean.TRUE.equals(paidOrders.get(orderId))) {
            return fail("order " + orderId + " is not paid");
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        Map<String, String> order = orders.get(orderId);
        data.addProperty("productId", order != null ? order.get("productId") : nonNull(f.get("productId")));
        return ok(data);
    }

    // ---------------- Facebook social center ----------------

    /** The invite milestones of the reward center: friends invited to reach each. */
    private static final int[] INVITE_TARGETS = {1, 3, 5};

    /** Per player (uid): what the social center recorded for them. */
    private static final class SocialState {
        final Set<String> shared = ConcurrentHashMap.newKeySet();
        final Set<String> invited = ConcurrentHashMap.newKeySet();
        /** claimed rewards, in order: "share:FACEBOOK", "invite:3" ... */
        final List<String> claimed = new CopyOnWriteArrayList<>();
        /** uids of the friends whose gift waits for this player */
        final Set<String> giftsFrom = ConcurrentHashMap.newKeySet();
        final Set<String> giftsTo = ConcurrentHashMap.newKeySet();
        boolean liked;
    }

    private final Map<String, SocialState> social = new ConcurrentHashMap<>();

    /** The social center's requests (social2/SocialWebRequest), for the player its loginAccount names. */
    private JsonObject social(String request, Map<String, String> f) {
        Account player = null;
        for (Account a : accountsByUid.values()) {
            if (a.account.equals(f.get("loginAccount"))) player = a;
        }
        if (player == null) {
            return fail("unknown player " + f.get("loginAccount"));
        }
        SocialState me = social.computeIfAbsent(player.uid, k -> new SocialState());
        JsonObject data = new JsonObject();
        switch (request) {
            case "basic":
                data.addProperty("FANS_PAGE", baseUrl + "/social/fans.html");
                data.addProperty("INVITE_TITLE", "Play with me");
                data.addProperty("INVITE_MESSAGE", player.account + " invites you to the game");
                data.addProperty("NOTICE_TITLE", "Rewards");
                data.addProperty("NOTICE_MESSAGE", "Invite friends and share to earn rewards.");
                data.addProperty("ACCEPT_TOTAL", me.invited.size());
                data.addProperty("FACEBOOK_SHARE_STATUS", shareStatus(me, "FACEBOOK"));
                data.addProperty("LINE_SHARE_STATUS", shareStatus(me, "LINE"));
                return ok(data);
            case "share_content":
                for (String channel : new String[] {"FACEBOOK", "LINE"}) {
                    JsonObject link = new JsonObject();
                    link.addProperty("TITLE", "Join " + player.account);
                    link.addProperty("LINK", baseUrl + "/social/share.html?channel=" + channel + "&serverId="
                        + encode(nonNull(f.get("serverId"))) + "&roleId=" + encode(nonNull(f.get("roleId"))));
                    link.addProperty("THUMB", baseUrl + "/social/thumb.png");
                    link.addProperty("DESCRIPTION", nonNull(f.get("roleName")) + " plays here");
                    data.add(channel, link);
                }
                return ok(data);
            case "reward_list": {
                JsonArray list = new JsonArray();
                for (int target : INVITE_TARGETS) {
                    JsonObject item = new JsonObject();
                    int state = me.claimed.contains("invite:" + target) ? 2 : me.invited.size() >= target ? 1 : 0;
                    item.addProperty("ID", target);
                    item.addProperty("NAME", "Invite " + target + " friends");
                    item.addProperty("TARGET", target);
                    item.addProperty("REWARD_STATE", state);
                    item.addProperty("REWARD_STATE_DISPLAY", state == 2 ? "claimed" : state == 1 ? "claim" : "locked");
                    list.add(item);
                }
                data.add("reward_list", list);
                return ok(data);
            }
            case "reward_record": {
                JsonArray list = new JsonArray();
                for (String claim : me.claimed) {
                    JsonObject item = new JsonObject();
                    item.addProperty("DATE", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
                    item.addProperty("NAME", claim.startsWith("share:") ? claim.substring(6) + " share" : "Invite " + claim.substring(7) + " friends");
                    item.addProperty("REWARD_TYPE", claim.startsWith("share:") ? 1 : 2);
                    item.addProperty("REWARD_TYPE_DISPLAY", claim.startsWith("share:") ? "share" : "invite");
                    item.addProperty("STATE_DISPLAY", "claimed");
                    list.add(item);
                }
                data.add("record_list", list);
                return ok(data);
            }
            case "reward": { // a share reward (no rewardId) or an invite milestone, each claimed once
                String type = nonNull(f.get("rewardType"));
                String claim = isEmpty(f.get("rewardId")) ? "share:" + type : "invite:" + f.get("rewardId");
                boolean earned = claim.startsWith("share:") ? me.shared.contains(type)
                    : me.invited.size() >= Integer.parseInt(f.get("rewardId"));
                if (!earned) {
                    return fail("reward " + claim + " not earned");
                }
                if (me.claimed.contains(claim)) {
                    return fail("reward " + claim + " already claimed");
                }
                me.claimed.add(claim);
                data.addProperty("rewardType", type);
                return ok(data);
            }
            case "share":
                me.shared.add(nonNull(f.get("shareType")));
                data.addProperty("shareType", nonNull(f.get("shareType")));
                return ok(data);
            case "invite":
                for (String id : nonNull(f.get("invitees")).split(",")) {
                    if (!id.isEmpty()) me.invited.add(id);
                }
                return ok(data);
            case "like":
                me.liked = true;
                data.addProperty("liked", 1);
                return ok(data);
            case "initstatus":
                data.addProperty("can_receive", me.giftsFrom.isEmpty() ? 0 : 1);
                data.addProperty("exist_function", 1);
                return ok(data);
            case "getfriendlist": { // the players among the Facebook friends sent, by Facebook id
                JsonArray friends = new JsonArray();
                int canReceive = 0;
                int canSend = 0;
                for (String fbId : nonNull(f.get("friendList")).split(",")) {
                    Account other = playerOfFacebookId(fbId);
                    if (other != null && other != player) {
                        boolean receive = me.giftsFrom.contains(other.uid);
                        boolean send = !me.giftsTo.contains(other.uid);
                        canReceive += receive ? 1 : 0;
                        canSend += send ? 1 : 0;
                        JsonObject friend = new JsonObject();
                        friend.addProperty("SENDER", fbId);
                        // PresentView's states: 1 a gift to receive, 3 one to send, 2 both
                        friend.addProperty("COLOR", receive ? (send ? 2 : 1) : send ? 3 : 0);
                        friends.add(friend);
                    }
                }
                data.addProperty("can_receive", canReceive);
                data.addProperty("can_send", canSend);
                data.add("data", friends);
                return ok(data);
            }
            case "sendgift":
                for (String fbId : nonNull(f.get("list")).split(",")) {
                    Account other = playerOfFacebookId(fbId);
                    if (other == null || other == player || !me.giftsTo.add(other.uid)) {
                        return fail("can't send a gift to " + fbId);
                    }
                    social.computeIfAbsent(other.uid, k -> new SocialState()).giftsFrom.add(player.uid);
                }
                data.addProperty("sent", nonNull(f.get("list")));
                return ok(data);
            case "receivegift":
                for (String fbId : nonNull(f.get("list")).split(",")) {
                    Account other = playerOfFacebookId(fbId);
                    if (other == null || !me.giftsFrom.remove(other.uid)) {
                        return fail("no gift from " + fbId);
                    }
                }
                return ok(data);
            default:
                return null;
        }
    }

    /** The player whose Facebook id (from the Facebook login or bind this server served) is fbId, or null. */
    private Account playerOfFacebookId(String fbId) {
        for (Account a : accountsByUid.values()) {
            if (fbId.equals(a.facebookId)) return a;
        }
        return null;
    }

    /** The Facebook id of an access token's user: no Facebook here to ask, so one derived from the token. */
    private static String facebookId(String accessToken) {
        return isEmpty(accessToken) ? null : String.valueOf(Long.parseLong(md5(accessToken).substring(0, 12), 16));
    }

    private static int shareStatus(SocialState state, String channel) {
        return state.claimed.contains("share:" + channel) ? 2 : state.shared.contains(channel) ? 1 : 0;
    }

    // ---------------- helpers ----------------

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.addProperty("msg", "success");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    /**
     * A failure as the client's failure readers take it: result 0, the message, and data with the
     * popup fields (no popup), which the login flows hand on as the message (BaseLoginManager's
     * WrappedFailureCallback) and the code dialog and login error dialog read back.
     */
    private static JsonObject fail(String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("NEED_POPUP", "0");
        data.addProperty("POPUP_BTN_URL", "");
        data.addProperty("POPUP_BTN_TEXT", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A v2.0 encrypted body: "params" is Base64 of AES/CBC over the JSON fields, key and IV the first 16 characters of SECRETKEY. */
    private void decryptParams(Map<String, String> fields) {
        if (!"2.0".equals(fields.get("apiSecretVersion")) || isEmpty(fields.get("params")) || secretKey.length() < 16) {
            return;
        }
        try {
            byte[] key = secretKey.substring(0, 16).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            String json = new String(cipher.doFinal(Base64.getDecoder().decode(fields.get("params"))), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } catch (Exception e) {
            fields.put("decryptError", e.toString());
        }
    }

    private static String firstNotEmpty(Map<String, String> f, String... keys) {
        for (String key : keys) {
            if (!isEmpty(f.get(key))) {
                return f.get(key);
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A string resource of the app's res/values files. */
    private static String resString(String name) throws IOException {
        Pattern p = Pattern.compile("<string name=\"" + Pattern.quote(name) + "\"[^>]*>([^<]*)</string>");
        File[] files = new File("res/values").listFiles((dir, n) -> n.endsWith(".xml"));
        for (File file : files != null ? files : new File[0]) {
            Matcher m = p.matcher(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (m.find()) {
                return m.group(1).trim();
            }
        }
        throw new IOException("no string " + name + " in res/values (run from the project's root)");
    }

    /**
     * Options, each name=value, set what the game's server operator configures: userMode=1, thirdLoginList=EMAIL_TYPE,PHONE_TYPE,
     * announcement=title|text, scorePopup=eventName|eventValue|title, appScore=eventName|eventValue|message,
     * thirdPartyPay=url, update=versionCode|url (see the setters).
     */
    public static void main(String[] args) throws Exception {
        GameServerStandIn standIn = startFromRes();
        for (String arg : args) {
            String value = arg.substring(arg.indexOf('=') + 1);
            String[] parts = value.split("\\|", -1);
            if (arg.startsWith("userMode=")) {
                standIn.setUserMode(value);
            } else if (arg.startsWith("thirdLoginList=")) {
                standIn.setThirdLoginList(value);
            } else if (arg.startsWith("announcement=") && parts.length == 2) {
                standIn.setAnnouncement(parts[0], parts[1]);
            } else if (arg.startsWith("scorePopup=") && parts.length == 3) {
                standIn.setScorePopup(parts[0], parts[1], parts[2]);
            } else if (arg.startsWith("appScore=") && parts.length == 3) {
                standIn.setAppScore(parts[0], parts[1], parts[2]);
            } else if (arg.startsWith("thirdPartyPay=")) {
                standIn.setThirdPartyPay(value);
            } else if (arg.startsWith("update=") && parts.length == 2) {
                standIn.setUpdate(parts[0], parts[1]);
            } else {
                standIn.stop();
                throw new IllegalArgumentException("unknown option " + arg + " (userMode=, thirdLoginList=, announcement=title|text,"
                    + " scorePopup=eventName|eventValue|title, appScore=eventName|eventValue|message, thirdPartyPay=url, update=versionCode|url)");
            }
        }
        System.out.println("game server stand-in listening on " + resString("g1_sdk_server_url") + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
