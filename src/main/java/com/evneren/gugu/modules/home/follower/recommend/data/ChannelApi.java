/*
 * Declares follow and unfollow calls for a channel given by id; each reports through a
 * FollowCallback with onSuccess or the inherited onFailed carrying a non-null message.
 */
package com.evneren.gugu.modules.home.follower.recommend.data;

import android.support.annotation.NonNull;

/**
 * 频道相关api
 */
@Deprecated
public interface ChannelApi {
    void followChannel(@NonNull String channelId, @NonNull FollowCallback callback);

    void unFollowChannel(@NonNull String channelId, @NonNull FollowCallback callback);

    interface BaseCallback {
        void onFailed(@NonNull String errorMsg);
    }

    interface FollowCallback extends BaseCallback {
        void onSuccess();
    }
}
