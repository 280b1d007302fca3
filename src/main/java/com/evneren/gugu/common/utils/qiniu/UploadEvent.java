/*
 * Holds an upload task together with an optional tag; the one-argument constructor leaves the tag
 * null.
 */
package com.evneren.gugu.common.utils.qiniu;

@SuppressWarnings("WeakerAccess")
public class UploadEvent {
    public ITask task;
    public Object tag;

    public UploadEvent(ITask task) {
        this.task = task;
    }

    public UploadEvent(ITask task, Object tag) {
        this.task = task;
        this.tag = tag;
    }
}
