/*
 * Keeps two registries, listeners by event class and observers by channel name, each a concurrent
 * map of copy-on-write lists, so a post can iterate while registration changes them. Register and
 * unregister are synchronized and ignore duplicates or missing entries; lists emptied by
 * unregister stay in the map. A post from another thread reposts itself through the main-thread
 * handler, so deliveries keep the order in which the posts reach it.
 */
package com.wcc.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus. Events are posted by class or by channel name and always delivered on the
 * main thread: at once when posted there, otherwise through a main-thread Handler.
 */
public final class NotificationCenter {

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    /**
     * Keyed by the class given to register; one listener may sit under several keys.
     */
    private final Map<Class<?>, List<NotificationListener<?>>> listeners =
            new ConcurrentHashMap<Class<?>, List<NotificationListener<?>>>();
    private final Map<String, List<NamedEventObserver<?>>> observers =
            new ConcurrentHashMap<String, List<NamedEventObserver<?>>>();
    /**
     * Bound to the main looper when the singleton is created, so it works whichever thread first
     * touches the class.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NotificationCenter() {
    }

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public synchronized <T> void register(Class<T> type, NotificationListener<T> listener) {
        List<NotificationListener<?>> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<NotificationListener<?>>();
            listeners.put(type, list);
        }
        // contains uses the listener's equals, so registering an equal listener twice keeps one
        // entry.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized <T> void unregister(Class<T> type, NotificationListener<T> listener) {
        List<NotificationListener<?>> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public synchronized <T> void register(String channel, NamedEventObserver<T> observer) {
        List<NamedEventObserver<?>> list = observers.get(channel);
        if (list == null) {
            list = new CopyOnWriteArrayList<NamedEventObserver<?>>();
            observers.put(channel, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized <T> void unregister(String channel, NamedEventObserver<T> observer) {
        List<NamedEventObserver<?>> list = observers.get(channel);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        for (Map.Entry<Class<?>, List<NotificationListener<?>>> entry : listeners.entrySet()) {
            // Matching uses isInstance, so an event reaches listeners of its own class and of any
            // registered supertype or interface; a listener under two matching keys gets it twice,
            // and a null event reaches nobody.
            if (!entry.getKey().isInstance(event)) {
                continue;
            }
            for (NotificationListener<?> listener : entry.getValue()) {
                @SuppressWarnings("unchecked")
                NotificationListener<Object> l = (NotificationListener<Object>) listener;
                l.onEvent(event);
            }
        }
    }

    public void post(final String channel, final Object message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    post(channel, message);
                }
            });
            return;
        }
        // An unknown channel, or one whose observers were all removed, delivers nothing.
        List<NamedEventObserver<?>> list = observers.get(channel);
        if (list == null) {
            return;
        }
        // The copy-on-write list lets an observer unregister itself during delivery without
        // breaking this loop.
        for (NamedEventObserver<?> observer : list) {
            @SuppressWarnings("unchecked")
            NamedEventObserver<Object> o = (NamedEventObserver<Object>) observer;
            o.onEvent(channel, message);
        }
    }
}
