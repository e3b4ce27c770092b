/*
 * Forwards purchase analysis reports to a PurchaseAnalyzeHandler obtained from the Router service
 * registry. Both public methods resolve the handler through getAnalyzeHandler and silently drop
 * the report when no service is registered. The handler found on the first successful lookup is
 * kept in a static field and reused.
 */
package com.valtelin.sdk.cache;

import android.content.Context;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.valtelin.sdk.routing.Router;

@Deprecated
public class PurchaseAnalyzeHelper {

    private static PurchaseAnalyzeHandler analyzeHandler;

    public static void analyzePurchaseInfo(Context context, int sessionId, int errorCode, String errorMsg, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo) {
        if (getAnalyzeHandler() != null) {
            // Reads the field directly because the getAnalyzeHandler call just above has already
            // filled it when non-null.
            analyzeHandler.analyzePurchaseInfo(context, sessionId, errorCode, errorMsg, platform, purchaseInfo);
        }
    }

    public static void analyzeStorePurchaseData(Context context, int sessionId, int errorCode, String errorMsg, PlatformInfo.Platform platform, StorePurchaseData purchaseData) {
        if (getAnalyzeHandler() != null) {
            analyzeHandler.analyzeStorePurchaseData(context, sessionId, errorCode, errorMsg, platform, purchaseData);
        }
    }

    /**
     * The Router is asked again on every call for as long as the lookup keeps returning null; once
     * a service is found, the Router is not consulted again.
     */
    private static PurchaseAnalyzeHandler getAnalyzeHandler() {
        if (analyzeHandler == null) {
            analyzeHandler = Router.getInstance().getService(PurchaseAnalyzeHandler.class);
        }
        return analyzeHandler;
    }
}
