package com.evneren.gugu.modules.home.event;

/**
 * Posted sticky to the search result pages. The type picks the page that takes it (0 comics,
 * 1 dramas, 2 authors, 3 channels, 4 clubs, 5 followed and 6 unfollowed the user id in data); data is
 * the keyword or the user id.
 */
public class SearchResultEvent {

    private final int type;
    private final Object data;

    public SearchResultEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
