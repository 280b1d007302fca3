/*
 * Polling loop that moves tasks from the shared ThemeDownloadTaskManager queue into a fixed pool
 * of five threads, and is meant to run on its own thread. Each task it gets is submitted to the
 * pool. The first time the queue is found empty, the loop sleeps one second and then stops, so
 * tasks added after that stay queued for another run. On stopping, it calls the optional callback
 * and shuts the pool down. shutdown lets submitted downloads keep running, so the callback can
 * fire before they finish, and this instance cannot run again.
 */
package com.evneren.gugu.modules.theme.manager;

import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 　下载管理线程
 *
 */
public class ThemeDownloadTaskManagerThread implements Runnable {

    /**
     * 下载管理器
     */
    private ThemeDownloadTaskManager mDownloadTaskManager;
    /**
     * 线程池大小
     */
    private final int POOL_SIZE = 5;
    /**
     * 线程睡眠时间
     */
    private final int SLEEP_TIME = 1000;
    /**
     * 判断线程是否结束的标志
     */
    private boolean isStop = false;
    /**
     * 线程池
     */
    private ExecutorService pool;

    /**
     * Optional. When this is null the loop still stops and shuts the pool down, just without any
     * notification.
     */
    private DownloadTaskManagerThreadCallBack mCallBack;


    public interface DownloadTaskManagerThreadCallBack {
        void onDownloadTaskManagerThreadSuccess();
    }

    public ThemeDownloadTaskManagerThread() {
        mDownloadTaskManager = ThemeDownloadTaskManager.getInstance();
        pool = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public void setCallBack(DownloadTaskManagerThreadCallBack mCallBack){
        this.mCallBack = mCallBack;
    }
    @Override
    public void run() {
        CreateUtils.trace(this, "run()");
        while (!isStop) {
            ThemeDownloadTask mSpDIYDownloadTask = mDownloadTaskManager.getDownloadTask();
            if (mSpDIYDownloadTask != null) {
                pool.execute(mSpDIYDownloadTask);
            } else {
                try {
                    // 队列空闲一次后结束
                    Thread.sleep(SLEEP_TIME);
                    CreateUtils.trace(this, "run()" + isStop);
                    // If the sleep is interrupted, this assignment is skipped, so the loop polls
                    // the queue again instead of ending.
                    isStop = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The loop exits only when isStop is true, so this block runs every time run returns.
        if (isStop) {
            CreateUtils.trace(this, "run()" + isStop);
            if (mCallBack != null) {
                CreateUtils.trace(this, "run()" + mDownloadTaskManager);
                CreateUtils.trace(this, "run()" + mDownloadTaskManager.getDownloadTask());
                mCallBack.onDownloadTaskManagerThreadSuccess();
            }
            pool.shutdown();
        }
    }

    /**
     * 设置线程是否停止运行
     */
    public void setStop(boolean isStop) {
        // Setting true before run ends the loop at its first check, and setting it during run ends
        // the loop at its next check. In both cases the callback still fires and the pool is still
        // shut down.
        this.isStop = isStop;
    }

}
