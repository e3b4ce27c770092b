/*
 * Process-wide publish/subscribe hub that groups subscribers by event type. post hands an event's
 * params to every subscriber of that type, on a thread chosen by each subscriber's thread mode.
 * Each delivery path ends in an active-flag check, so unregistering stops deliveries still queued
 * on the main or async dispatcher.
 */
package com.valtelin.sdk.eventbus;

import com.valtelin.sdk.event2.SdkEvent;
import com.valtelin.sdk.util.ExecutorManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.NoWhenBranchMatchedException;

public final class EventBus implements EventBusApi<Object , SdkEvent<? extends Object>>{

    /**
     * Single shared instance, created in the static block; the constructor is private.
     */
    public static final EventBus INSTANCE;

    private EventBus(){

    }

    //订阅者的存储集合
    private static final Map<Object ,CopyOnWriteArrayList<EventSubscriber<Object>>> subscriptions = new ConcurrentHashMap();

    //sticky消息列表
    private static final Map<Object, SdkEvent<Object>> stickyEvents = new ConcurrentHashMap();

    //主线程调度器
    private static final MainDispatcher mainDispatcher = new MainDispatcher();

    //子线程调度器
    private static final AsyncDispatcher asyncDispatcher = new AsyncDispatcher();

    @Override
    public void register(EventSubscriber<? extends Object> subscriber) {
        // The list for an event type is created on its first registration; a subscriber registered
        // twice is added twice and gets each event twice.
        if (!subscriptions.containsKey(subscriber.getEventType())) {
            subscriptions.put(subscriber.getEventType(),new CopyOnWriteArrayList());
        }
        subscriptions.get(subscriber.getEventType()).add((EventSubscriber<Object>) subscriber);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void post(SdkEvent<? extends Object> event) {
        CopyOnWriteArrayList<EventSubscriber<Object>> subscriberList = this.subscriptions.get(event.getEventType());
        if (subscriberList != null && !subscriberList.isEmpty()) {
            // Walks from the end so removing a run-once subscriber at i shifts only entries
            // already visited; e.g. with [A,B,C] and C run-once, C is removed at i=2, then B and A
            // are visited, so delivery runs in reverse registration order.
            for (int i = subscriberList.size() - 1; -1 < i; i--) {
                EventSubscriber<Object> eventSubscriber = subscriberList.get(i);
                // A run-once subscriber is removed before dispatch but stays active, so its queued
                // delivery still arrives.
                if (eventSubscriber.getOnlyRunOnce()) {
                    subscriberList.remove(i);
                }
                this.dispatch(eventSubscriber, event, ExecutorManager.isMainThread());
            }
        }
    }

    @kotlin.Deprecated(message = "暂未实现")
    public final void postSticky(SdkEvent<? extends Object> event) {
        synchronized (stickyEvents) {
            stickyEvents.put(event.getEventType(), (SdkEvent<Object>) event);
        }
    }

    public final void unregisterAll(Object eventType) {
        CopyOnWriteArrayList<EventSubscriber<Object>> subscriberList = subscriptions.get(eventType);
        if (subscriberList == null) {
            return;
        }
        for (int i = subscriberList.size() - 1; -1 < i; i--) {
            // Each removed subscriber is marked inactive so deliveries already queued for it are
            // dropped.
            subscriberList.remove(i).setActive(false);
        }
        subscriptions.remove(eventType);
    }

    @Override
    public void unregister(EventSubscriber<? extends Object> subscriber) {
        CopyOnWriteArrayList<EventSubscriber<Object>> subscriberList = subscriptions.get(subscriber.getEventType());
        if (subscriberList != null) {
            subscriber.setActive(false);
            subscriberList.remove(subscriber);
        }
    }

    private final void dispatch(EventSubscriber<? extends Object> subscriber, SdkEvent<? extends Object> event, boolean isMainThread) {
        switch (subscriber.getThreadMode()) {
            case POSTING:
                this.deliverToSubscriber(subscriber, event);
                break;
            // MAIN always goes through the main-thread queue with the subscriber's delay, even
            // when posting from the main thread.
            case MAIN:
                this.mainDispatcher.dispatch(subscriber, event);
                break;
            case BACKGROUND:
                // BACKGROUND leaves the main thread only when needed; a post from a worker thread
                // delivers inline.
                if (isMainThread) {
                    this.asyncDispatcher.dispatch(subscriber, event);
                } else {
                    this.deliverToSubscriber(subscriber, event);
                }
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private final void deliverToSubscriber(EventSubscriber<? extends Object> subscriber, SdkEvent<? extends Object> event) {
        if (subscriber.getActive()) {
           ((EventSubscriber) subscriber).onReceive(event.getParams());
        }
    }

    static {
        INSTANCE = new EventBus();
    }
}
