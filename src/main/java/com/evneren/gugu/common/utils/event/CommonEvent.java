package com.evneren.gugu.common.utils.event;

/**
 * A general EventBus event: type says what happened, message and data carry the details.
 */
public class CommonEvent<T> {
    public int type;
    public String message;
    private T data;

    public CommonEvent(int type) {
        this.type = type;
    }

    public CommonEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
