/*
 * Empty marker event; TaskDailyFragment reloads its task list whenever one is posted.
 */
package com.evneren.gugu.module.task.event;

public class TaskShareEvent {
    public TaskShareEvent() {
    }
}
