package com.evneren.gugu.widget.create;

import com.evneren.gugu.json2model.cloud.ResList;

/**
 * Comic 回调
 */
public interface InterfaceComicWidget {
    /**
     * 输入comic
     *
     * @param data
     */
    void inputComic(ResList data);

    /**
     * 取消comic
     */
    void cancelComic();
}
