/*
 * Wraps the square endpoints of SquareApi: idea messages, reward works, posting rights, banners,
 * recommended posts, personality tags, matching, ban checks, discovery tabs, followed users, the
 * island entry and the tab alert. Every method forwards one api call through the inherited unwrap
 * and process transformers and emits the typed model. The only values the repository supplies
 * itself are a cursor id, fixed page sizes of 30 and a fixed flag of 1.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.data.model.square.AllWorks;
import com.evneren.gugu.data.model.square.CheckPublishPostResult;
import com.evneren.gugu.data.model.square.DreamIslandEntranceInfo;
import com.evneren.gugu.data.model.square.IdeaMessage;
import com.evneren.gugu.data.model.square.SquareAlertInfo;
import com.evneren.gugu.data.model.square.SquareDiscoveryTab;
import com.evneren.gugu.data.model.square.SquareFollowList;
import com.evneren.gugu.data.model.square.SquarePostList;
import com.evneren.gugu.data.model.square.expansion.BanInfo;
import com.evneren.gugu.data.model.square.expansion.MatchInfo;
import com.evneren.gugu.data.model.square.expansion.PersonalityInfo;
import com.evneren.gugu.data.model.square.expansion.PersonalityTagType;
import com.evneren.gugu.data.remote.api.SquareApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;

import java.util.List;

/**
 * 广场数据
 *
 */

public class SquareRepository extends ResponseRepository<SquareApi> {
    public SquareRepository(SquareApi api) {
        super(api);
    }

    public Observable<List<IdeaMessage>> getIdeaMessageList(@Nullable IdeaMessage cursor) {
        // A null cursor sends a null id, which requests the first page; otherwise the id of the
        // last loaded message is sent. The page size is fixed at 30.
        return api.getIdeaMessageList(cursor == null ? null : cursor.id, 30)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<AllWorks> getRewardAllObjeList(int cur_page, int pager_size) {
        // Unlike the cursor-based lists here, the caller chooses both the page number and the page
        // size.
        return api.getRewardAllObjeList(cur_page, pager_size)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<CheckPublishPostResult> checkPublishPostAuthority() {
        // Always sends the literal 1 as the single api argument.
        return api.checkPublishPostAuthority(1)
                .compose(
                    ResponseRepository.unwrap()
                ).compose(
                    ResponseRepository.process()
                );
    }

    public Observable<FeaturedHeader> getBanner(int position) {
        // The position is forwarded unchanged and the stream emits one FeaturedHeader.
        return api.getBanner(position).compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<SquarePostList> getRecommendPostList(int currentPage, int size) {
        // Paged by page number, with a page size chosen by the caller.
        return api.getRecommendPostList(currentPage, size)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<List<PersonalityTagType>> getPersonalityTagList() {
        return api.getPersonalityTagList()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<Boolean> commitPersonalityTags(String hideLabel, String addVlabel, String labelId, String addInterestLabel, String url) {
        // All five arguments are forwarded in order, and the unwrapped result is emitted as a
        // Boolean.
        return api.commitPersonalityTags(hideLabel, addVlabel, labelId, addInterestLabel, url)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<List<String>> getDefaultTags(String id) {
        // Key "label_name" with a List<String> TypeToken selects and types the emitted names.
        return api.getDefaultTags(id)
                .compose(ResponseRepository.unwrap("label_name", new TypeToken<List<String>>() {}))
                .compose(ResponseRepository.process());
    }

    public Observable<PersonalityInfo> getPersonalityInfo() {
        return api.getPersonalityInfo()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<MatchInfo> getMatchInfo() {
        return api.getMatchInfo()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /**
     * 判断是不是禁止广播用户
     */
    public Observable<BanInfo> checkUserDisabled(){
        // Shares the BanInfo result type with checkUserRadioDisabled, but calls a different api
        // method.
        return api.checkUserDisabled().compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 判断是不是禁止语聊用户
     */
    public Observable<BanInfo> checkUserRadioDisabled(){
        // Same handling as checkUserDisabled, on the separate api call checkUserRadioDisabled.
        return api.checkUserRadioDisabled().compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 获取发现页面Tab列表
     */
    public Observable<List<SquareDiscoveryTab>> getSquareTabList() {
        return api.getSquareTabList().compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 获取我的关注用户信息列表
     */
    public Observable<SquareFollowList> getUserFollowList(final String nextCursor) {
        // Goes through the api's getUserAttentionPostList. The cursor is forwarded as given, and
        // the page size is fixed at 30.
        return api.getUserAttentionPostList(nextCursor, 30).compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 获取梦岛首页信息
     */
    public Observable<DreamIslandEntranceInfo> getIslandInfo() {
        // No arguments; the stream emits the unwrapped DreamIslandEntranceInfo.
        return api.getIslandInfo().compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }

    /**
     * 获取广场Tab位提示框数据
     */
    public Observable<SquareAlertInfo> getSquareAlert() {
        // No arguments; the stream emits the unwrapped SquareAlertInfo.
        return api.getSquareAlert().compose(
                ResponseRepository.unwrap()
        ).compose(
                ResponseRepository.process()
        );
    }
}
