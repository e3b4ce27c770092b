/*
 * Callback receiving a popup's final status code and message map.
 */
package com.valtelin.sdk.share3;

import java.util.Map;

public interface PopupFinishListener {
    void finish(int statusCode, Map<String, String> msg);
}
