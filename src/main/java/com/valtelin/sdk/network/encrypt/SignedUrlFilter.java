/*
 * Holds the static rules that decide which requests get signed and supplies the signing key. URLs
 * are registered into allow and block sets and parameter names into an ignore set. shouldSign
 * combines these sets with the HTTP method and an isReward parameter. The key is read from the SDK
 * config and cached.
 */
package com.valtelin.sdk.network.encrypt;

import android.text.TextUtils;

import com.valtelin.sdk.callback4.CallbackProcessor;
import com.valtelin.sdk.callback4.CallbackProcessorRegistry;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 签名配置类
 */
public class SignedUrlFilter implements CallbackProcessorRegistry.CallbackKeys {

    public static final String METHOD_POST = "POST";
    /**
     * Copy-on-write sets let rules be added while other threads read them, and duplicates collapse
     * into one entry.
     */
    private static final Set<String> allowedUrls = new CopyOnWriteArraySet<String>();
    private static final Set<String> blockedUrls = new CopyOnWriteArraySet<String>();
    private static String cachedSignKey;


    private static final Set<String> ignoredParamKeys = new CopyOnWriteArraySet<>();


    private static final Map<String, String> callbackPaths = new HashMap<>();

    static {
        callbackPaths.put("/google_play/callback", "PURCHASE_CALLBACK_PROCESSER");
    }


    public static void addIgnoredParamKey(String paramsKey) {
        if (StringUtils.isNotEmpty(paramsKey)) {
            ignoredParamKeys.add(paramsKey);
        }
    }

    public static void addBlockedUrl(String paramsKey) {
        if (StringUtils.isNotEmpty(paramsKey)) {
            blockedUrls.add(paramsKey);
        }
    }

    public static void addAllowedUrl(String paramsKey){
        if (StringUtils.isNotEmpty(paramsKey)){
            allowedUrls.add(paramsKey);
        }
    }


    public static boolean isIgnoredParamKey(String paramName) {
        // Null or empty names count as ignored too.
        return TextUtils.isEmpty(paramName) || ignoredParamKeys.contains(paramName);
    }

    /**
     * 是否允许进行签名
     */
    public static boolean shouldSign(String url, String method, Map<String, String> params) {
        if (!METHOD_POST.equalsIgnoreCase(method)) {
            return false;
        }

        // A URL must be allowed and not blocked, so blocking wins when both hold. For example, a
        // POST to an allowed URL with isReward "1" returns false.
        boolean result = !blockedUrls.contains(url) && allowedUrls.contains(url);

        // 带isReward参数时，仅当其值为"0"才签名
        if (params != null && params.containsKey("isReward")) {
            boolean goCountry = (StringUtils.isNotEmpty(params.get("isReward")) && "0".equals(params.get("isReward")));
            return result && goCountry;
        }
        return result;
    }

    /**
     * 获取私钥
     */
    public static String getSecretKey() {
        return SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
    }

    /**
     * 获取key的前16位
     */
    public static String getSignKey() {
        if (TextUtils.isEmpty(cachedSignKey)) {
            // Cached after the first read; a secret shorter than 16 characters makes substring
            // throw.
            cachedSignKey = getSecretKey().substring(0, 16);
        }
        return cachedSignKey;
    }


    public static CallbackProcessor getConfigForPath(String url, String path) {
        // Only the purchase callback path is mapped, so any other path passes a null key to the
        // registry.
        return CallbackProcessorRegistry.getProcessor(callbackPaths.get(path));
    }
}
