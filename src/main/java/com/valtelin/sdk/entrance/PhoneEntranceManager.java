/*
 * Fetches a remote flag that says whether phone-number login is allowed and caches it in memory.
 * getEntranceConfig builds a signed request from SDKInformation config values and queues it on
 * NetRequestManager. The ConfigCallback attached to it parses a successful reply through
 * parseEntranceConfig into the static allowPhoneLogin field and then reports that field to the
 * listener. On a network error or a rejected reply the listener gets the last cached value, which
 * is false until a fetch succeeds.
 */
package com.valtelin.sdk.entrance;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.http2.NetRequestManager;
import com.valtelin.sdk.http2.NetRequestMessage;
import com.valtelin.sdk.util.CommonUtils;

import org.json.JSONObject;

/**
 * 手机号入口管理
 */
public final class PhoneEntranceManager {
    private static final String TAG = "SDKPhoneManager";
    /**
     * Sole instance, since the constructor is private; ConfigCallback reaches parseEntranceConfig
     * through it.
     */
    public static final PhoneEntranceManager INSTANCE = new PhoneEntranceManager();

    private static final String ALLOW_PHONE_LOGIN_KEY = "is_allow_phone_login";

    /**
     * Static and shared by every caller; written only by parseEntranceConfig and read by
     * isAllowPhoneLogin and both callback paths.
     */
    private static boolean allowPhoneLogin = false;
    private PhoneEntranceManager() {
    }

    /**
     * Returns the cached value without any network access, so it stays false until a
     * getEntranceConfig call has succeeded.
     */
    public boolean isAllowPhoneLogin() {
        return allowPhoneLogin;
    }

    /**
     * 获取是否允许手机号登录的配置信息
     * @param context 上下文
     * @param configUrl 配置路由
     * @param listener 结果回调
     */
    public void getEntranceConfig(final Context context,
                                  String configUrl, ConfigResultListener listener) {
        LogHelper.d("PhoneEntranceManager", "getEntranceConfig context="+context + " url=" + configUrl + " callback=" + listener);

        // 组装参数
        final String timestamp = CommonUtils.currentTimestamp();
        final String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        final String key = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        final String clientKeyHash = SDKInformation.getInstance().getClientKeyHash();
        // Signature input is secret key + client key hash + game code + timestamp, in that order.
        // The same timestamp is sent as timeStamp so both sides can use one value.
        String signStr = key + clientKeyHash + gameCode + timestamp;

        String sign = SignUtil.sign(signStr);

        // The secret key itself is not sent, only the signature built from it plus the other
        // fields; gameId comes from the PRODUCTID config entry.
        Bundle bundle = new Bundle(5);
        bundle.putString("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", sign);

        // 封装request
        NetRequestManager manager = NetRequestManager.getInstance();
        NetRequestMessage request = NetRequestMessage.obtain();
        request.setContext(context);
        request.setMaxRetryTimes(1);
        request.setRequestMethod(4);
        request.setUrl(configUrl);
        request.setRequestParams(RequestEntity.obtain(bundle));
        // The listener is wrapped so it is called on both the error and the success path.
        request.setCallback(new ConfigCallback(listener));
        manager.enqueueRequest(request);
    }

    /**
     * The "data" field holds JSON text that is parsed a second time. A missing or empty field
     * leaves allowPhoneLogin unchanged, and a missing is_allow_phone_login key sets it to false.
     */
    private void parseEntranceConfig(JSONObject config) {
        String jsonStr = config.optString("data");
        if (TextUtils.isEmpty(jsonStr)) {
            LogHelper.w(TAG, "handleEntranceConfig data is null");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            allowPhoneLogin = jsonObject.optBoolean(ALLOW_PHONE_LOGIN_KEY, false);
        } catch (Throwable t) {
            // A JSONException is checked; sneakyThrow rethrows it unwrapped, so it leaves
            // callbackSuccess before the listener is called.
            throw sneakyThrow(t);
        }
    }

    // Rethrows the given throwable unchanged, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no ClassCastException occurs; the
        // RuntimeException return type lets the caller write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * Receives the cached allowPhoneLogin value once the request ends, whether it succeeded or
     * not.
     */
    public interface ConfigResultListener {
        void onResult(boolean isAllowPhoneLogin);
    }

    /**
     * A null listener is accepted; the result is then only cached.
     */
    public final static class ConfigCallback implements SimpleCallback<JSONObject> {
        final ConfigResultListener listener;

        ConfigCallback(ConfigResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void callbackError(String error) {
            LogHelper.w(TAG, "getEntranceConfig net error msg = " + error);

            if(listener != null) {
                listener.onResult(allowPhoneLogin);
            }
        }

        @Override
        public void callbackSuccess(JSONObject backJson) {
            // Success needs a non-null reply whose result is 1; anything else logs msg and keeps
            // the previous value.
            boolean isSuccess = backJson != null && (backJson.optInt("result") ==1);
            if (isSuccess) {
                INSTANCE.parseEntranceConfig(backJson);
                LogHelper.i(TAG, "getEntranceConfig success!");
            } else {
                LogHelper.w(TAG, "getEntranceConfig fail msg = " + (backJson != null ? backJson.optString("msg") : null));
            }

            if(listener != null) {
                listener.onResult(allowPhoneLogin);
            }
        }
    }
}
