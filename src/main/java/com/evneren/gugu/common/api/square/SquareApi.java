package com.evneren.gugu.common.api.square;

import com.evneren.gugu.modules.home.square.hot.data.SquareHotHeader;

import io.reactivex.Observable;

/**
 * 广场api
 */
public interface SquareApi {

    /**
     * 获取广场热门标签头部
     */
    Observable<SquareHotHeader> getHotHeader();
}
