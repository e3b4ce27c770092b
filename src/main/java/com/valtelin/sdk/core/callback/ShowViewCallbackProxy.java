/*
 * Decorates a ShowViewCallback so that each show or dismiss notification is first logged three
 * ways through StatusCallbackProxy, tagged with the callback type passed in. It is then forwarded
 * to the wrapped callback. The type and delegate are set once in the constructor and never
 * reassigned.
 */
package com.valtelin.sdk.core.callback;

public class ShowViewCallbackProxy extends ShowViewCallback {
    private static final String TAG = "LogSVCallbackProxy";

    private ShowViewCallback delegate;
    private SDKCallbackInstance.SDKCallbackType callbackType;

    public ShowViewCallbackProxy(SDKCallbackInstance.SDKCallbackType type, ShowViewCallback showViewCallback){
        this.callbackType = type;
        this.delegate = showViewCallback;
    }

    @Override
    public void onViewDismiss() {
        // All three log calls run before the delegate is called, so the event is recorded even if
        // the delegate then throws.
        StatusCallbackProxy.logEntry(callbackType, "onViewDismiss");
        StatusCallbackProxy.log("onViewDismiss");
        StatusCallbackProxy.log(callbackType, "onViewDismiss");
        delegate.onViewDismiss();
    }

    @Override
    public void onViewShow() {
        StatusCallbackProxy.logEntry(callbackType, "onViewShow");
        StatusCallbackProxy.log("onViewShow");
        StatusCallbackProxy.log(callbackType, "onViewShow");
        delegate.onViewShow();
    }

}
