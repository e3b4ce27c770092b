/*
 * Defines the shared base for the steps of a purchase chain: a subclass implements run, and
 * callers go through start, which stores the input first so getParams works inside run and its
 * callbacks. A step ends by calling Chain.finished with its step name, a status, an error code, a
 * message and an optional extras map, or by handing an object on with proceed. Any value the step
 * produces is stored with setPurchaseResult for the chain to read. The helpers build the two usual
 * failure finishes: status 2 for network errors and exceptions, and status 0 for unknown errors.
 */
package com.valtelin.sdk.action;

import android.content.Context;
import android.text.TextUtils;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseAction<IN, OUT extends PurchaseResult>
	implements PurchaseResult.Status
{
    /**
     * Step names mapped to reported error codes, filled once in the static block below; several
     * steps share a code, e.g. all three Deliver entries map to 20051.
     */
    private static final Map<String, Integer> ACTION_ERROR_CODES = new HashMap<>();
	public final String actionName;
	private OUT purchaseResult;
	private IN params;
    /**
     * Starts true and changes only through setActionCancelable; isCancelable reads it back.
     */
    public boolean cancelable = true;

    // Error code reported for each action step
    static {
        ACTION_ERROR_CODES.put("ConsumeAction", 20040);
        ACTION_ERROR_CODES.put("ConsumeListAction", 20041);
        ACTION_ERROR_CODES.put("DeliverAction", 20051);
        ACTION_ERROR_CODES.put("DeliverPutExtAction", 20051);
        ACTION_ERROR_CODES.put("DeliverAsyncAction", 20051);
        ACTION_ERROR_CODES.put("GetOrderIdAction", 20021);
        ACTION_ERROR_CODES.put("GetOrderIdAsyncAction", 20021);
        ACTION_ERROR_CODES.put("InAppPurchaseAction", 20030);
        ACTION_ERROR_CODES.put("InitAction", 20000);
        ACTION_ERROR_CODES.put("QueryAction", 20010);
        ACTION_ERROR_CODES.put("QueryProductListAction", 20010);
        ACTION_ERROR_CODES.put("QueryPurchases2Action", 20009);
        ACTION_ERROR_CODES.put("QueryPurchasesAction", 20009);
        ACTION_ERROR_CODES.put("SubsInitAction", 20000);
        ACTION_ERROR_CODES.put("SubsPurchaseAction", 20031);
        ACTION_ERROR_CODES.put("SubsQueryAction", 20011);
        ACTION_ERROR_CODES.put("AcknowledgeAction", 20045);
        ACTION_ERROR_CODES.put("SubsAckListAction", 20046);
        ACTION_ERROR_CODES.put("ShowInAppMsgsAction", 20090);
    }

	public BaseAction(String name) {
		this.actionName = name;
	}

	/**
	 * Falls back to 10000 for a null or empty step and for any name not in the table, e.g.
	 * "QueryAction" gives 20010 and "Foo" gives 10000; containsKey is checked first, so get never
	 * returns null into the int return.
	 */
	public static int getErrorCodeByStep(String step)
    {
        if (TextUtils.isEmpty(step)) return 10000;
        Map<String, Integer> codes = ACTION_ERROR_CODES;
        return codes.containsKey(step) ? codes.get(step) : 10000;
    }

    /**
     * Passes null extras, so the six-argument overload creates a fresh map to hold EXT_MSG.
     */
    public void exceptionCallback(Context context, Chain realChain, String step, int errorCode, Exception e)
    {
        exceptionCallback(context, realChain, step, errorCode, e, null);
    }

    /**
     * Adds the "[10001]" prefix and uses the localized "r1_network_error" text when the message is
     * null or empty, e.g. "timeout" becomes "[10001]timeout".
     */
    public String getNetErrorMsg(Context context, String errorMsg)
    {
        return "[10001]" + (TextUtils.isEmpty(errorMsg) ? ResourceUtils.getString(context, "r1_network_error") : errorMsg);
    }

    public IN getParams() {
		return this.params;
	}

	public OUT getPurchaseResult() {
		return this.purchaseResult;
	}

    public boolean isCancelable() {
        return this.cancelable;
    }

    /**
     * Finishes with status 2 and the prefixed network message; the extras map is forwarded
     * unchanged.
     */
    public void netErrorCallback(Context context, Chain realChain, String step, int errorCode, String errorMsg, Map<String, Object> params)
    {
        realChain.finished(step, 2, errorCode, getNetErrorMsg(context, errorMsg), params);
    }

    public void setActionCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setPurchaseResult(OUT result) {
		this.purchaseResult = result;
	}

	/**
	 * Params are stored before run so that getParams already returns them inside run and in any
	 * callback it registers.
	 */
	public void start(Chain chain, IN params) {
		this.params = params;
		this.run(chain, params);
	}

	public abstract void run(Chain paramActionChain, IN paramIN);

    /**
     * Finishes with status 0 and a fixed English message; unlike the other helpers it needs no
     * Context.
     */
    public void unKnownErrorCallback(Chain realChain, String step, int errorCode, Map<String, Object> params)
    {
        realChain.finished(step, 0, errorCode, "Error during purchase.", params);
    }

    /**
     * Logs the exception, uses the localized message when a Context is present, and otherwise the
     * fixed English text, then finishes with status 2.
     */
    public void exceptionCallback(Context context, Chain realChain, String step, int errorCode, Exception e, Map<String, Object> params)
    {
        LogHelper.exception(this.actionName, e);
        String errorMsg = context != null ? ResourceUtils.getString(context, "r1_gp_purchase_error") : "Error during purchase.";
        StringBuilder sb = new StringBuilder();
        sb.append(e.toString());
        StackTraceElement[] stackTraces = e.getStackTrace();
        // An exception can have an empty stack trace, so the first frame is appended only when one
        // exists.
        if (stackTraces.length >= 1)
        {
            sb.append(System.getProperty("line.separator"));
            sb.append(stackTraces[0].toString());
        }
        // A caller-supplied map is modified in place: EXT_MSG is added to it, not to a copy.
        Map<String, Object> extendParams = params == null ? new HashMap<>(4) : params;
        extendParams.put("EXT_MSG", sb.toString());
        realChain.finished(step, 2, errorCode, errorMsg, extendParams);
    }

	/**
	 * Callback interface the actions report to: finished ends a step with its outcome, and proceed
	 * passes an object on to the next stage.
	 */
	public interface Chain
	{
		void finished(String step, int status, int errorCode, String errorMsg, Map<String, Object> params);

        void proceed(Object param);

        void proceed(Object param, int type);
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return null;
	}

}
