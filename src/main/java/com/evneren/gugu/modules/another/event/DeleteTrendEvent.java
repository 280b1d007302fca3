/*
 * Wraps a single logId string in an event object.
 */
package com.evneren.gugu.modules.another.event;

public class DeleteTrendEvent {
    public String logId;

    public DeleteTrendEvent(String logId) {
        this.logId = logId;
    }
}
