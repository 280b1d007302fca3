/*
 * Wraps the StarApi support and vote endpoints. Every method forwards its arguments unchanged to
 * one api call and composes the inherited unwrap and process transformers, so each stream emits
 * one typed model or fails. The free, share and paid vote methods all emit RoleVote, and the paid
 * vote also sends mgid. Two different homepage calls return StarVoteVo and RoleVoteInfo.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.star.RoleSupportDetail;
import com.evneren.gugu.data.model.star.RoleVote;
import com.evneren.gugu.data.model.star.RoleVoteInfo;
import com.evneren.gugu.data.model.star.StarVoteVo;
import com.evneren.gugu.data.model.star.UserSupportInfo;
import com.evneren.gugu.data.remote.api.StarApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

import java.util.List;

public class StarRepository extends ResponseRepository<StarApi> {

    public StarRepository(StarApi api) {
        super(api);
    }

    /**
     * 获取支持作者列表
     */
    public Observable<List<UserSupportInfo>> getSupportUserList(String sid, int is_hot, int next_cursor) {
        // is_hot and next_cursor are plain ints passed through as given; the stream emits the
        // unwrapped list of UserSupportInfo.
        return api.getSupportUserList(sid, is_hot, next_cursor).compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 获取支持作者详情
     */
    public Observable<RoleSupportDetail> getRoleSupportInfo(String squareRoleId) {
        // Takes the square role id and emits the unwrapped RoleSupportDetail.
        return api.getRoleSupportInfo(squareRoleId).compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 捧场主页面获取接口
     */
    public Observable<StarVoteVo> getChargeVoteHomepage(final String squareRoleId) {
        // Keyed by squareRoleId and emits StarVoteVo. getRoleVoteHomepage calls a different api
        // method and emits RoleVoteInfo.
        return api.getChargeVoteHomepage(squareRoleId).compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 免费捧场
     */
    public Observable<RoleVote> freeVote(final String squareRoleId) {
        // Sends only the role id, unlike buyVote, which also sends mgid.
        return api.freeVote(squareRoleId).compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 分享捧场
     */
    public Observable<RoleVote> shareVote(String squareRoleId) {
        // Same argument and RoleVote result as freeVote, through the api's shareVote call.
        return api.shareVote(squareRoleId).compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 购买捧场
     */
    public Observable<RoleVote> buyVote(String squareRoleId, String mgid) {
        // The only vote call with a second argument: mgid is forwarded with the role id.
        return api.buyVote(squareRoleId, mgid).compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 获取捧场信息
     */
    public Observable<RoleVoteInfo> getRoleVoteHomepage(@NonNull String roleId) {
        // roleId is non-null by annotation and is forwarded unchanged.
        return api.getRoleVoteHomepage(roleId).compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }


}
