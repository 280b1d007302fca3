package com.evneren.gugu.module.search;

/**
 * The search and follow message posted under this package; it is the same message as the home
 * search result event, so it shares its type and data.
 */
public class SearchResultEvent extends com.evneren.gugu.modules.home.event.SearchResultEvent {

    public SearchResultEvent(int type, Object data) {
        super(type, data);
    }
}
