/*
 * Runs a list of BaseAction steps in order and reports one purchase outcome. proceed starts the
 * action at an index and hands it a child ActionChain that shares the same actions list, request
 * and client, with step set to the index after it. The action reports back through finished, whose
 * status selects cancel, failure, success or error handling, posted through
 * ExecutorManager.runOnMainThread. Success reads the finished action's stored PurchaseResult and
 * proceeds to the next index. Once the index passes the end, the last action's result goes out
 * through notifySuccess, while any failure, error or cancel stops the run and goes to the same
 * dispatcher.
 */
package com.valtelin.sdk.chain;

import android.content.Context;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.billing.ProductCacheSettings;
import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.purchase.listener.PurchaseQueryListener;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.purchase.PurchaseRequest;
import com.valtelin.sdk.purchase.PurchaseService;
import com.valtelin.sdk.callback2.PurchaseResultDispatcher;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.util.ExecutorManager;
import com.valtelin.sdk.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 多action责任链串联工作流。
 */
public class ActionChain extends Chain {
    public static final String CHAIN_TAG = "ActionChain";
    public static final String ERROR_PURCHASE_MESSAGE = "Error during purchase.";
    /**
     * Position in actions of the next action to run. A child chain built for step n gets n + 1.
     */
    public final int step;

    public PurchaseQueryListener limitedStrategy;

    public PurchaseRequest purchaseAction;
    /**
     * Held softly so the chain does not keep the Context strongly reachable; getContext returns
     * null once the reference is cleared.
     */
    private SoftReference<Context> contextRef;


    /**
     * 已执行action的下标依次拼接
     */
    public String actionFlow;

    /**
     * 责任链中的action列表
     */
    public List<BaseAction> actions;

    /**
     * A fresh PurchaseResultDispatcher per chain, built from the request, this chain and the
     * request's listener; every notify method forwards to it.
     */
    private PurchaseListener callback;

    public PurchaseService deliveryService;

    /**
     * 开头处插入的action
     */
    public List<BaseAction> preActions = new ArrayList<>();

    /**
     * 末尾处追加的action
     */
    public List<BaseAction> appendedActions = new ArrayList<>();

    public ActionChain(Context context,
                       List<BaseAction> actionList,
                       int index,
                       PurchaseHandler paymentController,
                       PurchaseRequest purchaseAction) {
        // Starts with an empty actionFlow, so getFlowCode returns -1 until proceed has run an
        // action.
        this(context, actionList, index, paymentController, purchaseAction, "");
    }

    /**
     * Copies the request-derived values once. purchaseAction must not be null, since its getters
     * are called here, and every child chain rereads them from the same request.
     */
    public ActionChain(Context context,
                       List<BaseAction> actionList,
                       int index,
                       PurchaseHandler paymentController,
                       PurchaseRequest purchaseAction,
                       String actionFlow) {
        this.contextRef = new SoftReference<>(context);
        this.actions = actionList;
        this.step = index;
        this.purchaseClient = paymentController;

        this.purchaseAction = purchaseAction;
        this.purchaseInfo = purchaseAction.getPurchaseInfo();
        this.deliveryService = purchaseAction.getServerAction();
        this.callback = createCallback(purchaseAction);
        this.listener = purchaseAction.getStatusListener();
        this.limitedStrategy = purchaseAction.getLimitedStrategy();
        this.actionFlow = actionFlow;
    }

    /**
     * Hook used by proceed to build the chain for each step, so a subclass can return its own
     * chain type; the new chain takes this chain's current context from getContext().
     */
    protected ActionChain createChain(Context context, List<BaseAction> actionList, int index,
                                      PurchaseHandler paymentController, PurchaseRequest purchaseAction, String actionFlow) {
        return new ActionChain(getContext(), actionList, index, paymentController, purchaseAction, actionFlow);
    }

    private PurchaseListener createCallback(PurchaseRequest purchaseAction) {
        return new PurchaseResultDispatcher(purchaseAction, this, purchaseAction.getPurchaseListener());
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * The extras decide the route. An action's onFailure(5, "x") arrives here with null extras and
     * becomes notifyFailure(5, "x"), while non-null extras go to notifyError.
     */
    protected void handleFailed(String tag, int code, String msg, Map<String, Object> extParams) {
        LogHelper.d(CHAIN_TAG, "handleCallbackFailed step=" + tag + " errorCode=" + code + " errorMsg=" + msg + " ext=" + extParams);
        if (extParams != null) {
            notifyError(code, msg, extParams);
        } else {
            notifyFailure(code, msg);
        }
    }

    /**
     * The code and message passed in are only logged; the outcome comes from the PurchaseResult
     * stored on the action that just finished.
     */
    protected void handleSuccess(String tag, int code, String msg, Map<String, Object> extParams) {
        LogHelper.d(CHAIN_TAG, "handleCallbackSuccess step=" + tag + " errorCode=" + code + " errorMsg=" + msg + " ext=" + extParams);

        // step is the next step, so the action that just finished is at step - 1.
        if (actions != null && step >= 0 && step <= actions.size()) {
            //Consider result from previous action in the list. 当前动作执行结果
            BaseAction currAction = actions.get(step - 1);
            // A code derived from the tag, used when the action stored no result or a cast fails
            // below.
            int newErrorCode = BaseAction.getErrorCodeByStep(tag);
            PurchaseResult<Object> purchaseResult = currAction.getPurchaseResult();
            LogHelper.d(CHAIN_TAG, "curr purchaseResult=" + StringUtils.toLogString(purchaseResult));
            if (purchaseResult == null) {
                notifyFailure(newErrorCode, ERROR_PURCHASE_MESSAGE);
            } else {
                // A ClassCastException raised while checking or passing on the result becomes a
                // failure with the tag-derived code, rather than escaping the posted task.
                try {
                    if (purchaseResult.isSuccess()) {
                        // On success the chain moves on with the finished action's own params, not
                        // its result. For a chain with step 2, action 1's params go to action 2.
                        handleResult(tag, purchaseResult, currAction.getParams());
                    } else {
                        notifyFailure(purchaseResult.getCode(), purchaseResult.getMsg());
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    notifyFailure(newErrorCode, ERROR_PURCHASE_MESSAGE);
                }
            }
        } else {
            // Reached when there is no action list or step lies outside 0..size.
            notifyFailure(10000, ERROR_PURCHASE_MESSAGE);
        }
    }

    /**
     * Override point between a successful step and the next one; the default ignores
     * purchaseResult and continues at step.
     */
    protected void handleResult(String tag, PurchaseResult purchaseResult, Object params) {
        proceed(params);
    }

    public boolean isCancelled() {
        return purchaseAction == null ? false : purchaseAction.isCancelled();
    }

    /**
     * Status values are -1 for cancel, 0 for failure, 1 for success and 2 for error; any other
     * value is treated as a failure. The dispatch is posted as a Runnable to
     * ExecutorManager.runOnMainThread rather than run inline.
     */
    @Override
    public void finished(final String tag, final int status, final int code, final String msg, final Map<String, Object> extParams) {
        LogHelper.d(CHAIN_TAG, "finished step=" + tag + " statusCode=" + status + " errorCode=" + code + " errorMsg=" + msg + " ext=" + extParams);
        ExecutorManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case -1:
                        handleCancel(tag, code, msg, extParams);
                        break;
                    case 0:
                        handleFailed(tag, code, msg, extParams);
                        break;
                    case 1:
                        handleSuccess(tag, code, msg, extParams);
                        break;
                    case 2:
                        handleError(tag, code, msg, extParams);
                        break;
                    default:
                        handleFailed(tag, code, msg, extParams);
                        break;
                }
            }
        });
    }

    /**
     * Unlike handleFailed, this calls notifyError even when extParams is null.
     */
    protected void handleError(String tag, int code, String msg, Map<String, Object> extParams) {
        LogHelper.d(CHAIN_TAG, "handleCallbackError step=" + tag + " errorCode=" + code + " errorMsg=" + msg + " ext=" + extParams);
        notifyError(code, msg, extParams);
    }

    /**
     * A cancel that carries extras is reported as an error, not as a cancel.
     */
    protected void handleCancel(String tag, int code, String msg, Map<String, Object> extParams) {
        LogHelper.d(CHAIN_TAG, "handleCallbackCancel step=" + tag + " errorCode=" + code + " errorMsg=" + msg + " ext=" + extParams);
        if (extParams != null) {
            notifyError(code, msg, extParams);
        } else {
            notifyCancel();
        }
    }

    /**
     * Returns the action before step, except that step 0 gives the first action itself. For
     * example, step 3 gives index 2, and the method returns null when that index is past the end
     * of the list.
     */
    protected BaseAction getPreviousAction() {
        int previousIndex = step == 0 ? 0 : step - 1;
        if (actions != null && previousIndex < actions.size()) {
            return actions.get(previousIndex);
        }
        return null;
    }

    /**
     * Continues at step, which is the action after the one that owns this chain.
     */
    @Override
    public void proceed(Object params) {
        proceed(params, step);
    }

    /**
     * A negative index throws, and an index past the end closes the run; otherwise the action at
     * curIndex starts with a child chain.
     */
    @Override
    public void proceed(Object params, int curIndex) {
        LogHelper.d(CHAIN_TAG, "proceed index = " + curIndex + " params=" + StringUtils.toLogString(params));
        if (curIndex < 0) {
            throw new RuntimeException("proceed error index = " + curIndex);
        }
        // Past the end, the outcome is taken from the last action run, at curIndex - 1, rather
        // than from params.
        if (curIndex >= actions.size()) {
            LogHelper.w(CHAIN_TAG, curIndex + " out of bounds!!");
            //prev action is at curNumber -1
            PurchaseResult<Object> prevPurchaseResult = actions.get(curIndex - 1).getPurchaseResult();
            LogHelper.d(CHAIN_TAG, "pre index=" + (curIndex - 1) + " purchaseResult=" + StringUtils.toLogString(prevPurchaseResult));
            if (prevPurchaseResult == null) {
                LogHelper.w(CHAIN_TAG, "pre purchaseResult is null!!callback failed!!");
                notifyFailure(10000, ERROR_PURCHASE_MESSAGE);
            } else {
                if (!prevPurchaseResult.isSuccess()) {
                    LogHelper.w(CHAIN_TAG, "pre purchaseResult is failed!!code=" + prevPurchaseResult.getCode() + " msg:" + prevPurchaseResult.getMsg());
                    notifyFailure(prevPurchaseResult.getCode(), prevPurchaseResult.getMsg());
                } else {
                    //do success
                    try {
                        // The value of getResult goes to the dispatcher as is.
                        notifySuccess(prevPurchaseResult.getResult());
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        notifyFailure(10000, ERROR_PURCHASE_MESSAGE);
                    }
                }
            }
            return;
        }
        final BaseAction currAction = actions.get(curIndex);
        LogHelper.d(CHAIN_TAG, "proceed index = " + curIndex + " currentAction is " + currAction.actionName);
        // Cancellation only stops actions marked cancelable; a non-cancelable action still starts
        // after the request is cancelled.
        if (isCancelled() && currAction.isCancelable()) {
            LogHelper.d(CHAIN_TAG, "user cancel! currentAction is " + currAction.actionName);
            notifyCancel();
            return;
        }

        // actionFlow += curIndex also changes this chain's own actionFlow before the child
        // receives it. Starting from "", running index 0 gives "0", and that child's run of index
        // 1 gives "01". The child gets the same actions list, not a copy.
        BaseAction.Chain childChain = createChain(getContext(), actions, curIndex + 1, purchaseClient, purchaseAction, actionFlow += curIndex);
        currAction.start(childChain, params);
    }


    /**
     * Inserts at the front of the shared actions list, shifting every later index. Call it before
     * proceed, because child chains keep their step as a fixed index.
     */
    public void setPreActions(BaseAction... actions) {
        if (actions != null && actions.length > 0) {
            // Arrays.asList gives a fixed-size view. Only this.actions has to accept insertion.
            this.preActions = Arrays.asList(actions);
            this.actions.addAll(0, this.preActions);
        }
    }

    /**
     * Accepts indices 0 through size inclusive, so size appends. A null action or an out-of-range
     * index returns false and leaves the list unchanged.
     */
    public boolean addAction(int insertIndex, BaseAction action) {
        if (action == null) {
            return false;
        }
        if (insertIndex < 0 || insertIndex > actions.size()) {
            return false;
        }
        actions.add(insertIndex, action);
        return true;
    }

    /**
     * Returns the first index whose actionName equals the given name, or -1 for an empty name or
     * no match.
     */
    public int indexOfAction(String actionName) {
        if (StringUtils.isEmpty(actionName)) {
            return -1;
        }
        for (int i = 0; i < actions.size(); i++) {
            BaseAction act = actions.get(i);
            if (actionName.equals(act.actionName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends to the end of actions. appendedActions keeps only the arguments as a fixed-size
     * list, separate from the full list.
     */
    public void setAfterActions(BaseAction... actions) {
        if (actions != null && actions.length > 0) {
            this.appendedActions = Arrays.asList(actions);
            this.actions.addAll(appendedActions);
        }
    }

    /**
     * Replaces the status listener the constructor took from the request; callback, which receives
     * the results, is not affected.
     */
    public void setChainListener(com.valtelin.sdk.purchase.listener.PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the digit recorded just before the first occurrence of actionIndex in actionFlow.
     * With actionFlow "012", index 2 is found at position 2, giving 1; index 0 is at position 0,
     * giving -1; and index 5 is absent, giving the last digit, 2. An empty actionFlow gives -1.
     */
    protected int getFlowCode(int actionIndex) {
        if (StringUtils.isEmpty(actionFlow)) {
            return -1;
        }
        String indexStr = String.valueOf(actionIndex);
        int position = actionFlow.indexOf(indexStr);
        if (position == -1) {
            return Integer.parseInt(actionFlow.substring(actionFlow.length() - 1));
        } else if (position == 0) {
            return -1;
        } else {
            return Integer.parseInt(actionFlow.substring(position - 1, position));
        }
    }

    /**
     * Does nothing when callback is null, as do notifyError, notifyFailure and notifyCancel.
     */
    public  void notifySuccess(Object t){
        PurchaseListener listener = callback;
        if(listener != null){
            listener.onSuccess(t);
        }
    }

    /**
     * Falls back to a new default ProductCacheSettings, built on each call, when there is no
     * request or the request has no settings.
     */
    public ProductCacheSettings getCacheSettings() {
        ProductCacheSettings inAppCacheSettings = purchaseAction != null ? purchaseAction.getProductCacheSettings() : null;
        if (inAppCacheSettings == null) {
            //change to default value
            inAppCacheSettings = new ProductCacheSettings();
        }
        return inAppCacheSettings;
    }

    public void notifyError(int resultCode, String debugMsg, Map<String, Object> extParams){
        PurchaseListener listener = callback;
        if(listener != null){
            listener.onError(resultCode, debugMsg, extParams);
        }
    }

    public void notifyFailure(int resultCode, String debugMsg){
        PurchaseListener listener = callback;
        if(listener != null){
            listener.onFailure(resultCode, debugMsg);
        }
    }

    public void notifyCancel(){
        PurchaseListener listener = callback;
        if(listener != null){
            listener.onCancel();
        }
    }
}
