package com.evneren.gugu.modules.weibo.event;

/**
 * Posted while publishing a post to a bar: TYPE_PUBLISH asks the bar list to publish, and
 * TYPE_PUBLISH_SUCCESS reports that it was published.
 */
public class SelectComicPostBarEvent {

    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_PUBLISH_SUCCESS = 2;

    private Object data;

    public SelectComicPostBarEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
