/*
 * An EventBus event that cannot change: an integer code for subscribers to switch on, plus an
 * optional payload of type T that is null with the one-argument constructor.
 */
package com.lorbera.framework.eventbus;

/**
 * EventBus 事件：事件码和数据
 */
public class EventCenter<T> {

    private final int eventCode;
    private final T data;

    public EventCenter(int eventCode) {
        this(eventCode, null);
    }

    public EventCenter(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
