/*
 * Immutable pairing of an event type, which may be any object, with typed parameters; both are
 * fixed at construction and read through final getters.
 */
package com.valtelin.sdk.event2;

/**
 * SDK 内部事件包装类：{@link #getEventType()} 为事件类型，{@link #getParams()} 为事件参数。
 */
public class SdkEvent<T> {

    private final Object eventType;
    private final T params;

    public SdkEvent(Object eventType, T params) {
        this.eventType = eventType;
        this.params = params;
    }

    public final Object getEventType() {
        return eventType;
    }

    public final T getParams() {
        return params;
    }
}
