/*
 * Holds a single public int count set at construction, for passing a comment count as an event.
 */
package com.evneren.gugu.module.school.shortvideo.event;

public class RefreshCommentCountEvent {

    public int count;

    public RefreshCommentCountEvent(int count) {
        this.count = count;
    }
}
