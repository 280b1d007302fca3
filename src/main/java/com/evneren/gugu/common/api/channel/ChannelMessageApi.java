/*
 * Declares the reactive calls for a channel's notices: a paged list filtered by message type, and
 * a single exit message looked up by notice id.
 */
package com.evneren.gugu.common.api.channel;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.model.channel.ChannelExitMessage;
import com.evneren.gugu.common.model.channel.ChannelMessageType;
import com.evneren.gugu.common.model.channel.ListChannelMessage;

import io.reactivex.Observable;

public interface ChannelMessageApi {

    /**
     * Number of entries requested per page by listMessage, whose pages start at 1.
     */
    int DEFAULT_PAGE_SIZE = 10;

    Observable<ListChannelMessage> listMessage(@NonNull String channelId, @NonNull ChannelMessageType type, @IntRange(from = 1) int page);

    Observable<ChannelExitMessage> fetchExitMessage(@NonNull String channelId, @NonNull String notiId);
}
