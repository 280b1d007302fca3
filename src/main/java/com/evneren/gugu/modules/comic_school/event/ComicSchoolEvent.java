/*
 * Plain holder for an event's type tag, success flag and payload.
 */
package com.evneren.gugu.modules.comic_school.event;

public class ComicSchoolEvent {
    public String type;
    public boolean actionResult;
    public Object data;
}
