/*
 * Contract for handing a payload of type T to a subscriber.
 */
package com.valtelin.sdk.eventbus;

public interface Dispatcher2 <T>{
    public void dispatch(EventSubscriber<? extends Object> eventSubscriber,T t);
}
