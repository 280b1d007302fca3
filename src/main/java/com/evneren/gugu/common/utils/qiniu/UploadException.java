/*
 * A checked exception that carries its message plus the task it was raised for.
 */
package com.evneren.gugu.common.utils.qiniu;

@SuppressWarnings("WeakerAccess")
public class UploadException extends Exception {
    public ITask task;

    public UploadException(String msg, ITask task) {
        super(msg);
        this.task = task;
    }
}
