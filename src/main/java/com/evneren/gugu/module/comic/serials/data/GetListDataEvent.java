/*
 * Immutable event that only reports whether the loaded comic serial list was empty.
 */
package com.evneren.gugu.module.comic.serials.data;

/**
 * 获取漫画连载列表消息
 */
public class GetListDataEvent {

    public final boolean isEmpty;

    public GetListDataEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
