/*
 * Requests the server timestamp through the SDK's HTTP sender with a signed parameter set.
 * buildRequestEntity adds the time, account and game fields from the SDK and user singletons, then
 * signs them with buildSign. The response goes through checkResult, which reports non-success
 * results itself, before data.timestamp is handed to the caller. The helpers are protected so
 * subclasses can reuse them.
 */
package com.valtelin.sdk.request4;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.callback.HttpCallback;
import com.valtelin.sdk.callback.RequestCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.util.StringHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class ServerTimeRequester {
    public static final String TAG = "WebRequestUtil";

    /**
     * Transport errors arrive as onError with code 10001, a response whose result is not 1 arrives
     * as onFailure with code 0 from checkResult, and success arrives as onSuccess with code 1.
     */
    public void requestServerTimestamp(final Activity activity, final String apiName, final String secretKey, final Bundle paramBundle, final RequestCallback<Long> callback) {
        RequestEntity requestEntity = buildRequestEntity(secretKey, paramBundle);

        com.valtelin.sdk.http.RequestSender.getInstance().send(activity, apiName, requestEntity, true, new HttpCallback<JSONObject>() {

            @Override
            public void callbackError(String msg) {
                LogHelper.e("WebRequestUtil", "requestServerTimestamp callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i("WebRequestUtil", "requestServerTimestamp callbackSuccess result=" + StringHelper.toJsonString(paramObject));

                boolean result = checkResult(paramObject, callback);

                JSONObject jsonObject = paramObject.optJSONObject("data");
                // When result is 1 but data is absent, no callback method is invoked; optLong
                // yields 0 if data has no timestamp.
                if (result && jsonObject != null) {
                    long timestamp = jsonObject.optLong("timestamp");
                    long serverTimestamp = (System.currentTimeMillis() / 1000);
                    callback.onSuccess(1, timestamp);
                }
            }
        });
    }

    /**
     * Joins the parameters sorted by key as key=value, appends the secret and digests the result.
     */
    protected String buildSign(HashMap<String, String> params, String secret) {
        // TreeMap orders keys ascending, and pairs are joined with no separator: {b=2, a=1} with
        // secret s gives a=1b=2s before digesting. Keys and values must be non-null strings, since
        // each is cast and toString() is called on the value.
        Set set = new TreeMap(params).entrySet();
        StringBuilder builder = new StringBuilder();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            builder.append((String) entry.getKey())
                    .append("=")
                    .append(((String) entry.getValue()).toString());
        }
        builder.append(secret);
        return SignUtil.digest(builder.toString());
    }


    /**
     * A null response returns false without using the callback; a missing result field reads as 0
     * and takes the failure path with the msg text.
     */
    protected boolean checkResult(JSONObject jsonObject, RequestCallback callback) {
        if (jsonObject == null) {
            return false;
        }
        int resultCode = jsonObject.optInt("result");
        if (1 == resultCode) {
            return true;
        }
        String message = jsonObject.optString("msg");
        LogHelper.w("WebRequestUtil", "paraseJsonData message=" + message);
        if (callback != null) {
            callback.onFailure(0, message);
        }
        return false;
    }

    protected RequestEntity buildRequestEntity(String secretKey, Bundle bundle) {
        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        // getLong yields 0 when difference is absent, so the local clock is used as is; with now
        // at 1000 s and difference -5, the timestamp is 995.
        long difference = bundle.getLong("difference");
        long serverTimestamp = (System.currentTimeMillis() / 1000) + difference;
        requestEntity.put("timestamp", String.valueOf(serverTimestamp));
        requestEntity.put("loginAccount", UserInformation.getInstance().getLoginAccount());
        requestEntity.put("gameCode", SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        requestEntity.put("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        // Signing runs after all other fields are put and before sign itself is added, so the
        // signature covers everything in the entity except sign.
        String sign = buildSign(requestEntity, secretKey);
        requestEntity.put("sign", sign);
        return requestEntity;
    }
}
