/*
 * Exposes the invite features as RxJava streams: each method calls one InviteApi endpoint and
 * passes its response through ResponseRepository's unwrap and then process transformers, typed to
 * the result the caller expects.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.invite.InviteInfo;
import com.evneren.gugu.data.model.invite.Invitee;
import com.evneren.gugu.data.remote.api.InviteApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

import java.util.List;

public class InviteRepository extends ResponseRepository<InviteApi> {

    /**
     * Fixed page size for the invitee list, so each page asks the server for up to 30 invitees;
     * page 1 with this size covers the first 30.
     */
    private final int PAGE_SIZE = 30;

    public InviteRepository(InviteApi api) {
        super(api);
    }

    public Observable<InviteInfo> getInviteInfo() {
        return api.getInviteInfo()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<InviteInfo>process());
    }

    // 领取邀请奖励
    public Observable<JsonElement> getInviteAwardNew(int inviteId) {
        return api.getInviteAwardNew(inviteId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * 我的被邀请人列表
     */
    public Observable<List<Invitee>> myInviteeListNew(int page) {
        return api.myInviteeListNew(page, PAGE_SIZE)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<List<Invitee>>process());
    }
}
