package com.evneren.gugu.common.utils;

/**
 * The shared-base name of {@link com.evneren.gugu.utils.DrawLooperTask}: a task that
 * {@link DrawLooper} runs every delay ticks.
 */
public abstract class DrawLooperTask extends com.evneren.gugu.utils.DrawLooperTask {

    public DrawLooperTask(int delay) {
        super(delay);
    }
}
