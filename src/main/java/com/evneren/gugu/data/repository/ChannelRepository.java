/*
 * Channel calls go out through the api of ResponseRepository, and each reply passes through
 * request, so callers see the payload rather than its ResponseWrapper. Calls whose payload is
 * never read end either in requestOk, which turns success into true, or in ignoreElements, which
 * turns it into a Completable. Search history calls never reach the network; they go straight to
 * the local data source passed in at construction. saveChannelReward is the one method that builds
 * a request argument itself, flattening a member list into a string before sending it.
 */
package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.local.impl.ChannelSearchHistoryDataSourceImpl;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.model.channel.ChannelLastRewardLog;
import com.evneren.gugu.data.model.channel.ChannelMemberBean;
import com.evneren.gugu.data.model.channel.ChannelPostResult;
import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.data.model.channel.ChannelRewarderInfo;
import com.evneren.gugu.data.model.channel.ChannelTask;
import com.evneren.gugu.data.model.channel.ListChannelRewardMember;
import com.evneren.gugu.data.model.channel.SubmitChannelProduction;
import com.evneren.gugu.data.model.channel.WealthInfoBean;
import com.evneren.gugu.data.remote.api.ChannelApi;
import com.evneren.lib.data.response.ResponseRepository;
import com.evneren.lib.data.response.ResponseWrapper;
import com.google.gson.JsonElement;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel calls on ChannelApi, unwrapped and processed like the other repositories, plus the
 * channel search history kept on the device.
 */
public class ChannelRepository extends ResponseRepository<ChannelApi> {
    /**
     * Page size sent with search alone; the other paged calls either take the page size from the
     * caller or send none.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Local store for search keywords; the four history methods forward to it unchanged and never
     * touch api.
     */
    private final ChannelSearchHistoryDataSourceImpl historyDataSource;

    public ChannelRepository(ChannelApi api, ChannelSearchHistoryDataSourceImpl historyDataSource) {
        super(api);
        this.historyDataSource = historyDataSource;
    }

    /**
     * The order of the two steps matters: unwrap turns the wrapper stream into a stream of its
     * payload T, and process is typed on T, so it can only come after unwrap; both transformers
     * come from ResponseRepository.
     */
    private static <T, W extends ResponseWrapper<T>> Observable<T> request(Observable<W> call) {
        return call.compose(ResponseRepository.<T>unwrap())
                .compose(ResponseRepository.<T>process());
    }

    /**
     * For calls whose payload is not read: a successful reply gives true, a failed one an error.
     */
    private static Observable<Boolean> requestOk(Observable<ResponseWrapper<JsonElement>> call) {
        // Every payload, whatever its JSON content, maps to true, so the caller learns only that
        // the call succeeded; errors raised by unwrap or process pass through unchanged.
        return request(call)
                .map(new Function<JsonElement, Boolean>() {
                    // defaultIfEmpty below still yields true when the unwrapped stream completes
                    // without emitting an item, so a success always produces exactly one value.
                    @Override
                    public Boolean apply(JsonElement data) {
                        return true;
                    }
                })
                .defaultIfEmpty(true);
    }

    // ------------------------------------------------------------------ search history

    public Observable<List<String>> listHistory() {
        return historyDataSource.listHistory();
    }

    public void appendHistory(String keyword) {
        historyDataSource.appendHistory(keyword);
    }

    public void removeHistory(String keyword) {
        historyDataSource.removeHistory(keyword);
    }

    public void clearAllHistory() {
        historyDataSource.clearAllHistory();
    }

    // ------------------------------------------------------------------ channels

    public Observable<List<ChannelInfo>> search(String keyword, int page) {
        // Page number comes from the caller while the size is fixed, so page 3 asks the server for
        // 20 entries starting wherever its paging puts page 3.
        return request(api.search(keyword, page, PAGE_SIZE));
    }

    public Completable subscribe(String channelId) {
        // ignoreElements drops the unwrapped payload, so the Completable only completes on success
        // or errors the way request does.
        return request(api.followChannel(channelId)).ignoreElements();
    }

    public Completable unSubscribe(String channelId) {
        return request(api.unfollowChannel(channelId)).ignoreElements();
    }

    public Observable<List<Channel>> followChannelList(String groupId, int isAnim, int isFollow, int page) {
        return request(api.followChannelList(groupId, isAnim, isFollow, page));
    }

    public Observable<List<Channel>> searchChannelList(String groupId, int isAnim, String keyword, int page, int sortType) {
        return request(api.searchChannelList(groupId, isAnim, keyword, page, sortType));
    }

    /**
     * Unlike applyChannel below, this reply is read by the caller, so it keeps its payload type
     * instead of going through requestOk.
     */
    public Observable<ChannelPostResult> postWorksToChannel(int isAnim, String groupId, String channelId) {
        return request(api.postWorksToChannel(isAnim, groupId, channelId));
    }

    public Observable<List<SubmitChannelProduction>> submitChannel(String channelId, int type, int page) {
        return request(api.submitChannel(channelId, type, page));
    }

    public Observable<Boolean> applyChannel(String channelId, String intro) {
        return requestOk(api.applyChannel(channelId, intro));
    }

    public Observable<Boolean> checkApplyChannelPermiss(String channelId) {
        return requestOk(api.checkApplyChannelPermiss(channelId));
    }

    public Observable<Boolean> deleteChannel(String columnId) {
        return requestOk(api.deleteChannel(columnId));
    }

    public Observable<Channel> getInnerChannelInfo(String channelId) {
        return request(api.getInnerChannelInfo(channelId));
    }

    public Observable<List<ChannelTask>> getChannelTaskList(String channelId) {
        return request(api.getChannelTaskList(channelId));
    }

    /**
     * Payload comes back as raw JSON, leaving its parsing to the caller.
     */
    public Observable<JsonElement> gainChannelTaskReward(String channelId, int type) {
        return request(api.gainChannelTaskReward(channelId, type));
    }

    public Observable<WealthInfoBean> getChannelWealthInfo(String channelId) {
        return request(api.getChannelWealthInfo(channelId));
    }

    // ------------------------------------------------------------------ members and rewards

    public Observable<ChannelMemberBean> getMemberList(String channelId, int type, int page, int pageSize) {
        // Unlike search, the page size here comes from the caller rather than from PAGE_SIZE.
        return request(api.getMemberList(channelId, type, page, pageSize));
    }

    public Observable<JsonElement> addRecommender(String channelId, String userIds) {
        return request(api.addRecommender(channelId, userIds));
    }

    public Observable<List<ChannelRewarderInfo>> getRewarderList(String channelId, int type, int page, int pageSize) {
        return request(api.getRewarderList(channelId, type, page, pageSize));
    }

    public Observable<JsonElement> addRewarder(String channelId, String userIds) {
        return request(api.addRewarder(channelId, userIds));
    }

    public Observable<ChannelRewarderInfo> getMemberContributeIfo(String channelId, String userId) {
        return request(api.getMemberContributeIfo(channelId, userId));
    }

    public Observable<ListChannelRewardMember> rewardMemberList(String channelId) {
        return request(api.rewardMemberList(channelId));
    }

    public Observable<ListChannelRewardMember> getAuthorRewardInfo(String channelId) {
        return request(api.getAuthorRewardInfo(channelId));
    }

    public Observable<List<ChannelRewardMember>> getRewardAuthorList(String channelId, int page, int pageSize) {
        return request(api.getRewardAuthorList(channelId, page, pageSize));
    }

    public Observable<Integer> checkSaveReward(String channelId, int type) {
        return request(api.checkSaveReward(channelId, type));
    }

    /**
     * Sends the members' rewards as "id=value,id=value".
     */
    public Observable<Integer> saveChannelReward(String channelId, int type, ArrayList<ChannelRewardMember> members) {
        // Rewards are flattened into one string because the api takes them as a single argument; a
        // null list throws NullPointerException in the loop.
        StringBuilder rewardInfo = new StringBuilder();
        for (ChannelRewardMember member : members) {
            // A comma goes before every entry but the first, so the string never starts or ends
            // with one: ids 5 and 7 with values 10 and 3 give "5=10,7=3".
            if (rewardInfo.length() > 0) {
                rewardInfo.append(',');
            }
            rewardInfo.append(member.getId()).append('=').append(member.getRewardValue());
        }
        // An empty member list sends an empty string rather than skipping the call.
        return request(api.saveChannelReward(channelId, type, rewardInfo.toString()));
    }

    /**
     * Same channelId and type pair as saveChannelReward, returned as the payload of the server's
     * reply.
     */
    public Observable<ChannelLastRewardLog> getLastChannelRewardLog(String channelId, int type) {
        return request(api.getLastChannelRewardLog(channelId, type));
    }
}
