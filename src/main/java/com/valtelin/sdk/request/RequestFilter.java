/*
 * Decides which outgoing requests get signed and supplies the key material. Static sets, filled
 * through the add methods, hold URLs to sign, URLs to exclude and parameter keys left out of the
 * signature. shouldSignRequest combines the two URL sets with the HTTP method and an isReward
 * parameter. getAesKey derives and caches a key from the secret in SDKInformation, and
 * getCallbackProcessor maps a request path to a named processor.
 */
package com.valtelin.sdk.request;

import android.text.TextUtils;

import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.interceptor.RequestInterceptors;
import com.valtelin.sdk.interceptor.RequestProcessor;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 加密请求辅助类
 */
public class RequestFilter
        implements RequestInterceptors.RequestInterceptor {
    /**
     * Static and shared by every instance. CopyOnWriteArraySet lets registration run while other
     * threads read, and empty or null entries are never added.
     */
    private static final Set<String> signedUrls = new CopyOnWriteArraySet<>();
    private static final Set<String> unsignedUrls = new CopyOnWriteArraySet<>();

    /* 不参与签名的key */
    private static final Set<String> ignoredParamKeys = new CopyOnWriteArraySet<>();
    public static final String HTTP_METHOD_POST = "POST";

    public static void addIgnoredParamKey(String paramsKey) {
        if (StringUtils.isNotEmpty(paramsKey)) {
            ignoredParamKeys.add(paramsKey);
        }
    }

    public static void addUnsignedUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            unsignedUrls.add(url);
        }
    }

    public static void addSignedUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            signedUrls.add(url);
        }
    }

    public static boolean isIgnoredParamKey(String key) {
        // A null or empty key always counts as ignored.
        return TextUtils.isEmpty(key) || ignoredParamKeys.contains(key);
    }

    public static boolean shouldSignRequest(
            String url, String httpMethod, Map<String, String> params) {
        // Only POST is signed, compared case-insensitively. For example, "post" to a URL in
        // signedUrls and not in unsignedUrls with no isReward key gives true, "GET" gives false,
        // and adding isReward="1" or an empty isReward gives false.
        if (!HTTP_METHOD_POST.equalsIgnoreCase(httpMethod)) {
            return false;
        }
        boolean notContented =
                !RequestFilter.unsignedUrls.contains(url);
        boolean targetUrl =
                RequestFilter.signedUrls.contains(url);
        if (params != null && params.containsKey("isReward")) {
            // 只有 isReward 为 "0" 时才签名
            boolean notReward =
                    StringUtils.isNotEmpty(params.get("isReward")) && "0".equals(params.get("isReward"));
            return notContented && targetUrl && notReward;
        }
        return notContented && targetUrl;
    }

    /* 签名密钥 */
    public static String getSecretKey() {
        return SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");
    }

    private static String cachedAesKey = null;

    /* 取签名密钥的前16位作为AES密钥 */
    public static String getAesKey() {
        if (TextUtils.isEmpty(cachedAesKey)) {
            // Takes the first 16 characters once and reuses them, so a later change to SECRETKEY
            // is not picked up. A secret shorter than 16 characters throws
            // StringIndexOutOfBoundsException.
            cachedAesKey = getSecretKey().substring(0, 16);
        }
        return cachedAesKey;
    }

    /**
     * 接口路径与对应处理器名称的映射
     */
    private static final Map<String, String> callbackPaths = new HashMap<>();

    static {
        callbackPaths.put("/google_play/callback", "PURCHASE_CALLBACK_PROCESSER");
    }

    public static RequestProcessor getCallbackProcessor(String tag, String path) {
        // Only "/google_play/callback" is mapped, so any other path looks up the processor with a
        // null name.
        return RequestInterceptors.getProcessor(callbackPaths.get(path));
    }
}
