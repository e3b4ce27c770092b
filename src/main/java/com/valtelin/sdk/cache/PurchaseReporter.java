/*
 * Forwards purchase and store-purchase reports to a PurchaseAnalyzeHandler obtained through the
 * Router service lookup, passing every argument through unchanged.
 */
package com.valtelin.sdk.cache;

import android.content.Context;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.valtelin.sdk.routing.Router;

@Deprecated
public class PurchaseReporter {

    /**
     * Looked up lazily from Router. While the lookup returns null, every call retries it
     * and the report is dropped.
     */
    private static PurchaseAnalyzeHandler handler;

    public static void reportPurchase(Context context, int status, int type, String desc, PlatformInfo.Platform platform, PurchaseInfo purchase) {
        // getHandler both resolves the handler and stores it in the static field, which is why the
        // field can be used directly after the non-null check.
        if (getHandler() != null) {
            handler.reportPurchase(context, status, type, desc, platform, purchase);
        }
    }

    public static void reportStorePurchase(Context context, int status, int type, String desc, PlatformInfo.Platform platform, StorePurchaseData purchase) {
        if (getHandler() != null) {
            handler.reportStorePurchase(context, status, type, desc, platform, purchase);
        }
    }

    /**
     * Once a non-null handler is found it is kept for the life of the class, and Router is not
     * asked again.
     */
    private static PurchaseAnalyzeHandler getHandler() {
        if (handler == null) {
            handler = Router.getInstance().getService(PurchaseAnalyzeHandler.class);
        }

        return handler;
    }
}
