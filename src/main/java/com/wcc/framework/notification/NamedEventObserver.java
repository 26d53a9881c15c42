package com.wcc.framework.notification;

/** Receives the messages posted on the channel it was registered with. */
public interface NamedEventObserver<T> {
    void onEvent(String channel, T message);
}
