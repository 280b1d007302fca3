/*
 * Shared timer that ticks every INCREMENT milliseconds on a Handler and runs each registered
 * DrawLooperTask once its own delay has passed. getInstance creates the looper lazily and so
 * starts the tick; addLoop, removeLoop and removeById edit the task list, and destroy stops the
 * tick and clears the instance so the next getInstance starts a fresh one.
 */
package com.evneren.gugu.utils;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class DrawLooper {
    public static int INCREMENT = 300;
    private static DrawLooper instance;
    private ArrayList<DrawLooperTask> loops;
    private Handler timer;
    private Runnable timerTask;

    private DrawLooper() {
        loops = new ArrayList<DrawLooperTask>();

        // A Handler made with no arguments binds to the calling thread's Looper, so the first
        // getInstance call needs a thread with a Looper, and every task runs on that thread.
        timer = new Handler();
        timerTask = new Runnable() {

            @Override
            public void run() {
                // destroy nulls timer, so a tick already queued does nothing and does not
                // reschedule.
                if (timer != null) {
                    onLoop();
                    timer.postDelayed(this, INCREMENT);
                }
            }

        };
        timer.postDelayed(timerTask, INCREMENT);
    }

    public ArrayList<DrawLooperTask> getLoops() {
        return loops;
    }

    public void setLoops(ArrayList<DrawLooperTask> loops) {
        this.loops = loops;
    }

    protected void onLoop() {
        if (loops != null) {
            try {
                Iterator<DrawLooperTask> iterator
                        = new ArrayList<DrawLooperTask>(loops).iterator();

                while (iterator.hasNext()) {
                    DrawLooperTask loop = iterator
                            .next();

                    if (loop.isRunning()) {
                        // The counter grows by INCREMENT each tick and the task runs once it
                        // exceeds the delay: with delay 1000 it runs on the fourth tick at 1200,
                        // then resets to 0, even when the task throws.
                        loop.setCounter(loop.getCounter() + INCREMENT);
                        if (loop.getCounter() > loop.getDelay()) {
                            try {
                                loop.run();
                            } catch (Exception ex) {
                                Log.e("DrawLooper", "Loop task failed", ex);
                            }
                            loop.setCounter(0);
                        }
                    }

                }
            } catch (Exception ex) {
                Log.e("DrawLooper", "Loop iteration failed", ex);
            }
        }
    }

    public void destroy() {
        loops.clear();
        loops = null;
        timer.removeCallbacks(timerTask);
        timer = null;
        timerTask = null;
        if (instance == this) {
            instance = null;
        }
    }

    public static DrawLooper getInstance() {
        if (instance == null) {
            instance = new DrawLooper();
        }
        return instance;
    }

    public static void addLoop(DrawLooperTask loop) {
        getInstance().getLoops().add(loop);
    }

    public static void removeLoop(DrawLooperTask loop) {
        getInstance().getLoops().remove(loop);
    }

    public static void removeById(String id) {
        Iterator<DrawLooperTask> iterator
                = getInstance().getLoops().iterator();

        while (iterator.hasNext()) {
            DrawLooperTask loop = iterator
                    .next();

            if (loop.getId().equals(id)) {
                iterator.remove();
                break;
            }
        }
    }
}
