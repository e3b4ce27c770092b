/*
 * Sits between the purchase flow and the caller's listener: each failure is turned into an error
 * code for the ActionChain step that was running, the request is finished, and the listener is
 * told. Codes -1, 20070, 10003 and 20080 always pass through unchanged. With a chain, a step of 0
 * or less gives 20000, a step past the last action gives 10000, codes 20000–20060 pass through,
 * and otherwise the running action's name picks the code. Cancel is reported to the listener as an
 * error, and success finishes the request before forwarding.
 */
package com.valtelin.sdk.callback2;

import android.text.TextUtils;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.json.ClassInstantiator;
import com.valtelin.sdk.purchase.PurchaseRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付回调封装类，根据步骤进行回调
 */
public class PurchaseResultDispatcher implements PurchaseListener {

    /**
     * Chain whose current step decides the reported error code; when null, resolveErrorCode keeps
     * the caller's code.
     */
    protected ActionChain actionChain;
    protected PurchaseListener purchaseListener;
    /**
     * Set only by the three-argument constructor; when present it is finished on success and on
     * every failure path.
     */
    protected PurchaseRequest purchaseAction;

    public PurchaseResultDispatcher(ActionChain actionChain, PurchaseListener purchaseListener) {
        this.actionChain = actionChain;
        this.purchaseListener = purchaseListener;
    }

    public PurchaseResultDispatcher(PurchaseRequest purchaseAction, ActionChain actionChain, PurchaseListener purchaseListener) {
        this.purchaseAction = purchaseAction;
        this.actionChain = actionChain;
        this.purchaseListener = purchaseListener;
    }


    /**
     * Because -1 is a final code, resolveErrorCode always returns -1 here whatever the step, so
     * EXT_MSG carries -1; the listener sees a cancel as onError(-1, ...) and never as onCancel.
     */
    @Override
    public void onCancel() {
        int stepCode = resolveErrorCode(-1, false);
        String errMsg = "取消";

        //取消以错误回调通知，扩展信息中带上步骤错误码
        finishPurchaseAction(stepCode, errMsg, null);
        if (purchaseListener != null) {
            Map<String, Object> exMap = new HashMap<>();
            exMap.put("EXT_MSG", stepCode);
            purchaseListener.onError(-1, "Recharge canceled", exMap);
        }

    }

    @Override
    public void onError(int errorCode, String errorMsg, Map extMsgMap) {
        // A message containing "10001" marks another unfinished payment; it only changes deliver
        // steps (20050 instead of 20051) and order-id steps (20020 instead of 20021). Example:
        // "err 10001" while DeliverAction runs gives 20050.
        boolean otherUnfinishPayment = false;
        if (errorMsg != null && errorMsg.contains(String.valueOf(10001))) {
            otherUnfinishPayment = true;
        }
        int stepCode = resolveErrorCode(errorCode, otherUnfinishPayment);
        finishPurchaseAction(stepCode, errorMsg, extMsgMap);

        // The listener gets the resolved step code rather than errorCode; the message and map are
        // passed on as given.
        if (purchaseListener != null) {
            purchaseListener.onError(stepCode, errorMsg, extMsgMap);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // Same mapping as onError, only without an extra-message map.
        boolean otherUnfinishPayment = false;
        if (errorMsg != null && errorMsg.contains(String.valueOf(10001))) {
            otherUnfinishPayment = true;
        }
        int stepCode = resolveErrorCode(errorCode, otherUnfinishPayment);
        finishPurchaseAction(stepCode, errorMsg, null);

        if (purchaseListener != null) {
            purchaseListener.onFailure(stepCode, errorMsg);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        if (purchaseAction != null) {
            purchaseAction.requestFinish();
        }
        if (purchaseListener != null) {
            purchaseListener.onSuccess(obj);
        }
    }

    /**
     * The code, message and map are not used here; the only effect is requestFinish, and only when
     * a request was supplied.
     */
    protected void finishPurchaseAction(int stepCode, String errMsg, Map extMsgMap) {
        if (purchaseAction != null) {
            purchaseAction.requestFinish();
        }
    }

    /**
     * Joins the message and the "ext_msg" value with "-" only when that value is non-empty and
     * differs, e.g. "Pay failed" and "timeout" give "Pay failed-timeout"; otherwise the message
     * comes back as is.
     */
    @Deprecated
    private String appendExtMessage(String errMsg, Map ext) {
        if (ext != null && ext.containsKey("ext_msg")) {
            Object extMsg = ext.get("ext_msg");
            String exMsgStr = extMsg == null ? "" : extMsg.toString();
            if (!TextUtils.isEmpty(exMsgStr) && !exMsgStr.equals(errMsg)) {
                StringBuilder sb = new StringBuilder();
                sb.append(errMsg).append("-").append(exMsgStr);
                errMsg = sb.toString();
            }
        }
        return errMsg;
    }


    /**
     * The order of checks matters: final codes first, then the step bounds, then the 20000–20060
     * pass-through, then the action name.
     */
    private int resolveErrorCode(int pCode, boolean otherUnfinishPayment) {
        //最终错误码，直接返回
        if (isFinalErrorCode(pCode)) {
            return pCode;
        }

        if (actionChain != null) {
            int err;
            int step = actionChain.step;
            // step is 1-based. Since the bounds checks come before the range pass-through, pCode
            // 20030 with step 0 still becomes 20000.
            if (step <= 0) {
                return 20000;
            } else if (step > actionChain.actions.size()) {
                return 10000;
            } else {
                //20000~20060 区间的错误码直接返回
                if (20000 <= pCode && pCode <= 20060) {
                    return pCode;
                }
                // Example: step 2 with actions [InitAction, QueryAction] looks at QueryAction and
                // yields 20010. A null actionName makes the String switch throw
                // NullPointerException.
                BaseAction action = actionChain.actions.get(actionChain.step - 1);
                String name = action.actionName;
                switch (name) {
                    case "InitAction":
                    case "SubsInitAction":
                        err = 20000;
                        break;
                    case "ConsumeListAction":
                        err = 20041;
                        break;
                    case "ConsumeAction":
                        err = 20040;
                        break;
                    case "DeliverAction":
                    case "DeliverPutExtAction":
                    case "DeliverAsyncAction":
                        if (otherUnfinishPayment) {
                            err = 20050;
                        } else {
                            err = 20051;
                        }
                        break;
                    case "QueryAction":
                    case "SubsQueryAction":
                        err = 20010;
                        break;
                    case "ShowInAppMsgsAction":
                        err = 20090;
                        break;
                    case "GetBillingConfigAction":
                        err = 20095;
                        break;
                    case "SubsPurchaseAction":
                    case "InAppPurchaseAction":
                        err = 20030;
                        break;
                    case "GetOrderIdAsyncAction":
                    case "GetOrderIdAction":
                        if (otherUnfinishPayment) {
                            err = 20020;
                        } else {
                            err = 20021;
                        }
                        break;
                    case "AcknowledgeAction":
                        err = 20045;
                        break;
                    case "SubsAckListAction":
                        err = 20046;
                        break;
                    // Action names not listed here get their code from
                    // BaseAction.getErrorCodeByStep.
                    default:
                        err = BaseAction.getErrorCodeByStep(name);
                        break;
                }
                return err;
            }
        }

        // Without a chain there is no step to map from, so the caller's code is kept.
        return pCode;
    }

    /**
     * Codes that are never remapped by step, whichever action is running.
     */
    private static boolean isFinalErrorCode(int errorCode) {
        return errorCode == -1 || errorCode == 20070 ||
                errorCode == 10003 ||
                errorCode == 20080;
    }

    /**
     * Loads the monitor class named in the string by reflection, calls its static getInstance,
     * then trackPurchaseFailed with the four arguments; the checked reflection exceptions are
     * printed and swallowed, so they never reach the caller.
     */
    @Deprecated
    private final void reportPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String errorMsg) {
        try {
            Class<?> clazz = Class.forName("com.valtelin.sdk.core.monitor.RiverDataMonitor");
            Method getInstanceMethod = null;
            try {
                getInstanceMethod = clazz.getDeclaredMethod("getInstance");
                ClassInstantiator.makeAccessible(getInstanceMethod);
                try {
                    Object object = getInstanceMethod.invoke(null);
                    Method trackPurchaseFailedMethod = clazz.getDeclaredMethod("trackPurchaseFailed", PurchaseInfo.class, PlatformInfo.Platform.class, int.class, String.class);
                    ClassInstantiator.makeAccessible(trackPurchaseFailedMethod);
                    trackPurchaseFailedMethod.invoke(object, purchaseInfo, platform, errorCode, errorMsg);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
