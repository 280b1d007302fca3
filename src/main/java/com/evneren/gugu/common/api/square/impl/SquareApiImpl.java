/*
 * Builds the hot-header request of the square screen through the shared Request builder and maps
 * the reply envelope to SquareHotHeader with one Rx map step.
 */
package com.evneren.gugu.common.api.square.impl;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.square.SquareApi;
import com.evneren.gugu.modules.home.square.hot.data.SquareHotHeader;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Implements SquareApi over the shared Request helper.
 */
public class SquareApiImpl implements SquareApi {

    @Override
    public Observable<SquareHotHeader> getHotHeader() {
        return Request
                .build("?m=Api&c=Square&a=get_hot_header")
                .setMethod(0)
                .rx()
                .map(new Function<ApiResult, SquareHotHeader>() {
                    @Override
                    public SquareHotHeader apply(ApiResult apiResult) {
                        // The response data holds the message, scenarized block, banners and
                        // regions.
                        return apiResult.getSuccess(SquareHotHeader.class);
                    }
                });
    }
}
