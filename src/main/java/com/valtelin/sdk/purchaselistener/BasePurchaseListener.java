/*
 * Wraps a caller's PurchaseListener for an action chain and turns failure codes into
 * stage-specific codes before forwarding them. onError and onFailure read the tag of the action at
 * actionChain.step - 1 and swap the code for that stage's code, unless it already lies in
 * 20000–20060. onCancel maps -1 the same way and reports the mapped code under EXT_MSG. Every
 * outcome confirms the PurchaseAction, when one was supplied, before the wrapped listener is
 * notified.
 */
package com.valtelin.sdk.purchaselistener;

import android.text.TextUtils;

import com.valtelin.sdk.util.ReflectUtil;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.purchase.PurchaseAction;
import com.valtelin.sdk.chain.ActionChain;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BasePurchaseListener implements PurchaseListener {
    protected PurchaseAction action;
    protected ActionChain actionChain;
    protected PurchaseListener listener;

    public BasePurchaseListener(PurchaseAction purchaseAction, ActionChain actionChain, PurchaseListener purchaseListener) {
        this.action = purchaseAction;
        this.actionChain = actionChain;
        this.listener = purchaseListener;
    }

    /**
     * Leaves action null, so onPurchaseFinished and onSuccess confirm nothing.
     */
    public BasePurchaseListener(ActionChain actionChain, PurchaseListener purchaseListener) {
        this.actionChain = actionChain;
        this.listener = purchaseListener;
    }

    /**
     * Shared hook for every non-success outcome; the code, message and params are not used here,
     * only the confirmation.
     */
    protected void onPurchaseFinished(int errorCode, String msg, Map params) {
        if (null != this.action) {
            this.action.confirm();
        }


    }

    /**
     * Appends ext_msg after a hyphen, so "Pay failed" with ext_msg "timeout" becomes "Pay
     * failed-timeout"; a null, empty or identical value leaves the message unchanged.
     */
    @Deprecated
    private String appendExtMsg(String originalMsg, Map params) {
        if (params != null && params.containsKey("ext_msg")) {
            Object extMsgValue = params.get("ext_msg");
            String extMsg;
            if (null == extMsgValue) {
                extMsg = "";
            } else {
                extMsg = extMsgValue.toString();
            }

            if (!TextUtils.isEmpty(extMsg) && !extMsg.equals(originalMsg)) {
                originalMsg = originalMsg + "-" + extMsg;
            }
        }

        return originalMsg;
    }

    /**
     * Resolves the monitor class by name and calls getInstance, then trackPurchaseFailed, by
     * reflection; a missing class or method, or an invocation failure, is only printed.
     */
    @Deprecated
    private final void reportPurchaseFailure(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String msg) {
        try {
            Class<?> monitorClass = Class.forName("com.valtelin.sdk.core.monitor.RiverDataMonitor");
            try {
                Method method = monitorClass.getDeclaredMethod("getInstance");
                ReflectUtil.makeAccessible(method);

                try {
                    Object monitor = method.invoke((Object)null);
                    method = monitorClass.getDeclaredMethod("trackPurchaseFailed", PurchaseInfo.class, PlatformInfo.Platform.class, Integer.TYPE, String.class);
                    ReflectUtil.makeAccessible(method);
                    method.invoke(monitor, purchaseInfo, platform, errorCode, msg);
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

    // Maps an error to a code for the chain step that was running when it occurred.
    private int mapErrorCode(int errorCode, boolean is10001) {
        // step is 1-based; at 0 or past the action list no action is running, so the code passes
        // through unchanged.
        if (actionChain == null || actionChain.step <= 0 || actionChain.step > actionChain.actions.size()) {
            return errorCode;
        }

        // Codes already in 20000–20060 pass through, which covers every code this method produces,
        // so a mapped code is never remapped.
        if (20000 <= errorCode && errorCode <= 20060) {
            return errorCode;
        }

        // Tags not listed keep the incoming code; for example, step 3 with a ConsumeAction tag at
        // index 2 turns -1 into 20040.
        switch (actionChain.actions.get(actionChain.step - 1).actionTag) {
            case "InitAction":
            case "SubsInitAction":
                errorCode = 20000;
                break;
            case "DeliverAction":
            case "DeliverPutExtAction":
            case "DeliverAsyncAction":
                errorCode = is10001 ?
                        20050 : 20051;
                break;
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                errorCode = 20030;
                break;
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                errorCode = is10001 ?
                        20020 : 20021;
                break;
            case "QueryAction":
            case "SubsQueryAction":
                errorCode = 20010;
                break;
            case "ConsumeAction":
                errorCode = 20040;
                break;
            case "ConsumeListAction":
                errorCode = 20041;
                break;
            case "AcknowledgeAction":
                errorCode = 20045;
                break;
            case "SubsAckListAction":
                errorCode = 20046;
                break;
        }
        return errorCode;
    }

    @Override
    public void onCancel() {
        // The wrapped listener sees a cancel as onError with code -1, and the stage-mapped code
        // travels in ext under EXT_MSG.
        int errorCode = mapErrorCode(-1, false);
        onPurchaseFinished(errorCode, "取消", null);
        if (null != listener) {
            Map<String, Object> ext = new HashMap<>();
            ext.put("EXT_MSG", errorCode);
            listener.onError(-1, "Recharge canceled", ext);
        }
    }

    @Override
    public void onError(int code, String msg, Map params) {
        // True whenever the message contains the text 10001; during GetOrderIdAction, "error
        // 10001" maps to 20020 instead of 20021.
        boolean is10001 = msg != null && msg.contains(String.valueOf(10001));
        code = mapErrorCode(code, is10001);
        onPurchaseFinished(code, msg, params);
        if (null != listener) {
            listener.onError(code, msg, params);
        }

    }

    @Override
    public void onFailure(int code, String msg) {
        boolean is10001 = msg != null && msg.contains(String.valueOf(10001));
        code = mapErrorCode(code, is10001);
        onPurchaseFinished(code, msg, (Map)null);
        if (null != listener) {
            listener.onFailure(code, msg);
        }

    }

    @Override
    public void onSuccess(Object result) {
        if (null != action) {
            action.confirm();
        }

        if (null != listener) {
            listener.onSuccess(result);
        }

    }
}
