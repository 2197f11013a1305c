/*
 * Wraps one Otto Bus for the whole process: callers register subscribers and post events through
 * the singleton, and post checks the current looper to decide whether to deliver at once or queue
 * delivery on the main thread.
 */
package com.melnedor.liblib.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * App-wide Otto bus whose events always reach subscribers on the main thread: a post from another
 * thread (a job) is handed over to the main looper.
 */
public class BusManager {
    private static final BusManager INSTANCE = new BusManager();

    /**
     * ThreadEnforcer.ANY lets register, unregister and post run on any thread without Otto
     * throwing; post itself keeps delivery on the main thread.
     */
    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    public static BusManager getInstance() {
        return INSTANCE;
    }

    public void register(Object object) {
        bus.register(object);
    }

    public void unregister(Object object) {
        bus.unregister(object);
    }

    public void post(final Object event) {
        // On the main thread, delivery is synchronous: every subscriber has run before post
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            // From another thread the event is queued on the main looper, so post returns at once
            // and subscribers run later; the main queue is FIFO, so posts from one thread arrive
            // in order.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
