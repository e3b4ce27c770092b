/*
 * Gates a TCA action behind a server check. intercept posts the trigger's event data, the current
 * user, the configured product keys and a signature to the URL given at construction. It then
 * tells the ContinueListener whether to continue or stop. A reply with result 1 passes its data
 * object to onContinue; any other result passes the reply's msg to onInterrupt, and a request
 * error passes the error text there too. A null trigger stops at once without a request.
 */
package com.valtelin.sdk.interceptor2;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.callback.SimpleCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.http2.DoRequestUtil;
import com.valtelin.sdk.listener4.ContinueListener;
import com.valtelin.sdk.tca.TcaAction;
import com.valtelin.sdk.util.CommonUtils;
import com.valtelin.sdk.util.StringUtils;

import org.json.JSONObject;

public class ActionInterceptor implements Interceptor2 {
    private static final String TAG = "ActionInterceptor";

    private final String interceptedUrl;

    public ActionInterceptor(String interceptedUrl) {
        this.interceptedUrl = interceptedUrl;
    }

    /**
     * 开始数据验证与TCA服务器交互，同TCA交互完成的回调
     *
     * @param context
     * @param trigger
     * @param action
     * @param callback
     */
    private void requestServerCheck(Context context, final Trigger trigger,
                                    TcaAction action, final ContinueListener callback) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String uId = UserInformation.getInstance().getUserId();
        String timeStamp = CommonUtils.currentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");


        // The signature input is the plain concatenation of event name, event value, action id,
        // timestamp and secret key, in that order and with no separators. For example, event name
        // level, value 10, action id 3 and timestamp 1700 give level1031700 followed by the key. A
        // null event value adds the text null.
        String signData = trigger.getEventName() +
                trigger.getEventValue() +
                trigger.getTcaActionId() +
                timeStamp +
                secretKey;
        String sign = SignUtil.sign(signData);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("loginName", loginAccount);
        bundle.putString("uid", uId);
        bundle.putString("eventName", trigger.getEventName());
        bundle.putString("eventValue", trigger.getEventValue());
        bundle.putString("tcaActionId", String.valueOf(trigger.getTcaActionId()));
        bundle.putString("sign", sign);

        // the action's own parameters are sent along with the request
        Bundle extra = action.toBundle(null);
        // These are added after the fixed keys, so an action key with the same name, such as uid,
        // replaces the value set above.
        if (extra != null && !extra.isEmpty()) {
            bundle.putAll(extra);
        }
        RequestEntity entity = RequestEntity.obtain(bundle);
        SimpleCallback<JSONObject> iCallback = new SimpleCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerCheckTca error :" + error);
                if (callback != null) {
                    callback.onInterrupt(trigger, error);
                }
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "requestServerCheckTca callbackSuccess result:" + StringUtils.toJsonString(data));
                // With a null reply, neither listener method is called.
                if (data != null) {
                    // optInt gives 0 when result is missing or not a number, and 0 takes the
                    // interrupt path.
                    int resultCode = data.optInt("result");

                    String msg = data.optString("msg");
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "requestServerCheckTca onContinue!");
                        // This is null when the reply has no data object, and it is passed on
                        // unchanged.
                        JSONObject resultData = data.optJSONObject("data");
                        if (callback != null) {
                            callback.onContinue(trigger, resultData);
                        }
                    } else {
                        LogHelper.i(TAG, "requestServerCheckTca onInterrupt msg = " + msg);
                        if (callback != null) {
                            callback.onInterrupt(trigger, msg);
                        }
                    }
                }
            }
        };
        // Every trigger is checked against the same URL fixed at construction.
        DoRequestUtil.getInstance().postRequest(context, interceptedUrl, entity, iCallback);
    }

    @Override
    public void intercept(Context context, Trigger trigger, TcaAction action, ContinueListener listener) {
        if (trigger == null) {
            if (listener != null) {
                // The listener receives the null trigger itself along with the message.
                listener.onInterrupt(trigger, "trigger is null!!");
            }
            return;
        }

        requestServerCheck(context, trigger, action, listener);
    }
}
