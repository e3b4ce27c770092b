/*
 * Keeps one process-wide registry of SDK result callbacks, reached through getInstance, which
 * builds it lazily with double-checked locking on a volatile field. Callers register one callback
 * per SDKCallbackType, and setCallback stores it wrapped in a proxy picked by type; the getters
 * later hand back that proxy rather than the object passed in. WebView callbacks live apart in a
 * second map keyed by a generated tag, so several WebView instances can each have their own; every
 * type-keyed method turns WEBVIEW away and logs a warning. getCallback never returns null, because
 * a missing entry yields a new default that only logs. Both maps are ConcurrentHashMaps, so
 * registration and lookup can run on different threads.
 */
package com.valtelin.sdk.core.callback;

import com.valtelin.sdk.callback.ResultCallback3;
import com.valtelin.sdk.common.log.LogHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SDKCallbackInstance {

    private static final String TAG = "SDKCallbackInstance";

    /**
     * Keys of the type map; WEBVIEW is the one value the type-keyed methods reject, because its
     * callbacks are stored by tag instead.
     */
    public enum SDKCallbackType {
        BIND, UNBIND, FAQ, INIT, LOGIN, LOGOUT, SWITCH, NOTICE, PURCHASE, SHARE, USERCENTER, WEBVIEW, GET_SKUDETAIL, FB_SOCIAL, ACCOUNT_BINDINFO, GAME_BUTTON, GAME_ACTION
    }

    /**
     * One entry per type, so a second setCallback for the same type replaces the earlier proxy;
     * the null checks in setCallback run before put, so a null never reaches this
     * ConcurrentHashMap, which would throw NullPointerException.
     */
    private final Map<SDKCallbackType, ResultCallback3> callbacksByType;

    // WebView 回调使用 tag 来区分不同的实例
    private final Map<String, ResultCallback3> webViewCallbacksByTag;

    /**
     * volatile makes a thread that sees a non-null value on the unsynchronized first check in
     * getInstance also see the fully built object.
     */
    private static volatile SDKCallbackInstance instance;

    public SDKCallbackInstance() {
        this.callbacksByType = new ConcurrentHashMap<>();
        this.webViewCallbacksByTag = new ConcurrentHashMap<>();
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }

        return instance;
    }

    /**
     * 设置回调（适用于非 WebView 类型的回调）
     * @param type 回调类型
     * @param callback 回调对象
     */
    public void setCallback(SDKCallbackType type, ResultCallback3 callback) {

        // A null type or callback throws RuntimeException here, while removeCallback only logs and
        // returns null for a null type.
        if (type == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }

        if (callback == null) {
            throw new RuntimeException("callback is null!");
        }

        // WEBVIEW 类型应该使用 setWebViewCallback
        if (type == SDKCallbackType.WEBVIEW) {
            // Nothing is stored, so a later getCallback(WEBVIEW) still returns the logging
            // default.
            LogHelper.w(TAG, "setCallback WEBVIEW without tag, callback will not be stored! Please use setWebViewCallback(callback) instead.");
            return;
        }

        if (  (type == SDKCallbackType.USERCENTER) ||
              (type == SDKCallbackType.FAQ)){
            // The callback must implement ShowViewCallback for USERCENTER and FAQ, and
            // OnGameActionCallback for GAME_ACTION below, or the cast throws ClassCastException
            // before anything is stored.
            callbacksByType.put(type, new ShowViewCallbackProxy(type, (ShowViewCallback) callback));
        }
        else if(type == SDKCallbackType.GAME_ACTION){
            callbacksByType.put(type, new GameActionCallbackProxy(type, (OnGameActionCallback) callback));
        }else{
            // Every other type, including the status-style ones such as LOGIN or PURCHASE, gets a
            // StatusCallbackProxy with no cast.
            callbacksByType.put(type, new StatusCallbackProxy(type, callback));
        }
    }


    /**
     * 设置 WebView 回调（每个 WebView 实例独立管理）
     * @param callback 回调对象
     * @return 返回生成的 tag，用于后续获取该回调
     */
    public String setWebViewCallback3(ShowViewCallback callback) {
        // Passing a null prefix makes the tag just the eight random characters.
        return setWebViewCallback2(null, callback);
    }

    /**
     * 设置 WebView 回调（自定义 tag 前缀）
     * @param tag 自定义前缀，为空时 tag 仅由随机串组成
     * @param callback 回调对象
     * @return 返回使用的 tag
     */
    public String setWebViewCallback2(String tag, ShowViewCallback callback) {
        if (callback == null) {
            LogHelper.w(TAG, "setWebViewCallback callback is null!");
            return null;
        }

        // 如果 tag 为空，生成一个 UUID 作为 tag
        String finalTag;
        // A null or empty prefix gives an eight-character tag; prefix "shop" gives "shop_" plus
        // the first eight characters of a random UUID string, thirteen characters in all.
        if (tag == null || tag.isEmpty()) {
            finalTag = UUID.randomUUID().toString().substring(0, 8);
        } else {
            finalTag = tag + "_" + UUID.randomUUID().toString().substring(0, 8);
        }

        ShowViewCallbackProxy wrapper = new ShowViewCallbackProxy(SDKCallbackType.WEBVIEW, callback);
        // The entry stays until removeWebViewCallback2 is called with this tag;
        // getWebViewCallbackCount reports how many are held.
        webViewCallbacksByTag.put(finalTag, wrapper);

        LogHelper.d(TAG, "setWebViewCallback tag: " + finalTag + ", map size: " + webViewCallbacksByTag.size());

        // The returned tag is the only key for later get, has or remove calls, so the caller must
        // keep it.
        return finalTag;
    }

    /**
     * 检查是否存在指定类型的回调
     * @param type 回调类型
     * @return 是否存在
     */
    public boolean hasCallback(SDKCallbackType type) {
        if (type == null) {
            return false;
        }

        if (type == SDKCallbackType.WEBVIEW) {
            LogHelper.w(TAG, "hasCallback WEBVIEW without tag!");
            return false;
        }

        // Only registered entries count; the defaults that getCallback builds are never stored, so
        // they don't make this true.
        return callbacksByType.containsKey(type);
    }

    /**
     * 检查是否存在指定 tag 的 WebView 回调
     * @param tag 回调标识符
     * @return 是否存在
     */
    public boolean hasWebViewCallback(String tag) {
        // Generated tags are never empty, so a null or empty tag cannot match and returns false
        // without a lookup.
        if (tag == null || tag.isEmpty()) {
            return false;
        }
        return webViewCallbacksByTag.containsKey(tag);
    }

    /**
     * 获取回调
     * @param type 回调类型
     * @return 回调对象，如果不存在或者为 null 则返回对应类型的默认实现
     */
    public ResultCallback3 getCallback(SDKCallbackType type) {
        if (type == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }

        // WEBVIEW 类型需要使用 getWebViewCallback(tag)
        if (type == SDKCallbackType.WEBVIEW) {
            LogHelper.w(TAG, "getCallback WEBVIEW without tag! Please use getWebViewCallback(tag) instead.");
            // No lookup happens for WEBVIEW; the caller gets a ShowViewCallback that only logs.
            return createDefaultWebViewCallback(type);
        }

        LogHelper.i(TAG, type, callbacksByType);

        // A registered callback is returned as stored, that is, as the proxy setCallback wrapped
        // around it.
        if (callbacksByType.containsKey(type) && callbacksByType.get(type) != null) {
            return callbacksByType.get(type);
        }

        // The fallback follows setCallback's proxy choice: USERCENTER and FAQ get a
        // ShowViewCallback, GAME_ACTION an OnGameActionCallback, others an SDKCallback, so the
        // result can be cast to the interface that type registers with. A new object is built on
        // each call and never cached.
        if ( (type == SDKCallbackType.USERCENTER)  ||
             (type == SDKCallbackType.FAQ) ){
            return createDefaultWebViewCallback(type);
        }
        else if(type == SDKCallbackType.GAME_ACTION){
            return new OnGameActionCallback() {
                @Override
                public void onOpenGameStore() {
                    LogHelper.e(TAG, "callback["+type+"] not found in map!! will use default OnGameActionCallback!!! onOpenGameStore");
                }
            };
        }
        else{
            return new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> arrayJson) {
                    LogHelper.e(TAG, "callback["+type+"] not found in map!! will use default SDKCallback!!!");
                    // The message part prints "null" when the map is null or has no "msg" key.
                    LogHelper.e(TAG, "use default SDKCallback onResult:statusCode" + statusCode + " msg=" + ((arrayJson == null || !arrayJson.containsKey("msg"))? "null" : arrayJson.get("msg")));
                }
            };
        }
    }

    /**
     * 获取指定 tag 的 WebView 回调
     * @param tag 回调标识符
     * @return 回调对象，如果不存在则返回 null
     */
    public ShowViewCallback getWebViewCallback2(String tag) {
        if (tag == null || tag.isEmpty()) {
            LogHelper.w(TAG, "getWebViewCallback tag is null or empty!");
            return null;
        }

        ResultCallback3 callback = webViewCallbacksByTag.get(tag);
        LogHelper.d(TAG, "getWebViewCallback tag: " + tag + ", found: " + (callback != null));
        // instanceof is false for null, so an unknown tag returns null here.
        if (callback instanceof ShowViewCallback) {
            return (ShowViewCallback) callback;
        }

        return null;
    }


    /**
     * 创建默认的 WebView 回调
     * @param type 回调类型
     * @return 默认的 ShowViewCallback 实现
     */
    private ShowViewCallback createDefaultWebViewCallback(final SDKCallbackType type) {
        // Both methods only log an error naming the type; each call makes a new instance.
        return new ShowViewCallback() {
            @Override
            public void onViewDismiss() {
                LogHelper.e(TAG, "callback["+type+"] not found!! will use default ShowViewCallback!!! onViewDismiss");
            }

            @Override
            public void onViewShow() {
                LogHelper.e(TAG, "callback["+type+"] not found!! will use default ShowViewCallback!!! onViewShow");
            }
        };
    }

    /**
     * 获取回调（指定默认回调）
     * @param type 回调类型
     * @param callback 未找到对应类型的回调时返回的默认回调
     * @return 回调对象，如果不存在则返回默认回调
     */
    public ResultCallback3 getCallbackOrDefault(SDKCallbackType type, ResultCallback3 callback) {
        if (type == null) {
            throw new RuntimeException("SDKCallbackType is null!");
        }

        // Unlike getCallback, WEBVIEW and missing types return the caller's default unchanged,
        // which may itself be null.
        if (type == SDKCallbackType.WEBVIEW) {
            LogHelper.w(TAG, "getCallbackOrDefault WEBVIEW without tag!");
            return callback;
        }

        if (callbacksByType.containsKey(type) && callbacksByType.get(type) != null) {
            return callbacksByType.get(type);
        }

        return callback;
    }

    /**
     * 移除回调
     * @param type 回调类型
     * @return 被移除的回调对象
     */
    public ResultCallback3 removeCallback(SDKCallbackType type) {
        if (type == null) {
            LogHelper.w(TAG, "SDKCallbackType is null!");
            return null;
        }

        if (type == SDKCallbackType.WEBVIEW) {
            LogHelper.w(TAG, "removeCallback WEBVIEW without tag! Please use removeWebViewCallback(tag) instead.");
            return null;
        }

        // The returned value is the stored proxy, not the callback first passed to setCallback.
        if (callbacksByType.containsKey(type)) {
            return callbacksByType.remove(type);
        }

        return null;
    }

    /**
     * 移除指定 tag 的 WebView 回调
     * @param tag 回调标识符
     * @return 被移除的回调对象
     */
    public ShowViewCallback removeWebViewCallback2(String tag) {
        if (tag == null || tag.isEmpty()) {
            LogHelper.w(TAG, "removeWebViewCallback tag is null or empty!");
            return null;
        }

        // remove returns null for an unknown tag, which the instanceof check below passes on as
        // null.
        ResultCallback3 callback = webViewCallbacksByTag.remove(tag);
        LogHelper.d(TAG, "removeWebViewCallback tag: " + tag + ", removed: " + (callback != null) + ", map size: " + webViewCallbacksByTag.size());

        if (callback instanceof ShowViewCallback) {
            return (ShowViewCallback) callback;
        }

        return null;
    }

    /**
     * 获取当前存储的 WebView 回调数量
     * @return 回调数量
     */
    public int getWebViewCallbackCount() {
        // Counts only tag-keyed WebView entries, not the type map.
        return webViewCallbacksByTag.size();
    }


}
