/*
 * Singleton that reports purchase errors to a PurchaseListener. The detail code is put in brackets
 * before the message, and the detail code and cancel flag go into a map. For example,
 * notifyError(l, s, "fail", 7) calls onError(s, "[7]fail", {ERROR_DETAIL_CODE=7,
 * IS_CANCEL=false}).
 */
package com.valtelin.sdk.billing;

import androidx.annotation.NonNull;

import com.valtelin.sdk.callback2.PurchaseListener;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ErrorNotifier {

    public static final ErrorNotifier INSTANCE;

    // Falls back to isCancel = false when bit 0x10 of the mask is set.
    public static void notifyError$default(
        ErrorNotifier errorNotifier,
        PurchaseListener purchaseListener,
        int stageCode,
        String msg,
        int otherCode,
        boolean isCancel,
        int mask,
        Object marker
    ) {
        // Only bit 16 of the mask is read; other bits and marker are ignored.
        if ((mask & 16) != 0) {
            isCancel = false;
        }
        errorNotifier.notifyError(purchaseListener, stageCode, msg, otherCode, isCancel);
    }

    public final void notifyError(PurchaseListener<?> listener, int stageCode,
        @NonNull String msg, int otherCode, boolean isCancel
    ) {
        // The map is mutable, and its values are a boxed Integer and a boxed Boolean.
        listener.onError(stageCode, "[" + otherCode + "]" + msg,
            MapsKt.mutableMapOf(
                TuplesKt.to("ERROR_DETAIL_CODE", otherCode),
                TuplesKt.to("IS_CANCEL", isCancel)
            )
        );
    }

    public final void notifyError(PurchaseListener<?> listener, int stageCode,
        @NonNull String msg, int otherCode
    ) {
        notifyError(listener, stageCode, msg, otherCode, false);
    }

    public final boolean isNetworkError(int responseCode) {
        // 2 and 12 are NETWORK_DOWN and NETWORK_ERROR in BillingStatusCodes.
        return responseCode == 2 || responseCode == 12;
    }

    static {
        INSTANCE = new ErrorNotifier();
    }

    private ErrorNotifier() {
    }
}
