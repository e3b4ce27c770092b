/*
 * Callback that says whether a trigger may go on, with data, or must stop, with a message.
 */
package com.valtelin.sdk.listener4;

import com.valtelin.sdk.core.tca.model.Trigger;

import org.json.JSONObject;

public interface ContinueListener {
    void onContinue(Trigger trigger, JSONObject data);

    void onInterrupt(Trigger trigger, String msg);
}
