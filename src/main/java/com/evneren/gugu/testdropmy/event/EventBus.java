/*
 * getDefault lazily creates one shared bus. Subscribers register and unregister, and post hands
 * each event to every registered subscriber on the main thread. An event posted on the main thread
 * is delivered at once; from any other thread it goes through a main-looper Handler.
 */
package com.evneren.gugu.testdropmy.event;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small event bus for the drag-top pages: lists post whether they are scrolled to the top and
 * the registered subscribers receive it on the main thread.
 */
public class EventBus {

    public interface Subscriber {
        void onEvent(Object event);
    }

    /**
     * volatile makes the double-checked creation in getDefault publish a fully built instance to
     * other threads.
     */
    private static volatile EventBus sDefault;

    /**
     * Copy-on-write lets deliver iterate while subscribers register or unregister, even from
     * inside onEvent; each iteration sees the list as it was when it began.
     */
    private final CopyOnWriteArrayList<Subscriber> mSubscribers = new CopyOnWriteArrayList<Subscriber>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        if (sDefault == null) {
            synchronized (EventBus.class) {
                if (sDefault == null) {
                    sDefault = new EventBus();
                }
            }
        }
        return sDefault;
    }

    public void register(Subscriber subscriber) {
        // Null is ignored and a subscriber already present is not added again, so it receives each
        // event once.
        if (subscriber != null && !mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Subscriber subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        for (Subscriber subscriber : mSubscribers) {
            subscriber.onEvent(event);
        }
    }
}
