/*
 * Publishes every upload outcome, success and failure alike, as a sticky EventBus UploadEvent
 * carrying the task and an optional tag; subscribers can tell the outcomes apart by the task's
 * state.
 */
package com.evneren.gugu.common.utils.qiniu;

import org.greenrobot.eventbus.EventBus;

public class EventUploadCallback implements IUploadCallback {

    private Object tag;

    public EventUploadCallback() {
    }

    public EventUploadCallback(Object tag) {
        this.tag = tag;
    }

    @Override
    public void onUploadSuccess(ITask task) {
        EventBus.getDefault().postSticky(new UploadEvent(task, tag));
    }

    @Override
    public void onUploadFailure(ITask task) {
        EventBus.getDefault().postSticky(new UploadEvent(task, tag));
    }
}
