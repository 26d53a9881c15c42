package com.wcc.framework.notification;

/** Receives the events posted for the class it was registered with. */
public interface NotificationListener<T> {
    void onEvent(T event);
}
