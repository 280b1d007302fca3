/*
 * Carries a named model result, its success flag and its payload to subscribers.
 */
package com.evneren.gugu.modules.comic_project.event;

public class ComicProjectEvent {
    public String type;
    public boolean actionResult;
    public Object data;
}
