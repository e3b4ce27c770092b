/*
 * Reports failed purchases to RiverDataMonitor and passes successful ones (status code 1) on
 * untouched. On failure it builds a separate tracking map from the callback params. That map holds
 * the status and error codes, a message merged with any "ext" value, order ids, the end-stage name
 * and its id, and popup or deep-link attribution. "ext" is taken out of the params on every
 * failure path that contains it: status -1 can use it as the error code, and other codes can
 * append it to the message. The event then goes to the next stage in every case.
 */
package com.valtelin.sdk.purchasestage;

import android.app.Activity;
import android.text.TextUtils;

import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.flow.stage.StageIdFinder;
import com.valtelin.sdk.callback.CallbackData;
import com.valtelin.sdk.pipeline.Stage;

import java.util.HashMap;
import java.util.Map;

public class PurchaseFailureStage extends Stage {


    public PurchaseFailureStage(Activity context, Stage next) {
        super(context, next);
    }

    @Override
    protected int process(CallbackData event) {

        CallbackData.CallbackParams callbackParams = event.getCallbackParams();
        int code = callbackParams.getStatusCode();
        // Status 1 means success, so no failure is tracked.
        if(code == 1){
            return super.process(event);

        }
        Map<String, String> params = callbackParams.getParams();
        // The tracking values go into a new map, so the callback params change here only by losing
        // "ext".
        Map<String,String> temp = new HashMap<String,String>();
        String errorCode = params.get("errorCode");
        String otherCode = params.get("otherCode");
        String errorMsg = params.get("errorMsg");
        String finalMsg  ;
        // For status -1 a non-empty "ext" replaces errorCode. It is removed even when empty, so
        // mergeExtMessage finds nothing left to merge.
        if(code == -1&&params.containsKey("ext")){
            String temp1 = params.remove("ext");
            if(!TextUtils.isEmpty(temp1))
           errorCode = temp1;
        }
        // For example, status 0, errorMsg "[10000]fail" and ext "E5" give "[10000]fail-E5".
        finalMsg = mergeExtMessage(code,errorMsg,params);
      // The end-stage name is used both as the "stage" value and as the key for the stage id
      // lookup under "purchase".
      String stageType =  toStageEnd(params.get("purchaseStep"));

        temp.put("statusCode",String.valueOf(code));
        temp.put("errorCode",errorCode);
        temp.put("otherCode",otherCode);
        temp.put("msg",finalMsg);
        temp.put("sdkOrderId",params.get("sdkOrderId"));
        temp.put("sdkTransId",params.get("sdkTransId"));
        temp.put("coOrderId",params.get("coOrderId"));
        temp.put("stage",stageType);
        temp.put("stageId",String.valueOf(StageIdFinder.getInstance().getStageId("purchase",stageType)));
        temp.put("channelSource",params.get("channelSource"));
        // Popup and deep-link sources add attribution fields; isUserEvoke is "1" only when
        // popupSource is "floatWindow".
        if("popup".equals(params.get("channelSource"))){
            temp.put("activityId",params.get("activityId"));
            temp.put("tcaActionId",params.get("tcaActionId"));
            temp.put("popupSource",params.get("popupSource"));
            temp.put("isUserEvoke","floatWindow".equals(params.get("popupSource"))?"1":"0");
        }
        if("deepLinkPopup".equals(params.get("channelSource"))){
            temp.put("deepLinkId",params.get("deepLinkId"));
            temp.put("activityId",params.get("activityId"));
            temp.put("tcaActionId",params.get("tcaActionId"));
            temp.put("popupSource",params.get("popupSource"));
            temp.put("isUserEvoke","floatWindow".equals(params.get("popupSource"))?"1":"0");
        }
        // The same map is reported twice, once through the overload that also takes the publish
        // store and once through the one that does not.
        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackParams.getPurchaseInfo(), SDKInformation.getInstance().getPublishStore(), temp);

        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackParams.getPurchaseInfo(), temp);

        return super.process(event);
    }

    /**
     * Maps a purchase action name to its "_end" stage. In-app and subscription variants share one
     * name, the three ecl steps pass through unchanged and any other non-null name becomes
     * "unknown".
     */
    private String toStageEnd(String stageStart) {

        switch (stageStart){
            case "check_ecl_available":
            case "get_ecl_token":
            case "launch_ecl":
                return stageStart;
            case "InitAction":
            case "SubsInitAction":
                return "init_end";
            case "QueryAction":
            case "SubsQueryAction":
                return "query_product_end";
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                return "inapp_purchase_end";
            case "AcknowledgeAction":
            case "SubsAckListAction":
                return "acknowledge_end";
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                return "get_orderid_end";
            case "ConsumeAction":
            case "ConsumeListAction":
                return "consume_end";
            case "DeliverAction":
            case "DeliverPutExtAction":
            case "DeliverAsyncAction":
                return "deliver_end";

        }
        return "unknown";

    }

    /**
     * Returns the message unchanged for status -1, when "ext" is absent, empty or equal to the
     * message; otherwise it returns "msg-ext".
     */
    private String mergeExtMessage(int code, String orignalMsg, Map<String, String> params) {
        if (code == -1){ // 用户的主动行为不合并ext到msg中
            return orignalMsg;
        }
        if (!params.containsKey("ext")) {
            return orignalMsg;
        }
        // 合并ext到msg中
        String ext = params.remove("ext");
        // "ext" has already been removed here, even when it is not appended.
        if (TextUtils.isEmpty(ext) || ext.equals(orignalMsg)) {
            return orignalMsg;
        }
        return (orignalMsg + "-" + ext);
    }
}
