/*
 * Callback that receives an ExecuteTask result, either alone or with a message.
 */
package com.valtelin.sdk.task2;

public interface ActionResultListener {
    void onResult(final ExecuteTask executor);
    void onResultMessage(final ExecuteTask executor, final String message);
}
