/*
 * Adds a fourth, argument-free contact-service event to the resupply outcomes.
 */
package com.valtelin.sdk.callback;

/**
 * A resupply callback whose user may also choose to contact customer service from the failure
 * dialog.
 */
public interface ContactServiceAction<T> extends ResupplyCallback<T> {
    void onContactService();
}
