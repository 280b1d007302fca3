/*
 * Immutable pair of a media type and an event code that tags changes to comic, drama or movie
 * items; callers build it through the three static factories and test its type with the three
 * is...Event methods.
 */
package com.evneren.gugu.module.comic;

public class SerialEvent {

    public static final int EVENT_DELETE_ITEMS = 1;
    public static final int EVENT_DELETE       = 2;
    public static final int EVENT_EDIT         = 3;
    public static final int EVENT_EDIT_ITEM    = 4;
    public static final int EVENT_ADD          = 5;
    public static final int EVENT_ADD_ITEM     = 6;

    public static final int TYPE_COMIC = 0;
    public static final int TYPE_DRAMA = 1;
    public static final int TYPE_MOVIE = 2;

    /**
     * Neither field is checked: any int passed to the constructor is kept as is, so an unknown
     * type makes all three is...Event methods return false.
     */
    public final int type;
    public final int event;

    public SerialEvent(int type, int event) {
        this.type = type;
        this.event = event;
    }

    public boolean isComicEvent() {
        return type == TYPE_COMIC;
    }

    public boolean isDramaEvent() {
        return type == TYPE_DRAMA;
    }

    public boolean isMovieEvent() {
        return type == SerialEvent.TYPE_MOVIE;
    }

    public static SerialEvent comicEvent(int event) {
        return new SerialEvent(SerialEvent.TYPE_COMIC, event);
    }

    public static SerialEvent dramaEvent(int event) {
        return new SerialEvent(SerialEvent.TYPE_DRAMA, event);
    }

    public static SerialEvent movieEvent(int event) {
        return new SerialEvent(SerialEvent.TYPE_MOVIE, event);
    }
}
