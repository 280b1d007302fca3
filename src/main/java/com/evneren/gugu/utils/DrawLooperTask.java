package com.evneren.gugu.utils;

import java.util.UUID;

/**
 * A job for {@link DrawLooper}: while running, the looper adds the time passed to its counter and
 * calls run() each time the counter passes the delay.
 */
public abstract class DrawLooperTask implements Runnable {

    private final String id = UUID.randomUUID().toString();
    private final int delay;
    private int counter;
    private boolean running = true;

    public DrawLooperTask(int delay) {
        this.delay = delay;
    }

    public String getId() {
        return id;
    }

    public int getDelay() {
        return delay;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
