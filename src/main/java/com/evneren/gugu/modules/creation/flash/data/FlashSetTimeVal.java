/*
 * Mutable holder for a running timer's loop count, time progress and elapsed duration.
 */
package com.evneren.gugu.modules.creation.flash.data;

public class FlashSetTimeVal {
    public int loopCount; //运行时当前循环次数
    public float timePercent; // 时间进度
    public int duration;//当前运行时间
}
