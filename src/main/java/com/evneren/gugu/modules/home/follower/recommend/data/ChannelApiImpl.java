/*
 * Sends follow and unfollow requests for a channel through the shared Request builder. Each call
 * posts the channel id as body parameter "channel_id" to its own action. The response is mapped
 * onto the callback: success when the result reports success, otherwise the server's message.
 * Request failures pass their message through. The two methods differ only in the action string.
 */
package com.evneren.gugu.modules.home.follower.recommend.data;

import android.support.annotation.NonNull;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

/**
 * 频道相关的api的具体实现
 */
@Deprecated
public class ChannelApiImpl implements ChannelApi {
    private static final String CHANNEL_FOLLOW = "?m=Api&c=Channel&a=follow_channel";
    private static final String CHANNEL_UN_FOLLOW = "?m=Api&c=Channel&a=unfollow_channel";

    @Override
    public void followChannel(@NonNull final String channelId, @NonNull final FollowCallback callback) {
        // Nothing is kept on the instance; each call builds and sends its own request, so calls do
        // not share state.
        Request.build(CHANNEL_FOLLOW)
                .setMethod(1)
                .addBodyParams("channel_id", channelId)
                .setRequestCallback(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // A response can arrive yet report failure; the nested message text then
                        // goes to onFailed instead of onSuccess.
                        if (result.isSuccess()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(result.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        // Only msg is forwarded; the exception itself is not passed on to the
                        // caller.
                        callback.onFailed(msg);
                    }
                })
                .sendRequest();
    }

    @Override
    public void unFollowChannel(@NonNull String channelId, @NonNull final FollowCallback callback) {
        // Same request shape and callback mapping as followChannel, with the unfollow action.
        Request.build(CHANNEL_UN_FOLLOW)
                .setMethod(1)
                .addBodyParams("channel_id", channelId)
                .setRequestCallback(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(result.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callback.onFailed(msg);
                    }
                })
                .sendRequest();
    }
}
