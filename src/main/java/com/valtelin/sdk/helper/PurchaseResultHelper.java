/*
 * Turns a purchase status code and parameter map into the SDK's result handling. PurchaseCallback
 * is the SDKCallback given to purchase flows. Its onResult wraps the code, params, purchase info,
 * store name and the caller's StatusCallback in a PurchaseEvent. It then dispatches that event
 * into a linked chain of stages. createCallback builds such a wrapper, and reportPurchaseResult
 * hands one to BasePurchasePresenter.notifyError together with an error code and message. Error
 * dialogs are suppressed while the shared testMode flag is on or the theme color is -1.
 */
package com.valtelin.sdk.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.valtelin.sdk.callback.StatusCallback;
import com.valtelin.sdk.callback2.DataCallback;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.config3.LaasGlobalKeys;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.dialog4.DialogManager;
import com.valtelin.sdk.purchase.chain.EventHandler;
import com.valtelin.sdk.purchase.chain.PurchaseEvent;
import com.valtelin.sdk.purchase.presenter.BasePurchasePresenter;
import com.valtelin.sdk.purchase.stage.OptimizeMsgStage;
import com.valtelin.sdk.purchase.stage.PurchaseFailedStage;
import com.valtelin.sdk.purchase.stage.StatusCodeStage;
import com.valtelin.sdk.util.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseResultHelper {
    /**
     * Maps a code parsed from a "[code]message" string to the name of a string resource, used by
     * onResult_Old; several codes share a key, for example -3, -1 and 2 all map to
     * r1_gp_service_disconnect.
     */
    @Deprecated
    public static SparseArray<String> errorKeys = new SparseArray<>(16);
    public static final String DATA_NULL_MSG = "data is null";

    /**
     * Shared by every PurchaseCallback through isSilent; written by setTestMode and
     * testModeListener.
     */
    private static boolean testMode = false;

    /**
     * A value of "1" switches test mode off and "0" switches it on; empty or any other value
     * leaves the flag unchanged.
     */
    public static final DataCallback<String> testModeListener = new DataCallback<String>() {
        @Override
        public void onDataReceived(String value) {
            if (StringUtils.isNotEmpty(value)) {
                if ("1".equals(value)) {
                    testMode = false;
                } else if ("0".equals(value)) {
                    testMode = true;
                }
            }
        }
    };

    static {
        errorKeys.put(-3, "r1_gp_service_disconnect");
        errorKeys.put(-2, "r1_gp_purchase_error");
        errorKeys.put(-1, "r1_gp_service_disconnect");
        errorKeys.put(1, "r1_gp_user_canceled");
        errorKeys.put(2, "r1_gp_service_disconnect");
        errorKeys.put(3, "r1_gp_service_unavailable");
        errorKeys.put(4, "r1_gp_item_unavailable");
        errorKeys.put(5, "r1_gp_purchase_error");
        errorKeys.put(6, "r1_gp_purchase_error");
        errorKeys.put(7, "r1_gp_item_already_owned");
        errorKeys.put(8, "r1_gp_item_not_owned");
    }

    public static void setTestMode(boolean testMode) {
        PurchaseResultHelper.testMode = testMode;
    }

    /**
     * Overload that always passes uploadMsg as true, so PurchaseFailedStage is part of the chain.
     */
    public static SDKCallback createCallback(Activity act, final PurchaseInfo purchaseInfo
            , final int dialogThemeColor, SDKCallback sdkCallback) {
        return createCallback(act, purchaseInfo, dialogThemeColor, true, sdkCallback);
    }

    /**
     * Keeps the activity behind a SoftReference so a pending callback does not hold it in memory;
     * once it is collected, activityRef.get() returns null and that null is passed to the stages,
     * dialogs and resource lookups.
     */
    public static class PurchaseCallback extends SDKCallback {
        private SoftReference<Activity> activityRef;
        private PurchaseInfo purchaseInfo;
        private int dialogThemeColor;
        private StatusCallback callback;
        /**
         * Stays true with the four-argument constructor.
         */
        private boolean uploadMsg = true;

        public PurchaseCallback(Activity context, PurchaseInfo purchaseInfo, int dialogThemeColor, StatusCallback callback) {
            this.activityRef = new SoftReference<>(context);
            this.purchaseInfo = purchaseInfo;
            this.dialogThemeColor = dialogThemeColor;
            this.callback = callback;
        }

        public PurchaseCallback(Activity context, PurchaseInfo purchaseInfo, int dialogThemeColor, boolean uploadMsg, StatusCallback callback) {
            this.activityRef = new SoftReference<>(context);
            this.purchaseInfo = purchaseInfo;
            this.dialogThemeColor = dialogThemeColor;
            this.uploadMsg = uploadMsg;
            this.callback = callback;
        }

        @Override
        public void onResult(int code, Map<String, String> params) {
            // The chain is linked back to front, each stage receiving its successor:
            // StatusCodeStage, then PurchaseFailedStage only when uploadMsg is set, then
            // OptimizeMsgStage with null as the last link; isSilent() is read now, so test mode is
            // captured at result time.
            EventHandler thirdStage = new OptimizeMsgStage(activityRef.get(), dialogThemeColor, isSilent(), null);
            if (uploadMsg) {
                thirdStage = new PurchaseFailedStage(activityRef.get(), thirdStage);
            }
            EventHandler secondStage = new StatusCodeStage(activityRef.get(), thirdStage);

            PurchaseEvent.CallbackParams callbackParams = new PurchaseEvent.CallbackParams();
            // Platform is the STORE value from the SDK data bundle, read at the moment the result
            // arrives.
            callbackParams.setPlatform(SDKInformation.getInstance().getDataBundle().getStringData(LaasGlobalKeys.STORE));
            callbackParams.setPurchaseInfo(purchaseInfo);
            callbackParams.setStatusCode(code);
            callbackParams.setParams(params);
            callbackParams.setCallback(callback);
            PurchaseEvent firstEvent = new PurchaseEvent(callbackParams);
            secondStage.dispatch(firstEvent);
        }

        @Deprecated
        public void onResult_Old(int code, Map<String, String> params) {
            // A null map is replaced so the puts below cannot fail; the callback then receives
            // this new map rather than null.
            if (params == null) {
                params = new HashMap<>(8);
            }

            if (code == 1) {
                dispatchResult(code, params, this.callback);
                return;
            }
            String errorMsg = resolveMessage(code, params);
            // errorMsg is stored before the [code] rewrite, so it keeps the unparsed text while
            // msg may be overwritten further down.
            params.put("errorCode", String.valueOf(code));
            params.put("errorMsg", errorMsg);

            //尝试从errorMsg中解析出catch code,构造errorMsg
            Pair<String, String> errorPair = parseErrorPair(errorMsg);
            // Messages without a [code] prefix are shown and reported unchanged.
            if (errorPair == null) {
                showErrorTip(errorMsg);
                dispatchResult(code, params, this.callback);
                return;
            }
            int catchCode;
            String originMsg = errorPair.second;
            try {
                catchCode = Integer.parseInt(errorPair.first);
            } catch (Exception e) {
                e.printStackTrace();

                // -127 marks an unparseable code such as "[abc]text", which falls back to showing
                // the original message.
                catchCode = -127;
            }
            //-127 use default msg
            if (catchCode == -127) {
                showErrorTip(errorMsg);
                dispatchResult(code, params, this.callback);
                return;
            }
            //提示GG没权限
            if (catchCode == 6 && DATA_NULL_MSG.equals(originMsg)) {
                showLackPermTip(catchCode, params);
                dispatchResult(code, params, this.callback);
                return;
            }
            // Codes absent from errorKeys, such as 9, keep the unmodified message.
            String catchKey = errorKeys.get(catchCode);
            if (StringUtils.isEmpty(catchKey)) {
                showErrorTip(errorMsg);
                dispatchResult(code, params, this.callback);
                return;
            }
            //替换成catch到的错误提示
            String customMsg = ResourceUtils.getString(activityRef.get(), catchKey);
            if (TextUtils.isEmpty(customMsg)) {
                customMsg = originMsg;
            }
            errorMsg = "[" + catchCode + "]" + customMsg;
            params.put("msg", errorMsg);
            showErrorTip(errorMsg);
            dispatchResult(code, params, this.callback);
        }

        @Deprecated
        private void showLackPermTip(int errorCode, Map<String, String> params) {
            if (isSilent()) {
                return;
            }
            // Reached only when not silent, so in silent mode msg keeps the value resolved
            // earlier; otherwise msg is set to the same "[code]" text the dialog shows.
            StringBuilder tip = new StringBuilder("[").append(errorCode).append("]")
                    .append(ResourceUtils.getString(activityRef.get(), "r1_gp_store_lack_of_perm"));

            String cta = ResourceUtils.getString(activityRef.get(), "r1_goto_activate");
            String msg = tip.toString();
            params.put("msg", msg);
            DialogManager.INSTANCE.showPurchaseTipDialog(activityRef.get(), dialogThemeColor
                    , PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM, msg, cta);
        }

        @Deprecated
        private String resolveMessage(int responseCode, Map<String, String> params) {
            // A default message is used only when msg is missing or empty: r1_user_cancel for code
            // -1, r1_gp_purchase_error for any other code, and it is written back into params.
            String errorMsg = params.get("msg");
            if (StringUtils.isEmpty(errorMsg)) {
                if (responseCode == -1) {
                    errorMsg = ResourceUtils.getString(activityRef.get(), "r1_user_cancel");
                } else {
                    errorMsg = ResourceUtils.getString(activityRef.get(), "r1_gp_purchase_error");
                }
                params.put("msg", errorMsg);
            }
            return errorMsg;
        }

        @Deprecated
        private void showErrorTip(String msg) {
            if (isSilent()) {
                return;
            }
            new PurchaseErrorTipDialog(activityRef.get(), dialogThemeColor)
                    .setText(msg).show();
        }

        /**
         * 回调上层
         */
        @Deprecated
        private void dispatchResult(final int code, final Map<String, String> params, final StatusCallback callback) {
            callback.onResult(code, params);
        }


        /**
         * A dialogThemeColor of -1 suppresses dialogs for this callback alone, while testMode
         * suppresses them for all callbacks.
         */
        private boolean isSilent() {
            //测试环境直接吞掉所有错误提示
            return testMode || dialogThemeColor == -1;
        }
    }

    public static SDKCallback createCallback(Activity act, final PurchaseInfo purchaseInfo
            , final int dialogThemeColor, boolean uploadMsg, SDKCallback sdkCallback) {
        // Returns null instead of a wrapper when there is no caller callback, so callers must
        // handle a null SDKCallback.
        if (sdkCallback == null) {
            return null;
        }
        return new PurchaseCallback(act, purchaseInfo, dialogThemeColor, uploadMsg, sdkCallback);
    }

    public static void reportPurchaseResult(Activity act, final int dialogThemeColor
            , final PurchaseInfo purchaseInfo
            , int code, String msg, StatusCallback sdkCallback) {
        reportPurchaseResult(act, dialogThemeColor, true, purchaseInfo, code, msg, sdkCallback);
    }

    public static void reportPurchaseResult(Activity act, final int dialogThemeColor, boolean uploadMsg
            , final PurchaseInfo purchaseInfo
            , int code, String msg, StatusCallback sdkCallback) {
        // Without a callback nothing is reported, and notifyError is not called either.
        if (sdkCallback == null) {
            return;
        }
        // The wrapper passed here sends any result that notifyError reports through the same stage
        // chain as a normal purchase result, via onResult.
        BasePurchasePresenter.notifyError(purchaseInfo
                , code, msg, null, new PurchaseCallback(act, purchaseInfo, dialogThemeColor, uploadMsg, sdkCallback));
    }

    /**
     * Both groups are greedy: "[6]data is null" gives ("6", "data is null"), but "[a]b[c]d" gives
     * ("a]b[c", "d") because group 1 runs to the last "]". find() also accepts a bracket pair
     * after leading text. A null message makes the matcher throw, which is caught and yields null,
     * just like no match.
     */
    public static Pair<String, String> parseErrorPair(String errorMsg) {
        try {
            //匹配模式 [code]message 需要提取两个match
            Pattern pattern = Pattern.compile("\\[(.*)\\](.*)");
            Matcher matcher = pattern.matcher(errorMsg);
            if (matcher.find()) {
                return new Pair<>(matcher.group(1), matcher.group(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same greedy matching with two bracket pairs: "[1][2]text" gives ["1", "2", "text"],
     * while "[1][2][3]x" gives ["1][2", "3", "x"] because the first group takes as much as it can.
     */
    public static List<String> parseErrorList(String errorMsg) {
        try {
            //匹配模式 [code][code]message 需要提取三个match
            Pattern pattern = Pattern.compile("\\[(.*)\\]\\[(.*)\\](.*)");
            Matcher matcher = pattern.matcher(errorMsg);
            if (matcher.find()) {
                List<String> data = new ArrayList<>();
                data.add(matcher.group(1));
                data.add(matcher.group(2));
                data.add(matcher.group(3));
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
