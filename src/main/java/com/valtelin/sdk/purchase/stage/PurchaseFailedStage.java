/*
 * Reports failed purchases to the data monitor and passes every event on, removing the "ext" param
 * when it is present. resolveResult skips status 1, then collects the codes, order ids, message
 * and stage reached. It sends them in two trackPurchaseFailed calls, one with the publish store
 * and one without. The "ext" value is consumed once: for status -1 it becomes the error code, and
 * otherwise buildMessage appends it to the message.
 */
package com.valtelin.sdk.purchase.stage;

import android.app.Activity;
import android.text.TextUtils;

import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.flow.stage.StageIdFinder;
import com.valtelin.sdk.purchase.chain.EventHandler;
import com.valtelin.sdk.purchase.chain.PurchaseEvent;

import java.util.HashMap;
import java.util.Map;

public class PurchaseFailedStage extends EventHandler {

    public PurchaseFailedStage(Activity activity, EventHandler next) {
        super(activity, next);
    }

    /**
     * Maps the name of the purchase step that failed to a stage name used for tracking and for the
     * stage id lookup. Subscription and async variants share the stage of their base step, and
     * unlisted steps map to "unknown".
     */
    private String mapStageName(String purchaseStep) {
        switch (purchaseStep) {
            case "InitAction":
            case "SubsInitAction":
                return "init_end";
            case "QueryAction":
            case "SubsQueryAction":
                return "query_product_end";
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                return "inapp_purchase_end";
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                return "get_orderid_end";
            case "DeliverAction":
            case "DeliverAsyncAction":
            case "DeliverPutExtAction":
                return "deliver_end";
            case "ConsumeAction":
            case "ConsumeListAction":
                return "consume_end";
            case "AcknowledgeAction":
            case "SubsAckListAction":
                return "acknowledge_end";
            default:
                return "unknown";
        }
    }

    @Override
    protected int resolveResult(PurchaseEvent event) {
        PurchaseEvent.CallbackParams callbackParams = event.getCallbackParams();
        int statusCode = callbackParams.getStatusCode();
        if (statusCode == 1) {
            return super.resolveResult(event);
        }

        Map<String, String> params = callbackParams.getParams();
        String errorCode = params.get("errorCode");
        String otherCode = params.get("otherCode");
        String msg = params.get("errorMsg");
        // Removing "ext" here stops buildMessage from appending it as well. An empty ext is still
        // removed, but the original errorCode is kept.
        if (statusCode == -1 && params.containsKey("ext")) {
            String ext = params.remove("ext");
            if (!TextUtils.isEmpty(ext)) {
                errorCode = ext;
            }
        }
        msg = buildMessage(statusCode, msg, params);
        String stage = mapStageName(params.get("purchaseStep"));


        Map<String, Object> data = new HashMap<>();
        data.put("statusCode", String.valueOf(statusCode));
        data.put("errorCode", errorCode);
        data.put("otherCode", otherCode);
        data.put("msg", msg);
        data.put("sdkOrderId", params.get("sdkOrderId"));
        data.put("sdkTransId", params.get("sdkTransId"));
        data.put("coOrderId", params.get("coOrderId"));
        data.put("stage", stage);
        // The stage id is looked up in the "purchase" flow under the mapped stage name.
        data.put("stageId", String.valueOf(StageIdFinder.getInstance().getStageId("purchase", stage)));

        data.put("channelSource", params.get("channelSource"));
        // Popup sources add their activity and action ids; the deep link popup case also adds
        // deepLinkId.
        if("popup".equals(params.get("channelSource"))){
            data.put("activityId", params.get("activityId"));
            data.put("tcaActionId", params.get("tcaActionId"));
        }
        if ("deepLinkPopup".equals(params.get("channelSource"))) {
            data.put("deepLinkId", params.get("deepLinkId"));
            data.put("activityId", params.get("activityId"));
            data.put("tcaActionId", params.get("tcaActionId"));
        }
        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackParams.getPurchaseInfo(), SDKInformation.getInstance().getPublishStore(), data);
        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackParams.getPurchaseInfo(), data);


        return super.resolveResult(event);
    }


    /**
     * For status -1 the caller has already taken "ext", so the message is returned as is.
     * Otherwise a non-empty ext that differs from the message is appended: "[10000]fail" with ext
     * "E42" gives "[10000]fail-E42". The ext entry is removed from params whenever it is present.
     */
    private String buildMessage(int statusCode, String orignalMsg, Map<String, String> params) {
        if (statusCode == -1){
            return orignalMsg;
        }
        if (!params.containsKey("ext")) {
            return orignalMsg;
        }

        String ext = params.remove("ext");
        if (TextUtils.isEmpty(ext)) {
            return orignalMsg;
        }
        if (ext.equals(orignalMsg)) {
            return orignalMsg;
        }
        return orignalMsg + "-" + ext;
    }

}
