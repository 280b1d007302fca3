/*
 * Immutable message holding one flag, isEmpty, fixed at construction.
 */
package com.evneren.gugu.module.movie.serial.data;

/**
 * 获取电影剧集列表消息
 */

public class GetListDataEvent {

    public final boolean isEmpty;

    public GetListDataEvent(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
