/*
 * Turns a purchase callback's status code and "msg" into unified "errorCode", "otherCode",
 * "errorMsg" and "msg" fields before the next stage runs. processStatus first makes sure "msg" is
 * not empty. Success (1) keeps status 1 and sets the event's resultCode to 10000. The codes -1,
 * 20070 and 10003 are all reported as status -1 with bracketed codes. Any other code goes first to
 * a platform UnitedHandler, which is created once and cached. If that handler declines, this stage
 * applies a default otherCode of 10000 and status 0.
 */
package com.valtelin.sdk.purchasestage;

import android.content.Context;
import android.util.Pair;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.message.MessageParser;
import com.valtelin.sdk.callback.CallbackData;
import com.valtelin.sdk.pipeline.Stage;
import com.valtelin.sdk.huaweistore.AmazonHandler;
import com.valtelin.sdk.huaweistore.AptoideHandler;
import com.valtelin.sdk.huaweistore.DmmUnitedHandler;
import com.valtelin.sdk.huaweistore.GoogleUnitedHandler;
import com.valtelin.sdk.huaweistore.HuaweiStoreUnitedHandler;
import com.valtelin.sdk.huaweistore.OneStoreHandler;
import com.valtelin.sdk.huaweistore.RuStoreHandler;
import com.valtelin.sdk.unitedhandler.SamsungHandler;
import com.valtelin.sdk.huaweistore.UnitedHandler;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class UnitedStatusCodeStage extends Stage {
    private static final String TAG = "UnitedStatusCodeStage";

    /**
     * Cached by getHandler; the platform of the first event decides it for this stage instance.
     */
    private UnitedHandler handler;

    public UnitedStatusCodeStage(Context context, Stage next) {
        super(context, next);
    }

    @Override
    protected int process(CallbackData event) {
        // processStatus returns true only for success, so only success sets resultCode to 10000.
        if(processStatus(event.getCallbackParams())){
            event.resultCode = 10000;
        }
        return super.process(event);
    }

    /**
     * 处理转换后的错误码
     * @return true 错误信息不需要进一步处理，false需要进一步处理。
     */
    public boolean processStatus(CallbackData.CallbackParams callbackParams ){
        int code = callbackParams.getStatusCode();
        Map<String, String> params = callbackParams.getParams();
        // A null map is replaced so the puts below work. It is stored back only on paths that call
        // applyCallbackResult.
        if (params == null) {
            params = new HashMap<>(8);
        }
        // After this call "msg" is never empty, so parsing and logging always have text.
        String originalMsg = normalizeMessage(code, params);
        LogHelper.w(TAG, "onProcess originalCode:" + code + " originalMsg:" + originalMsg);

        //1表示成功
        if (code == 1) {
            applyCallbackResult(1, params, callbackParams);
            return true;
        }
        if (isFailureCode(code)) {
            //先获取的otherCode和errorMsg.
            Pair<String, String> codeInfo = MessageParser.parseCodeAndMessage(originalMsg);
            int otherCode = 10000;
            String errorMsg = originalMsg;
            if (null != codeInfo) {
                try {
                    otherCode = Integer.parseInt(codeInfo.first);
                    errorMsg = codeInfo.second;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            //需要统一的错误码
            if (code == -1) { //用户取消
                errorMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
            } else if (code == 10003) {
                int temp = code;
                code = -1;
                otherCode = temp;
            }

            // For example, code 10003 with text T gives errorMsg "[10003]T" and msg
            // "[-1][10003]T".
            errorMsg = "[" + otherCode + "]" + errorMsg;
            params.put("errorCode", String.valueOf(code));
            params.put("otherCode", String.valueOf(otherCode));
            params.put("errorMsg", errorMsg);
            putCodedMsg(code, errorMsg, params);

            // Every failure code leaves this stage as status -1, and returning false lets later
            // stages keep handling it.
            applyCallbackResult(-1, params, callbackParams);
            return false;
        } else {
            // Set before the handler runs, so the handler sees the raw code and message.
            params.put("errorCode", String.valueOf(code));
            params.put("errorMsg", originalMsg);
            // When the handler declines, the default 10000 otherCode and status 0 are applied.
            // When it accepts, status and msg are left to the handler and only otherCode is filled
            // here.
            if (!getHandler(callbackParams.getPlatform()).process(callbackParams)) {
                //默认启用10000小码
                String errorMsg = "[" + 10000 + "]" + originalMsg;
                params.put("errorMsg", errorMsg);
                params.put("otherCode", String.valueOf(10000));
                putCodedMsg(code, errorMsg, params);
                applyCallbackResult(0, params, callbackParams);
            } else {
                Pair<String, String> errorInfo = MessageParser.parseCodeAndMessage(originalMsg);
                if (null == errorInfo) {
                    params.put("otherCode", String.valueOf(10000));
                } else {
                    params.put("otherCode", errorInfo.first);
                }
            }

        }

        // Only the success branch returns true.
        return false;
    }

    /**
     * Fills an empty "msg" by status: -1 gives the cancel text, 1 gives "SUCCESS" and anything
     * else gives the generic purchase error. The result is also written into params.
     */
    private String normalizeMessage(int code, Map<String, String> params) {
        String originalMsg = params.get("msg");
        if(StringUtils.isEmpty(originalMsg)){
           if(code == -1){
               //用户取消
               originalMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
           }else if(code == 1){
               originalMsg = "SUCCESS";
           }else{
               originalMsg = ResourceUtils.getString(context, "r1_gp_purchase_error");
           }
            params.put("msg",originalMsg);
        }
        return originalMsg;
    }

    /**
     * Creates the handler on the first call only; later publishPlatform values are ignored.
     */
    public UnitedHandler getHandler(String publishPlatform) {
        if (null == handler) {
            HandlerFactory factory = new HandlerFactory();
            handler = factory.getHandler(publishPlatform);
        }
        return handler;
    }

    private static class HandlerFactory {

        /**
         * Maps the publish platform to a UnitedHandler, and platforms not listed fall to
         * GoogleUnitedHandler.
         */
        public UnitedHandler getHandler(String publishPlatform) {
            PlatformInfo.Platform platform = PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);

            switch (platform) {
                case ONESTORE:
                    return new OneStoreHandler();
                case SAMSUNG:
                    return new SamsungHandler();
                case HUAWEI:
                    return new HuaweiStoreUnitedHandler();
                case APTOIDE:
                    return new AptoideHandler();
                case RUSTORE:
                    return new RuStoreHandler();
                case DMM:
                    return new DmmUnitedHandler();
                case AMAZON:
                    return new AmazonHandler();
                default:
                    return new GoogleUnitedHandler();
            }
        }

    }

    /**
     * Prefixes the already bracketed errorMsg with the status code, for example "[-1][10000]text".
     */
    private void putCodedMsg(int code, String errorMsg, Map<String, String> params) {
        params.put("msg", "[" + code + "]" + errorMsg);
    }

    private void applyCallbackResult(int statusCode, Map<String, String> params, CallbackData.CallbackParams callbackParams) {
        callbackParams.setStatusCode(statusCode);
        callbackParams.setParams(params);
    }

    /**
     * The codes that processStatus unifies to status -1 without asking the platform handler.
     */
    private boolean isFailureCode(int code) {
        return code == -1 || code == 20070
                || code == 10003;
    }
}
