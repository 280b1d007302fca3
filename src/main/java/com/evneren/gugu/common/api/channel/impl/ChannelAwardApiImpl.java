/*
 * Implements the channel award calls with the Request builder and RxJava. listMember sends
 * channel_id as a URL parameter and maps the result's data to ListChannelRewardMember. grantAward
 * packs the member award map into one string, sends it with channel_id as body parameters, and
 * maps the reply's status to a boolean.
 */
package com.evneren.gugu.common.api.channel.impl;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.channel.ChannelAwardApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.model.channel.ListChannelRewardMember;
import com.evneren.gugu.common.utils.JSONHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Map;

public class ChannelAwardApiImpl implements ChannelAwardApi {

    @Override
    public Observable<ListChannelRewardMember> listMember(@NonNull final String channelId) {
        return Request.build("?m=Api&c=Channel&a=reward_member_list")
                .setMethod(0)
                .addUrlParams("channel_id", channelId)
                .rx()
                .map(new Function<ApiResult, ListChannelRewardMember>() {
            @Override
            public ListChannelRewardMember apply(ApiResult apiResult) throws Exception {
                return JSONHelper.fromJson(apiResult.getData(), new TypeToken<ListChannelRewardMember>(){}.getType());
            }
        });
    }

    @Override
    public Observable<Boolean> grantAward(@NonNull final String channelId, @NonNull Map<String, Integer> memberAwards) {
        // Builds key=value pairs joined by commas in the map's iteration order; for example {a=5,
        // b=3} iterated in that order gives "a=5,b=3".
        StringBuilder strAwardInfos = new StringBuilder();
        for (Map.Entry<String, Integer> info : memberAwards.entrySet()) {
            strAwardInfos.append(info.getKey()).append('=').append(info.getValue()).append(',');
        }
        // Drops the trailing comma; an empty map skips this and sends an empty reward_info.
        if (strAwardInfos.length() > 0) {
            strAwardInfos.deleteCharAt(strAwardInfos.length() - 1);
        }
        return Request.build("?m=Api&c=Channel&a=save_reward")
                .setMethod(1)
                .addBodyParams("channel_id", channelId)
                .addBodyParams("reward_info", strAwardInfos.toString())
                .rx()
                .map(new Function<ApiResult, Boolean>() {
                    @Override
                    public Boolean apply(ApiResult apiResult) throws Exception {
                        // True only for the exact status "ok"; every other status becomes false
                        // rather than an error.
                        return "ok".equals(apiResult.getStatus());
                    }
                });
    }
}
