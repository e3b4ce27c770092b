/*
 * Holds process-wide platform settings as mutable config objects kept in two static maps keyed by
 * Platform: one of AppIdPlatformConfig entries and one of ApiKeyPlatformConfig entries. A static
 * block creates one object per supported platform when the class loads. The static configure,
 * enable and set methods then fetch that object, cast it and write its public fields directly.
 * Callers read the state back through the PlatformConfig getters. An app-id entry reports
 * configured only after a method sets its flag, while an api-key entry reports configured whenever
 * its apiKey is non-empty.
 */
package com.valtelin.sdk.component.core.model;

import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台配置
 */
public class PlatformInfo {

    /**
     * Each constant carries the external publish-platform string used for reverse lookup, and NULL
     * is the fallback for unknown input.
     */
    public enum Platform {
        FACEBOOK("facebook"), TWITTER("twitter"), LINE("line"), KAKAO("kakao"), NAVER("naver"),
        GOOGLEPLAY("googlePlay"), ONESTORE("oneStore"), THIRD_PARTY("thirdParty"), HUAWEI("huawei"), DMM("dmm"), VK("vk"),
        AMAZON("amazon"), SAMSUNG("samsung"), GOOGLE_PLAY_GAME("googlePlayGame"), APTOIDE("aptoide"),GOOGLE_CREDENTIAL("googleCredential"), RUSTORE("ruStore"),
        SCAN_CODE("scanCode"),NULL("null");

        final String publishPlatform;

        Platform(final String publishPlatform) {
            this.publishPlatform = publishPlatform;
        }

        /**
         * Reverse lookup by exact, case-sensitive string match: "googlePlay" gives GOOGLEPLAY, but
         * "GooglePlay" gives NULL. Input that StringUtils.isEmpty rejects short-circuits to NULL,
         * and the literal "null" also resolves to NULL through the loop.
         */
        public static Platform getPlatByPublishPlatName(String publishPlatform) {
            if (StringUtils.isEmpty(publishPlatform)) {
                return NULL;
            }

            // Linear scan over every constant; the strings are distinct, so at most one constant
            // can match.
            for (Platform platName : Platform.values()) {
                if (platName.publishPlatform.equals(publishPlatform))
                    return platName;
            }
            return NULL;
        }

        public String publishPlatform() {
            return publishPlatform;
        }
    }

    /**
     * The defaults return null or false, so subclasses override only the values they actually
     * store, while getName and isConfigured must always be supplied.
     */
    public static abstract class PlatformConfig {

        public abstract Platform getName();

        public String getAppId(){
            return null;
        };
        public String getApiKey(){
            return null;
        };
        public String getAppKey(){
            return null;
        };
        public String getExt(){
            return null;
        };
        public boolean isDebug(){
            return false;
        };

        public abstract boolean isConfigured();
    }

    /**
     * Readiness here is an explicit flag set by the outer static methods rather than derived from
     * the fields, which the outer class writes directly.
     */
    public static class AppIdPlatformConfig extends PlatformConfig {

        public String appId = null;
        public String appKey = null;
        public String appSecret = null;
        public String ext;
        public Platform platform;
        /**
         * Starts false, so a freshly registered entry reports unconfigured until some outer method
         * sets it.
         */
        public boolean configured;
        public boolean debug = false;

        public AppIdPlatformConfig(Platform platform) {
            this.platform = platform;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getExt() {
            return ext;
        }

        public Platform getName() {
            return platform;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        /**
         * Returns the flag whether or not any id or key is present; after enableKakao, for
         * example, every id field is still null, yet this returns true.
         */
        public boolean isConfigured() {
            return configured;
        }

        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        /**
         * The debug flag is not part of this text.
         */
        @Override
        public String toString() {
            return "APPIDPlatformConfig{" +
                    "appId='" + appId + '\'' +
                    ", appKey='" + appKey + '\'' +
                    ", appSecret='" + appSecret + '\'' +
                    ", ext='" + ext + '\'' +
                    ", isConfigured='" + configured + '\'' +
                    ", platform=" + platform +
                    '}';
        }
    }


    /**
     * Has no configured flag; readiness is derived solely from apiKey.
     */
    public static class ApiKeyPlatformConfig extends PlatformConfig {
        public String appId = null;
        public String clientId = null;
        public String apiKey = null;
        public Platform platform;
        public boolean debug = false;

        public ApiKeyPlatformConfig(Platform platform) {
            this.platform = platform;
        }


        public String getApiKey() {
            return apiKey;
        }

        public String getAppId() {
            return appId;
        }

        public String getClientId() {
            return clientId;
        }


        public Platform getName() {
            return platform;
        }

        /**
         * Any non-empty apiKey counts, e.g. configureOneStore("id", "") still leaves ONESTORE
         * unconfigured.
         */
        public boolean isConfigured() {
            return StringUtils.isNotEmpty(apiKey);
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }


        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        @Override
        public String toString() {
            return "[ApiKeyPlatformConfig apiKey=" + apiKey + " appId=" + appId + " clientId=" + clientId + " platform=" + platform + "]";
        }
    }

    /**
     * A platform may sit in both maps (GOOGLEPLAY, HUAWEI, DMM), each time with a separate object
     * whose state is set independently.
     */
    public static Map<Platform, PlatformConfig> appIdConfigs = new HashMap<>();
    public static Map<Platform, PlatformConfig> apiKeyConfigs = new HashMap<>();

    static {
        // Runs once at class load. Every method below casts the looked-up entry, so a platform
        // must be registered here, in the map of the matching type, before its method is called.
        // Platforms absent from both maps, such as THIRD_PARTY and NULL, have no entry at all.
        appIdConfigs.put(Platform.FACEBOOK, new AppIdPlatformConfig(Platform.FACEBOOK));
        appIdConfigs.put(Platform.TWITTER, new AppIdPlatformConfig(Platform.TWITTER));
        appIdConfigs.put(Platform.LINE, new AppIdPlatformConfig(Platform.LINE));
        appIdConfigs.put(Platform.KAKAO, new AppIdPlatformConfig(Platform.KAKAO));
        appIdConfigs.put(Platform.NAVER, new AppIdPlatformConfig(Platform.NAVER));
        appIdConfigs.put(Platform.GOOGLEPLAY, new AppIdPlatformConfig(Platform.GOOGLEPLAY));
        appIdConfigs.put(Platform.DMM, new AppIdPlatformConfig(Platform.DMM));
        appIdConfigs.put(Platform.HUAWEI, new AppIdPlatformConfig(Platform.HUAWEI));
        appIdConfigs.put(Platform.VK, new AppIdPlatformConfig(Platform.VK));
        appIdConfigs.put(Platform.GOOGLE_PLAY_GAME,new AppIdPlatformConfig(Platform.GOOGLE_PLAY_GAME));
        appIdConfigs.put(Platform.GOOGLE_CREDENTIAL,new AppIdPlatformConfig(Platform.GOOGLE_CREDENTIAL));
        appIdConfigs.put(Platform.SCAN_CODE,new AppIdPlatformConfig(Platform.SCAN_CODE));

        // These entries start unconfigured because apiKey begins as null.
        apiKeyConfigs.put(Platform.GOOGLEPLAY, new ApiKeyPlatformConfig(Platform.GOOGLEPLAY));
        apiKeyConfigs.put(Platform.ONESTORE, new ApiKeyPlatformConfig(Platform.ONESTORE));
        apiKeyConfigs.put(Platform.AMAZON, new ApiKeyPlatformConfig(Platform.AMAZON));
        apiKeyConfigs.put(Platform.HUAWEI, new ApiKeyPlatformConfig(Platform.HUAWEI));
        apiKeyConfigs.put(Platform.DMM, new ApiKeyPlatformConfig(Platform.DMM));
        apiKeyConfigs.put(Platform.SAMSUNG, new ApiKeyPlatformConfig(Platform.SAMSUNG));
        apiKeyConfigs.put(Platform.APTOIDE, new ApiKeyPlatformConfig(Platform.APTOIDE));
        apiKeyConfigs.put(Platform.RUSTORE, new ApiKeyPlatformConfig(Platform.RUSTORE));
    }

    /**
     * The consumer key and secret go into appKey and appSecret, and appId stays null.
     */
    public static void configureTwitter(String consumerKey, String consumerSecret, boolean isDebug) {
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.TWITTER);
        config.appKey = consumerKey;
        config.appSecret = consumerSecret;
        config.debug = isDebug;
        config.configured = true;
    }

    /**
     * ext is derived from the id, e.g. appId "123" gives ext "fb123". String concatenation turns a
     * null appId into "fbnull".
     */
    public static void configureFacebook(String appId) {
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.FACEBOOK);
        config.appId = appId;
        config.ext = "fb" + config.appId;
        config.configured = true;
    }

    /**
     * Only flips the flag; no id is stored.
     */
    public static void enableKakao() {
        ((AppIdPlatformConfig) appIdConfigs.get(Platform.KAKAO)).configured = true;
    }

    public static void enableLine() {
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.LINE);
        config.configured = true;
    }

    /**
     * Sets the id and the flag together, whereas enableLine sets only the flag and leaves appId
     * null.
     */
    public static void setLineChannelId(String channelId){
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.LINE);
        config.appId = channelId;
        config.configured = true;
    }

    public static void enableScanCode() {
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.SCAN_CODE);
        config.configured = true;
    }

    /**
     * The web OAuth id is kept in appId, and the flag is set in the same call.
     */
    public static void setGooglePlayGameWebOauthId(String webOauthId){
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.GOOGLE_PLAY_GAME);
        config.appId = webOauthId;
        config.configured = true;
    }

    /**
     * Touches only the api-key entry; the GOOGLEPLAY app-id entry is made ready separately by
     * configureGooglePlay.
     */
    public static void setGooglePlayApiKey(String apiKey) {
        ApiKeyPlatformConfig config = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.GOOGLEPLAY);
        config.apiKey = apiKey;
    }

    /**
     * Only the app-id flag changes; the pay key lives in the separate api-key entry written by
     * setHuaweiPayKey.
     */
    public static void enableHuawei(String appId) {
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.HUAWEI);
        config.configured = true;
    }

    public static void setHuaweiPayKey(String hwPayKey) {
        ApiKeyPlatformConfig apiKeyConfig = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.HUAWEI);
        apiKeyConfig.apiKey = hwPayKey;
    }

    /**
     * Makes both DMM entries ready at once: the flag for the app-id side, and a fixed non-empty
     * apiKey so the api-key side reports configured.
     */
    public static void configureDmm() {
        ((AppIdPlatformConfig) appIdConfigs.get(Platform.DMM)).configured = true;
        ((ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.DMM)).apiKey = "DMM";
    }

    /**
     * The parameters map onto the generic fields as cafeId to appId, clientId to appKey,
     * clientSecret to appSecret and appName to ext.
     */
    public static void configureNaver(String cafeId, String clientId, String clientSecret, String appName) {
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.NAVER);
        config.appId = cafeId;
        config.appKey = clientId;
        config.appSecret = clientSecret;
        config.ext = appName;
        config.configured = true;
    }

    /**
     * The orientation is stored as a decimal string in ext (1 becomes "1"), so readers must parse
     * it back.
     */
    public static void configureGooglePlay(String clientId, int screenOrientation) {
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.GOOGLEPLAY);
        config.appId = clientId;
        config.ext = String.valueOf(screenOrientation);
        config.configured = true;
    }

    /**
     * Same layout as configureGooglePlay, but applied to the separate GOOGLE_CREDENTIAL entry.
     */
    public static void configureGoogleCredential(String clientId, int screenOrientation) {
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.GOOGLE_CREDENTIAL);
        config.appId = clientId;
        config.ext = String.valueOf(screenOrientation);
        config.configured = true;
    }

    /**
     * Only flips the flag; no id is stored on the entry.
     */
    public static void enableVk(int appId) {
        AppIdPlatformConfig config = (AppIdPlatformConfig) appIdConfigs.get(Platform.VK);
        config.configured = true;
    }

    /**
     * Both values are stored, but readiness depends only on apiKey.
     */
    public static void configureOneStore(String appId, String apiKey) {
        ApiKeyPlatformConfig config = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.ONESTORE);
        config.appId = appId;
        config.apiKey = apiKey;
    }

    /**
     * The fixed non-empty literals are enough to make the entry report configured.
     */
    public static void configureAmazon() {
        ApiKeyPlatformConfig config = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.AMAZON);
        config.appId = "amazonAPPID";
        config.apiKey = "amazonAPIKEY";
    }

    /**
     * A fixed non-empty apiKey marks the entry configured, and debug carries the sandbox choice.
     */
    public static void configureSamsung(boolean isSandBoxMode) {
        ApiKeyPlatformConfig config = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.SAMSUNG);
        config.apiKey = "SAMSUNG";
        config.debug = isSandBoxMode;
    }

    /**
     * Like configureAmazon, the fixed non-empty apiKey makes RUSTORE report configured.
     */
    public static void initRustore() {
        ApiKeyPlatformConfig config = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.RUSTORE);
        config.apiKey = "RUSTORE";
    }

    /**
     * The entry is configured exactly when the given key is non-empty by StringUtils' rule, so an
     * empty key leaves it unconfigured.
     */
    public static void setAptoideApiKey(String apiKey){
        ApiKeyPlatformConfig config = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.APTOIDE);
        config.apiKey = apiKey;
    }

}
