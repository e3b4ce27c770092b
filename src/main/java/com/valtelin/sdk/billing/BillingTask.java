/*
 * Base for one billing step: a subclass does its work in run and records the outcome with
 * setResult, which getResult returns; the result stays null until set.
 */
package com.valtelin.sdk.billing;

import com.android.billingclient.api.BillingResult;

public abstract class BillingTask {

    private final String tag;
    private BillingResult result;

    public BillingTask(String tag) {
        this.tag = tag;
    }

    public final BillingResult getResult() {
        return this.result;
    }

    public final String getTag() {
        return this.tag;
    }

    public abstract void run();

    public final void setResult(BillingResult result) {
        this.result = result;
    }
}
