/*
 * Adds a fourth resupply outcome, a request to contact customer service.
 */
package com.valtelin.sdk.resupply.callback;

public interface ResupplyContactCallback<T> extends ResupplyCallback<T> {

    void onContactService();
}
