/*
 * Implements the channel message calls on top of Request. Each method builds a request with URL
 * parameters, turns it into an Observable with rx(), and maps the ApiResult payload into a model
 * using JSONHelper and a Gson TypeToken.
 */
package com.evneren.gugu.common.api.channel.impl;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.channel.ChannelMessageApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.channel.ChannelExitMessage;
import com.evneren.gugu.common.model.channel.ChannelMessageType;
import com.evneren.gugu.common.model.channel.ListChannelMessage;
import com.evneren.gugu.common.utils.JSONHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class ChannelMessageApiImpl implements ChannelMessageApi {

    @Override
    public Observable<ListChannelMessage> listMessage(@NonNull String channelId, @NonNull ChannelMessageType type, int page) {
        // The server receives the enum's numeric code, not its name. pagesize is always
        // DEFAULT_PAGE_SIZE, so callers choose only the page.
        return Request.build("?m=Api&c=Channel&a=channel_noti")
                .setMethod(0)
                .addUrlParams("channel_id", channelId)
                .addUrlParams("type", String.valueOf(type.code))
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", String.valueOf(DEFAULT_PAGE_SIZE))
                .rx()
                .map(new Function<ApiResult, ListChannelMessage>() {
                    @Override
                    public ListChannelMessage apply(ApiResult apiResult) {
                        // The whole data element is parsed as the list model. An exception thrown
                        // inside apply reaches subscribers as onError instead of propagating out
                        // of map.
                        ListChannelMessage message = JSONHelper.fromJson(apiResult.getData(), new TypeToken<ListChannelMessage>() {}.getType());
                        return message;
                    }
                });
    }

    @Override
    public Observable<ChannelExitMessage> fetchExitMessage(@NonNull String channelId, @NonNull String notiId) {
        return Request.build("?m=Api&c=Channel&a=channel_noti_info")
                .setMethod(0)
                .addUrlParams("channel_id", channelId)
                .addUrlParams("noti_id", notiId)
                .rx()
                .map(new Function<ApiResult, ChannelExitMessage>() {
                    @Override
                    public ChannelExitMessage apply(ApiResult apiResult) {
                        // Only the noti_info member of the data object is parsed. If data is not a
                        // JSON object, getAsJsonObject throws and the Observable emits an error.
                        return JSONHelper.fromJson(apiResult.getData().getAsJsonObject().get("noti_info"), new TypeToken<ChannelExitMessage>() {}.getType());
                    }
                });
    }
}
