/*
 * Normalizes a purchase callback's status code and params into a common error layout before the
 * event moves on. processCallback fills in a missing message and returns true only for status 1.
 * For failures it writes "errorCode", "otherCode", "errorMsg" and a bracketed "msg" into the same
 * map the callback holds. Status -1, 20070 and 10003 are handled here, and every other code goes
 * to a platform-specific UnitedHandler that is created once per stage and reused. resolveResult
 * marks success by setting the event code to 10000.
 */
package com.valtelin.sdk.purchase.stage;

import android.content.Context;
import android.util.Pair;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.helper.PurchaseResultHelper;
import com.valtelin.sdk.huaweistore.BasicGoogleUnitedHandler;
import com.valtelin.sdk.huaweistore.DmmUnitedHandler;
import com.valtelin.sdk.huaweistore.FallbackGoogleUnitedHandler;
import com.valtelin.sdk.huaweistore.GoogleUnitedHandler;
import com.valtelin.sdk.huaweistore.HuaweiStoreUnitedHandler;
import com.valtelin.sdk.huaweistore.ProxyGoogleUnitedHandler;
import com.valtelin.sdk.huaweistore.SubGoogleUnitedHandler;
import com.valtelin.sdk.huaweistore.UnitedHandler;
import com.valtelin.sdk.purchase.chain.EventHandler;
import com.valtelin.sdk.purchase.chain.PurchaseEvent;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class StatusCodeStage extends EventHandler{

    private static final String TAG = "UnitedStatusCodeStage";

    private UnitedHandler handler;


    public StatusCodeStage(Context context, EventHandler next) {
        super(context,next);
    }

    public boolean processCallback(PurchaseEvent.CallbackParams callback){

        int statusCode = callback.getStatusCode();
        Map<String, String> params = callback.getParams();
        // A null map is replaced, on the callback too, so the puts below and the platform handler
        // cannot fail.
        if (params == null) {
            params = new HashMap<>(8);
            callback.setParams(params);
        }

        // resolveMessage also stores the default text in params, so later stages read the same
        // message.
        String msg = resolveMessage(statusCode, params);

        int originalCode = statusCode;
        String originalMsg = msg;

        LogHelper.w(TAG,"onProcess originalCode:" + originalCode + " originalMsg:" +  originalMsg);
        if (statusCode == 1) {
            //success
            this.restoreCallback(1, (Map<String, String>) params, callback);
            return true;
        }

        //fail
        if (this.isErrorCode(statusCode)) {
            int otherCode = 10000;

            // For -1 the localized cancel text replaces any message that came with the callback.
            // 10003 is reported as status -1 with other code 10003.
            if (statusCode == -1) {
                // customer cancel
                msg = ResourceUtils.getString(context,"r1_gp_user_canceled");
            } else if (statusCode == 10003) {
                otherCode = statusCode;
                statusCode = -1;
            }
            String errorMsg = "[" + otherCode + "]" + msg;
            ((Map<String, String>) params).put("errorCode", String.valueOf(statusCode));
            ((Map<String, String>) params).put("otherCode", String.valueOf(otherCode));
            ((Map<String, String>) params).put("errorMsg", errorMsg);
            // Status 10003 with message "x" ends with errorCode "-1", otherCode "10003", errorMsg
            // "[10003]x" and msg "[-1][10003]x". Status 20070 with "y" gives msg
            // "[20070][10000]y". In all three cases the callback status becomes -1.
            this.putMessage(statusCode, errorMsg, (Map<String, String>) params);
            this.restoreCallback(-1, (Map<String, String>) params, callback);
            return false;
        } else {
            ((Map<String, String>) params).put("errorCode", String.valueOf(statusCode));
            ((Map<String, String>) params).put("errorMsg", msg);

            // A false result means the platform handler did not take the callback. The message
            // then gets other code 10000 and the status becomes 0; for example, status 7 with "z"
            // gives msg "[7][10000]z".
            if (!this.getHandler(callback.getPlatform()).process(callback)) {
                msg = "[10000]" + msg;

                ((Map<String, String>) params).put("errorMsg", msg);
                ((Map<String, String>) params).put("otherCode", String.valueOf(10000));
                this.putMessage(statusCode, msg, (Map<String, String>) params);
                this.restoreCallback(0, (Map<String, String>) params, callback);
            } else {
                // When the handler accepts, the status and msg stay as the handler left them.
                // otherCode comes from the pair parsed out of the message read before the handler
                // ran, or is 10000 when no pair is found.
                Pair<String, String> errorPair = PurchaseResultHelper.parseErrorPair(msg);
                if (errorPair == null) {
                    ((Map<String, String>) params).put("otherCode", String.valueOf(10000));
                } else {
                    ((Map<String, String>) params).put("otherCode", (String) errorPair.first);
                }
            }

            // Failures return false as well, so only status 1 sets the event code.
            return false;
        }
    }

    @Override
    protected int resolveResult(PurchaseEvent event) {

        if (this.processCallback(event.getCallbackParams())) {
            event.code = 10000;
        }

        return super.resolveResult(event);
    }

    private String resolveMessage(int statusCode, Map<String, String> params) {
        String msg = params.get("msg");
        if (StringUtils.isEmpty(msg)) {
            if (statusCode == -1) {
                msg = ResourceUtils.getString(context,"r1_gp_user_canceled");
            } else if (statusCode == 1) {
                msg = "SUCCESS";
            } else {
                msg = ResourceUtils.getString(context,"r1_gp_purchase_error");
            }

            params.put("msg", msg);
        }

        return msg;
    }

    /**
     * The handler is built from the platform of the first callback seen; later callbacks reuse it.
     */
    public UnitedHandler getHandler(String platform) {
        if (this.handler == null) {
            this.handler = new StatusCodeStage.HandlerFactory().getHandler(platform);
        }

        return this.handler;
    }

    /**
     * Prepends the status code to text that already starts with the other code, giving the
     * "[status][other]text" form that OptimizeMsgStage also builds.
     */
    private void putMessage(int statusCode, String msg, Map<String, String> params) {
        msg = "[" + statusCode + "]" + msg;
        params.put("msg", msg);
    }

    private void restoreCallback(int statusCode, Map<String, String> params, PurchaseEvent.CallbackParams callback) {
        callback.setStatusCode(statusCode);
        callback.setParams(params);
    }

    /**
     * Only these three codes skip the platform handler.
     */
    private boolean isErrorCode(int statusCode) {
        if (statusCode == -1) {
            return true;
        } else if (statusCode == 20070) {
            return true;
        } else {
            return statusCode == 10003;
        }
    }


    private static class HandlerFactory {
        private HandlerFactory() {
        }

        /**
         * Platforms without a case of their own fall back to GoogleUnitedHandler.
         */
        public UnitedHandler getHandler(String publishPlatform) {
            PlatformInfo.Platform platform = PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);
            switch (platform) {
                case ONESTORE:
                    return new FallbackGoogleUnitedHandler();
                case AMAZON:
                    return new SubGoogleUnitedHandler();
                case SAMSUNG:
                    return new BasicGoogleUnitedHandler();
                case DMM:
                    return new DmmUnitedHandler();
                case HUAWEI:
                    return new HuaweiStoreUnitedHandler();
                case APTOIDE:
                    return new ProxyGoogleUnitedHandler();
                default:
                    return new GoogleUnitedHandler();
            }
        }
    }
}
