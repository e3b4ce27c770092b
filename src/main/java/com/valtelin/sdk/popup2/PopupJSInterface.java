/*
 * Every bridge call except closeWebview carries its arguments as one JSON string for the
 * implementer to parse.
 */
package com.valtelin.sdk.popup2;

/**
 * The calls a popup page makes on its JS bridge object.
 */
public interface PopupJSInterface {

    void closeWebview();

    void initPopupInfo(String jsonParams);

    void notifyVisit(String jsonParams);

    void onPopupWindowFinished(String jsonParams);

    void queryProductDetails(String jsonParams);

    void startInAppPurchase(String jsonParams);
}
