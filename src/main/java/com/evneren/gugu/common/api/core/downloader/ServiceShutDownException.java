/*
 * Given to failure callbacks when a task is submitted after the executor has shut down.
 */
package com.evneren.gugu.common.api.core.downloader;

public class ServiceShutDownException extends Exception {
    public ServiceShutDownException() {
        super("Service shut down, can not run download task.");
    }
}
