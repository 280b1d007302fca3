package com.evneren.gugu.modules.conference.event;

/**
 * A topic picked from the hot topic list, to be put into the topic search box.
 */
public class BlogTopicInputEvent {

    private String searchContent;

    public BlogTopicInputEvent(String searchContent) {
        this.searchContent = searchContent;
    }

    public String getSearchContent() {
        return searchContent;
    }
}
