/*
 * Handles a store purchase that needs resupply. With showTips it shows ResupplyManager's dialog
 * and reacts to the user's choice or to the server answer; without it, it queues the purchase with
 * ResupplyManager and ends the step through the error path. A JSON answer from the server leads to
 * proceed with the purchase data, not to finished, after storing a result whose ok flag depends on
 * the answer. Every other outcome goes through handleResupplyError, which stores a failed result
 * and finishes with status 2 and code 20060.
 */
package com.valtelin.sdk.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.callback.ContactServiceAction;
import com.valtelin.sdk.bean.ResupplyInfo;
import com.valtelin.sdk.resupply.ResupplyManager;

import java.util.Map;

import org.json.JSONObject;

public class ResupplyAction
    extends BaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>>
{
    public static final String ACTION_NAME = "ResupplyAction";

    /**
     * Receives the dialog's Activity when the user chooses to contact support.
     */
    public interface ContactServiceCallback
    {
        void contactCS(Activity paramActivity);
    }

    private ContactServiceCallback contactServiceCallback;
    /**
     * Defaults to true; only the three-argument constructor can turn the dialog off.
     */
    private boolean showTips = true;

    public ResupplyAction(String name, ResupplyAction.ContactServiceCallback contactServiceAction)
    {
        super(name);
        this.contactServiceCallback = contactServiceAction;
    }

    @Override
    public void run(BaseAction.Chain chain, StorePurchaseData storePurchaseData)
    {
        com.valtelin.sdk.chain.ActionChain actionChain = (com.valtelin.sdk.chain.ActionChain)chain;
        if (storePurchaseData == null)
        {
            // A null purchase ends the step at once through the error path with the default
            // network message.
            handleResupplyError(actionChain.getContext(), actionChain, storePurchaseData,ACTION_NAME, 20060, "", null);
            return;
        }
        try
        {
            if (showTips) {
                startResupply(actionChain, storePurchaseData);
            } else {
                ResupplyManager.getInstance().addTask(storePurchaseData);
                // After queuing, the step still finishes through handleResupplyError with status 2
                // and 20060.
                handleResupplyError(actionChain.getContext(), actionChain, storePurchaseData,ACTION_NAME, 20060, "", null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Covers exceptions from startResupply too, including a context that is not an
            // Activity.
            handleResupplyError(actionChain.getContext(), actionChain, storePurchaseData,ACTION_NAME, 20060, "", null);
        }
    }

    public ResupplyAction(String name, ResupplyAction.ContactServiceCallback contactServiceAction, boolean showTips)
    {
        super(name);
        this.contactServiceCallback = contactServiceAction;
        this.showTips = showTips;
    }

    private void startResupply(final com.valtelin.sdk.chain.ActionChain realChain, final StorePurchaseData purchaseData)
    {
        com.valtelin.sdk.purchase.listener.PurchaseListener chainListener = realChain.listener;
        if (chainListener != null) {
            chainListener.resupplyStart(purchaseData);
        }
        final Activity activity = (Activity)realChain.getContext();
        ResupplyManager.getInstance().showResupplyDialog(activity, purchaseData, new ContactServiceAction<JSONObject>()
        {
            @Override
            public void onContactService()
            {
                // The callback is optional, and the step is then ended as a failure with the
                // default message.
                if (ResupplyAction.this.contactServiceCallback != null) {
                    ResupplyAction.this.contactServiceCallback.contactCS(activity);
                }
                onResupplyFailure(null, null);
            }

            @Override
            public void onResupplyCancel()
            {
                // A cancel is reported exactly like a failure with no message.
                onResupplyFailure(null, null);
            }

            @Override
            public void onResupplyFailure(String msg, ResupplyInfo resupplyInfor)
            {
                // A null or empty message is replaced by the localized network error text before
                // it reaches the listener.
                String errorMsg = TextUtils.isEmpty(msg) ? ResourceUtils.getString(realChain.getContext(), "r1_network_error") : msg;
                com.valtelin.sdk.purchase.listener.PurchaseListener chainListener = realChain.listener;
                if (chainListener != null) {
                    chainListener.resupplyEnd(20060, errorMsg, purchaseData);
                }
                ResupplyAction.this.handleResupplyError(realChain.getContext(), realChain, purchaseData,"ResupplyAction", 20060, errorMsg, null);
            }

            @Override
            public void onResupplySuccess(JSONObject resultJson, ResupplyInfo resupplyInfor)
            {
                com.valtelin.sdk.purchase.listener.PurchaseListener chainListener = realChain.listener;
                if (chainListener != null) {
                    // The listener is told success before the null check, so a null answer
                    // produces resupplyEnd(1) followed by resupplyEnd(20060) from
                    // onResupplyFailure.
                    chainListener.resupplyEnd(1, "SUCCESS", purchaseData);
                }
                if (resultJson == null)
                {
                    onResupplyFailure(null, resupplyInfor);
                    return;
                }
                // optInt returns 0 when "result" is missing, so that counts as failure; e.g.
                // {"result":1,"msg":"ok"} stores ok with status 1, code 1 and "ok", while
                // {"result":0} stores not ok with status 0, code 20060 and an empty message.
                int result = resultJson.optInt("result");
                String msg = resultJson.optString("msg");
                if (result == 1) {
                    ResupplyAction.this.setResupplyResult(purchaseData, true, 1, 1, msg);
                } else {
                    ResupplyAction.this.setResupplyResult(purchaseData, false, 0, 20060, msg);
                }
                // Both outcomes hand the purchase on with proceed, and the stored purchase result
                // is what tells them apart.
                realChain.proceed(purchaseData);
            }
        });
    }

    private void setResupplyResult(StorePurchaseData storePurchaseData, boolean isOk, int status, int errorCode, String errorMsg)
    {
        setPurchaseResult(new PurchaseResult<>(status, errorCode, errorMsg, isOk, storePurchaseData));
    }

    /**
     * The stored result always uses code 20060 and status 2 with a "[10001]"-prefixed message,
     * while the given errorCode goes only to the finish; the message is already filled here, so
     * netErrorCallback keeps it.
     */
    private void handleResupplyError(Context context, com.valtelin.sdk.chain.ActionChain realChain, StorePurchaseData storePurchaseData, String step, int errorCode, String errorMsg, Map<String, Object> params)
    {
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = ResourceUtils.getString(context, "r1_network_error");
        }
        setResupplyResult(storePurchaseData, false, 2, 20060, "[10001]" + errorMsg);
        super.netErrorCallback(context, realChain, step, errorCode, errorMsg, params);
    }
}
