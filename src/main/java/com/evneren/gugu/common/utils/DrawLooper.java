/*
 * Runs registered tasks from one shared instance on a repeating Handler timer. The constructor
 * builds the task list and Handler and posts the first tick. Each tick calls onLoop, which adds
 * INCREMENT to every running task's counter and runs a task once its counter passes its delay. A
 * shared count of task runs ends both the ticking and the running once it reaches five. addLoop,
 * removeLoop and removeById change the list, and destroy empties it and cancels the timer.
 */
package com.evneren.gugu.common.utils;

import android.os.Handler;
import android.util.Log;

import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 游戏循环控制器.
 */
public class DrawLooper {
    /** 单例对象 */
    private static DrawLooper instance;

    /**
     * new Handler() binds to the creating thread's Looper, so the first getInstance call decides
     * which thread runs every tick.
     */
    private Handler timer = null;
    /** 游戏draw的最低递增单位 */
    public static int INCREMENT = 300;

    /** 当前循环次数 */
    private int count = 0;

    /**
     * Returns the live list, not a copy, so changes show on the next tick; after destroy it
     * returns null.
     */
    public ArrayList<DrawLooperTask> getLoops() {
        return loops;
    }
   
    public void setLoops(ArrayList<DrawLooperTask> loops) {
        this.loops = loops;
    }

    /** timer循环执行的任务 */
    private Runnable timerTask;

    /** 需要绘画的元素列表 */
    private ArrayList<DrawLooperTask> loops;

    private DrawLooper() {
        CreateUtils.trace(this, "DrawLooper()");
        loops = new ArrayList<DrawLooperTask>();
        timer = new Handler();
        timerTask = new Runnable() {

            @Override
            public void run() {
                if (timer == null) {
                    return;
                }
                onLoop();
                // count is never reset, so after five task runs in total the tick is not posted
                // again and the timer stops.
                if (count < 5) {
                    CreateUtils.trace(this, "DrawLooper() count < 5");
                    if(timer==null){
                        timer = new Handler();
                    }
                    timer.postDelayed(this, INCREMENT);
                }
            }
        };
        timer.postDelayed(timerTask, INCREMENT);
    }

    /**
     * 循环执行任务
     */
    protected void onLoop() {
        CreateUtils.trace(this, "onLoop(count) == " + count);
        try {
            if (loops != null) {
                // Iterating over a copy lets a task add or remove loops while it runs without
                // breaking this iteration.
                Iterator<DrawLooperTask> it = new ArrayList<DrawLooperTask>(this.loops).iterator();
                // If the fifth run happens mid-list, the tasks after it get no counter increase on
                // that tick.
                while (it.hasNext() && count < 5) {
                    CreateUtils.trace(this, "onLoop() count = " + count);
                    DrawLooperTask task = it.next();
                    if (task.isRunning()) {
                        task.setCounter(task.getCounter() + INCREMENT);
                        // With delay 600, the counter reads 300, then 600 (not greater), then 900,
                        // so the task runs every third tick, about every 900 ms.
                        if (task.getCounter() > task.getDelay()) {
                            // Catching here keeps one failing task from skipping its count
                            // increase, its counter reset and the tasks after it.
                            try {
                                task.run();
                            } catch (Exception e) {
                                Log.e("DrawLooper", "loop task failed", e);
                            }
                            count++;
                            task.setCounter(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DrawLooper", "onLoop failed", e);
        }
    }

    /**
     * 释放所有资源
     */
    public void destroy() {
        CreateUtils.trace(this, "destroy()");
       
        if (loops != null) {
            loops.clear();
        }
        loops = null;
        if (timer != null && timerTask != null) {
            // Cancels the pending tick so no further onLoop runs.
            timer.removeCallbacks(timerTask);
        }
        timer = null;
        timerTask = null;
    }

    /**
     * 取得单例对象.
     * 
     * @return the instance
     */
    public static DrawLooper getInstance() {
        if (instance == null) {
            instance = new DrawLooper();
        }
        return instance;
    }

    public static void addLoop(DrawLooperTask task) {
        getInstance().getLoops().add(task);
    }

    public static void removeLoop(DrawLooperTask task) {
        getInstance().getLoops().remove(task);
    }

    /**
     * Stops at the first match, so only one task with that id is removed.
     */
    public static void removeById(String taskId) {
        Iterator<DrawLooperTask> iterator = getInstance().getLoops().iterator();
        while (iterator.hasNext()) {
            DrawLooperTask next = iterator.next();
            if (next.getId().equals(taskId)) {
                iterator.remove();
                break;
            }
        }
    }
}
