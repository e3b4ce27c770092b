package com.valtelin.sdk.eventbus;

/**
 * P bounds the subscriber type and E is the event type handed to post.
 */
public interface EventBusApi<P,E> {

    /**
     * 事件订阅
     *  @param subscriber 订阅对象
     */
    public void register(EventSubscriber<? extends P> subscriber);

    /**
     *  向订阅者发送事件
     *  @param event 事件
     */
    public void post(E event);

    /**
     * 取消订阅
     *  @param subscriber 订阅对象
     */
    public void unregister(EventSubscriber<? extends P> subscriber);

}
