/*
 * Base for the object each action receives. It exposes three public, mutable fields that any
 * holder of the chain may reassign, plus a context that subclasses supply. getActivity narrows
 * that context for actions that need an Activity, returning null for any other Context where a
 * cast would throw.
 */
package com.valtelin.sdk.chain;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.purchase.listener.PurchaseListener;

/**
 * What an action sees of the chain that runs it: the purchase, the store handler, the stage
 * listener and the chain's context; the action ends its step with finished.
 */
public abstract class Chain implements BaseAction.Chain {

    public PurchaseInfo purchaseInfo;

    public PurchaseHandler purchaseClient;

    public PurchaseListener listener;

    public abstract Context getContext();

    /**
     * The chain's context when it is an Activity, else null.
     */
    public Activity getActivity() {
        Context context = getContext();
        return context instanceof Activity ? (Activity) context : null;
    }
}
