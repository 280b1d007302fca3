/*
 * Fetches a chat group's details from ChatApi for a group id and chat type, passing the response
 * through ResponseRepository.unwrap and then process before emitting a ChatGroupInfo.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.chat.ChatGroupInfo;
import com.evneren.gugu.data.remote.api.ChatApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

public class ChatRepository extends ResponseRepository<ChatApi> {

    public ChatRepository(ChatApi api) {
        super(api);
    }

    public Observable<ChatGroupInfo> getGroupInfo(@NonNull String group_id, @NonNull String chat_type) {
        return api.getGroupInfo(group_id, chat_type)
                .compose(ResponseRepository.<ChatGroupInfo>unwrap())
                .compose(ResponseRepository.<ChatGroupInfo>process());
    }
}
