/*
 * Callback that receives a result code, a message, the finished action and its trigger.
 */
package com.valtelin.sdk.listener4;

import com.valtelin.sdk.core.tca.model.Trigger;
import com.valtelin.sdk.tca.TcaAction;

public interface ActionFinishedListener {
    void onFinished(int resultCode, String resultMsg, TcaAction<?> action, Trigger trigger);
}
