/*
 * Wraps the live-streaming endpoints of LiveApi as RxJava Observables and one Completable, with
 * one method per request. Most methods send the call and then compose ResponseRepository's unwrap
 * and process transformers, typed to the expected model. A few pass a field name and TypeToken to
 * unwrap, or reach the same helpers through RecommendRepository. Where the reply needs shaping, a
 * map step follows or sits between those transformers: result codes become Booleans, JSON lists
 * are unpacked by hand, and room details are patched with data the caller supplied. getGiftList
 * also pushes the returned coin and gem balances into the shared Wallet.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.live.AnchorRankInfoWrapper;
import com.evneren.gugu.data.model.live.FansJoinResult;
import com.evneren.gugu.data.model.live.FinishLiveInfo;
import com.evneren.gugu.data.model.live.FollowLiveInfo;
import com.evneren.gugu.data.model.live.LastLiveInfo;
import com.evneren.gugu.data.model.live.LiveAnchor;
import com.evneren.gugu.data.model.live.LiveBaseInfo;
import com.evneren.gugu.data.model.live.LiveBgInfo;
import com.evneren.gugu.data.model.live.LiveBgTag;
import com.evneren.gugu.data.model.live.LiveCoinRainInfo;
import com.evneren.gugu.data.model.live.LiveCoinRainStart;
import com.evneren.gugu.data.model.live.LiveContributionInfoWrapper;
import com.evneren.gugu.data.model.live.LiveFansTitleList;
import com.evneren.gugu.data.model.live.LiveMsgSetting;
import com.evneren.gugu.data.model.live.LiveRoomDetailEnvelop;
import com.evneren.gugu.data.model.live.LiveUser;
import com.evneren.gugu.data.model.live.LiveUserCard;
import com.evneren.gugu.data.model.live.MusicInfo;
import com.evneren.gugu.data.model.live.RecommendLiveInfo;
import com.evneren.gugu.data.model.live.fans.FansMemberList;
import com.evneren.gugu.data.model.live.fans.FansPrivilegeIntroduce;
import com.evneren.gugu.data.model.live.fans.FansPrivilegeList;
import com.evneren.gugu.data.model.live.fans.FansTaskList;
import com.evneren.gugu.data.model.talk.ResultIntEnvelope;
import com.evneren.gugu.data.model.talk.gift.GiftInfo;
import com.evneren.gugu.data.remote.api.LiveApi;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class LiveRepository extends ResponseRepository<LiveApi> {
    public LiveRepository(LiveApi api) {
        super(api);
    }

    public Observable<LastLiveInfo> getLastLiveInfo() {
        return api.getLatestLiveInfo()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<LastLiveInfo>process());
    }

    public Observable<List<String>> getLiveDefaultTags() {
        return api.getLiveDefaultTags()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<List<String>>process());
    }

    /**
     * The background, title, cover image and tags are forwarded exactly as given, tags as a single
     * string, and the stream emits the server's String payload.
     */
    public Observable<String> startLive(String bgName, String title, String coverImage, String tags) {
        return api.startLive(bgName, title, coverImage, tags)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<String>process());
    }


    /**
     * Patches the parsed room detail with data the caller already has: the liveId string, parsed
     * to a long, becomes the studio's IM room id, and the envelope-level follow flag is copied
     * onto the host info, so later code can read both from the nested objects. Each patch is
     * skipped when its section is null, which keeps a reply without a studio or host from failing
     * the stream.
     */
    public Observable<LiveRoomDetailEnvelop> getLiveRoomDetail(final String liveId, int userId) {
        return api.liveRoomDetail(liveId, userId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<LiveRoomDetailEnvelop>process())
                .map(new Function<LiveRoomDetailEnvelop, LiveRoomDetailEnvelop>() {
                    @Override
                    public LiveRoomDetailEnvelop apply(LiveRoomDetailEnvelop detailEnvelop) {
                        if (detailEnvelop.studio != null) {
                            detailEnvelop.studio.imRoomId = TypeParseUtil.parseLong(liveId);
                        }
                        if (detailEnvelop.hostInfo != null) {
                            detailEnvelop.hostInfo.followInt = detailEnvelop.isFollowInt;
                        }
                        return detailEnvelop;
                    }
                });
    }

    /**
     * Pages through online music 50 items at a time; musicName may be null. The keyed unwrap
     * overload is handed the field name music_list and a TypeToken for List<MusicInfo>, which is
     * the type process then expects.
     */
    public Observable<List<MusicInfo>> getNetworkMusicList(@Nullable String musicName, int page) {
        return api.getNetworkMusicList(musicName, page, 50)
                .compose(ResponseRepository.unwrap("music_list",
                        new TypeToken<List<MusicInfo>>(){}))
                .compose(ResponseRepository.<List<MusicInfo>>process());

    }

    public Observable<List<LiveBgInfo>> getBgList(String liveId) {
        return api.getBgList(liveId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<List<LiveBgInfo>>process());
    }

    public Observable<List<LiveBgTag>> getBgTags(int modeId) {
        return api.getBgTags(modeId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<List<LiveBgTag>>process());
    }

    /**
     * 送礼榜
     */
    public Observable<LiveContributionInfoWrapper> getContributionList(String liveId, int pageNo) {
        // All three contribution rankings ask for 20 entries per page and parse into the same
        // LiveContributionInfoWrapper, so only the endpoint differs; pageNo is passed through
        // unchanged.
        return api.getContributionList(liveId, pageNo, 20)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<LiveContributionInfoWrapper>process());
    }

    /**
     * 周贡献榜
     */
    public Observable<LiveContributionInfoWrapper> getWeekContributionList(String liveId, int pageNo) {
        return api.getContributionWeekList(liveId, pageNo, 20)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<LiveContributionInfoWrapper>process());
    }

    /**
     * 总贡献榜
     */
    public Observable<LiveContributionInfoWrapper> getTotalContributionList(String liveId, int pageNo) {
        return api.getContributionTotalList(liveId, pageNo, 20)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<LiveContributionInfoWrapper>process());
    }

    public Observable<LiveUserCard> getUserCardInfo(String liveId, String targetId) {
        return api.getUserCardInfo(liveId, targetId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<LiveUserCard>process());
    }

    public Observable<GiftInfo> getGiftList(String liveId) {
        return api.getGiftList(liveId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<GiftInfo>process())
                .doOnNext(new Consumer<GiftInfo>() {
                    @Override
                    public void accept(GiftInfo giftInfo) throws Exception {
                        Wallet.get().updateCoins(giftInfo.coins);
                        Wallet.get().updateGems(giftInfo.gems);
                    }
                });
    }

    public Observable<Boolean> sendGiftTo(String liveId, String giftId, int giftCount) {
        return api.sendGift(liveId, giftId, giftCount)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(ResultIntEnvelope intResult) {
                        // The integer result becomes a Boolean: only resultInt equal to 1 counts
                        // as a successful send, so 0 or any other code gives false rather than an
                        // error.
                        return intResult.resultInt == 1;
                    }
                });
    }


    public Observable<Boolean> stopLive(String liveId) {
        return api.stopLive(liveId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(ResultIntEnvelope resultIntEnvelope) {
                        // Same rule as sending gifts: resultInt 1 maps to true, every other value
                        // to false.
                        return resultIntEnvelope.resultInt == 1;
                    }
                });
    }

    public Observable<Boolean> followLive(String anchorId) {
        return api.follow(anchorId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(ResultIntEnvelope intResult) {
                        // Follow uses the same 1-means-true rule, so a reply of 2, for instance,
                        // reports false.
                        return intResult.resultInt == 1;
                    }
                });
    }

    public Observable<FansJoinResult> joinLiveFans(@NonNull String anchorId, int fansGroupId) {
        return api.joinFansGroup(anchorId, fansGroupId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<FansJoinResult>process());
    }

    public Observable<FansPrivilegeList> getFansPrivilegeList(@NonNull String anchorId) {
        return api.getFansPrivilegeList(anchorId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<FansPrivilegeList>process());
    }

    public Observable<FansPrivilegeIntroduce> getFansPrivilegeIntroduce(@NonNull String anchorId,@NonNull String privilegeId) {
        return api.getFansPrivilegeIntroduce(anchorId, privilegeId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<FansPrivilegeIntroduce>process());
    }

    /**
     * pageNo is annotated to start at 1; each page holds up to 20 fan members.
     */
    public Observable<FansMemberList> getFansMemberList(@NonNull String anchorId, @IntRange(from = 1) int pageNo) {
        return api.getFansMemberList(anchorId, pageNo, 20)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<FansMemberList>process());
    }

    public Observable<FansTaskList> getFansTaskList(@NonNull String anchorId) {
        return api.getFansTaskList(anchorId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<FansTaskList>process());
    }

    public Observable<Integer> doFansTask(String anchorId, String taskId) {
        // The keyed unwrap reads the result field as an Integer, so the stream emits that raw
        // number instead of a Boolean and leaves its meaning to the caller.
        return api.doFansTask(anchorId, taskId)
                .compose(ResponseRepository.unwrap("result", new TypeToken<Integer>(){}))
                .compose(ResponseRepository.<Integer>process());
    }

    public Observable<Boolean> unFollowLive(String anchorId) {
        return api.unFollow(anchorId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(ResultIntEnvelope intResult) {
                        return intResult.resultInt == 1;
                    }
                });
    }

    public Observable<FinishLiveInfo> getFinishDialogInfo(String studioId) {
        return api.getFinishDialogInfo(studioId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<FinishLiveInfo>process());
    }

    public Observable<String> changeLiveBg(String liveId, int type, String fileName) {
        return api.changeLiveBg(liveId, type, fileName)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<String>process());
    }

    public Observable<Boolean> checkIsOnLiving(String anchorId) {
        return api.checkIsOnLiving(anchorId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(ResultIntEnvelope resultIntEnvelope) {
                        // Emits true only when the result code is 1; any other code reads as
                        // false.
                        return resultIntEnvelope.resultInt == 1;
                    }
                });
    }

    public Observable<RecommendLiveInfo> getRecommendLiveList(int pageNo) {
        // Asks for 30 recommended rooms per page. Unlike most methods, the JSON is parsed by hand
        // between unwrap and process, because the reply mixes extra object fields with a list
        // whose items hold the room under a studio member.
        return api.getRecommendLiveList(pageNo, 30)
                .compose(ResponseRepository.unwrap())
                .map(new Function<JsonElement, RecommendLiveInfo>() {
                    @Override
                    public RecommendLiveInfo apply(JsonElement element) {
                        RecommendLiveInfo info = new RecommendLiveInfo();
                        // apply_info and is_anchor are read only when the payload is an object
                        // that has them; when absent, those fields of the fresh RecommendLiveInfo
                        // keep their defaults.
                        if (element.isJsonObject() && element.getAsJsonObject().has("apply_info")) {
                            info.applyInfo = JsonUtils.fromJson(
                                    element.getAsJsonObject().get("apply_info"),
                                    new TypeToken<RecommendLiveInfo.ApplyInfo>(){});
                        }
                        if (element.isJsonObject() && element.getAsJsonObject().has("is_anchor")) {
                            info.isAnchor = JsonUtils.fromJson(
                                    element.getAsJsonObject().get("is_anchor"),
                                    new TypeToken<Integer>(){});
                        }
                        // If the payload is an object with a list member, parsing continues on
                        // that value; a bare array payload skips this step. For example
                        // {"is_anchor":1,"list":[{"studio":{...}}]} gives isAnchor 1 and one
                        // LiveBaseInfo.
                        if (element.isJsonObject() && element.getAsJsonObject().has("list")) {
                            element = element.getAsJsonObject().get("list");
                        }
                        List<LiveBaseInfo> list = new ArrayList<>();
                        // Any payload that is not an array at this point yields an empty infos
                        // list instead of an error, so infos is set on both paths.
                        if (!element.isJsonArray()) {
                            info.infos = list;
                            return info;
                        }
                        JsonArray array = element.getAsJsonArray();
                        for (int i = 0, size = array.size(); i < size; i++) {
                            // Each item must be a JSON object, since getAsJsonObject throws for
                            // anything else and RxJava then ends the stream with that error. Only
                            // the item's studio member is parsed, so any sibling fields of the
                            // item are dropped.
                            list.add(JsonUtils.fromJson(array.get(i).getAsJsonObject().get("studio"),
                                    new TypeToken<LiveBaseInfo>(){}));
                        }
                        info.infos = list;
                        return info;
                    }
                })
                .compose(ResponseRepository.<RecommendLiveInfo>process());
    }

    public Observable<FollowLiveInfo> getConcernLiveList() {
        // Loads only page 1 with up to 100 followed rooms; there is no paging parameter, so
        // nothing past the first 100 is requested.
        return api.getConcernLiveList(1, 100)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<FollowLiveInfo>process());
    }

    public Observable<List<LiveUser>> getLiveVisitorList(String liveId, int pageNo) {
        return api.getLiveVisitorList(liveId, pageNo, 20)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<List<LiveUser>>process());
    }

    public Observable<String> banLiveVisitor(String liveId, String targetId) {
        return api.banLiveVisitor(liveId, targetId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<String>process());
    }

    public Observable<Boolean> reportChangeCharacter(String liveId, String targetId) {
        return api.reportChangeCharacter(liveId, targetId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(ResultIntEnvelope resultIntEnvelope) {
                        return resultIntEnvelope.resultInt == 1;
                    }
                });
    }

    /**
     * Message settings come 20 per page for the given pageNo.
     */
    public Observable<LiveMsgSetting> getLiveMsgSetting(int pageNo) {
        return api.getLiveMsgSetting(pageNo, 20)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<LiveMsgSetting>process());

    }

    public Observable<Boolean> switchLivePush(String studioId) {
        return api.switchLivePush(studioId)
                .compose(ResponseRepository.unwrap())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) {
                        // The unwrapped payload is read as a String and mapped before process:
                        // exactly "1" gives true, while null, an empty string or any other text
                        // gives false. TextUtils.isEmpty handles the null case first, so equals is
                        // never called on null.
                        return !TextUtils.isEmpty(s) && s.equals("1");
                    }
                })
                .compose(ResponseRepository.<Boolean>process());
    }

    public Observable<String> rejectLiveNotice() {
        return api.rejectLiveNotice()
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<String>process());
    }

    /**
     * ignoreElements drops the processed payload, so the Completable only reports completion or an
     * error raised along the chain; callers cannot read the server's reply.
     */
    public Completable reportVisitorLeave(String liveId) {
        return api.visitorLeave(liveId)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process())
                .ignoreElements();
    }

    /**
     * The weekly anchor rank asks for 10 entries per page while getMonthAnchorRank asks for 20, so
     * a caller paging both must not assume equal page lengths.
     */
    public Observable<AnchorRankInfoWrapper> getWeekAnchorRank(String liveId, int pageNo) {
        return api.getWeekAnchorRank(liveId, pageNo, 10)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<AnchorRankInfoWrapper>process());
    }

    public Observable<AnchorRankInfoWrapper> getMonthAnchorRank(String liveId, int pageNo) {
        return api.getMonthAnchorRank(liveId, pageNo, 20)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<AnchorRankInfoWrapper>process());
    }

    /**
     * 主播开始发红包
     */
    public Observable<LiveCoinRainStart> startCoinRain(String liveId) {
        // This and the coin-rain, fan title and fans-group calls below reach the static unwrap and
        // process helpers through RecommendRepository rather than ResponseRepository.
        return api.startRedPack(liveId)
                .compose(RecommendRepository.unwrap())
                .compose(RecommendRepository.<LiveCoinRainStart>process());
    }

    public Observable<LiveCoinRainInfo> gainRedPacket(String liveId, String redId) {
        return api.gainRedPacket(liveId, redId)
                .compose(RecommendRepository.unwrap())
                .compose(RecommendRepository.<LiveCoinRainInfo>process());
    }

    public Observable<LiveFansTitleList> getFanTitleList(String userId) {
        return api.getFanTitleList(userId)
                .compose(RecommendRepository.unwrap())
                .compose(RecommendRepository.<LiveFansTitleList>process());
    }

    /**
     * All six edit parameters, flags included, are strings forwarded unchanged; the result is
     * typed as Object, so callers mainly learn success or failure from the stream.
     */
    public Observable<Object> editFanTitle(String titleId, String newName, String isUpdate, String color,
                                           String showColor, String hide) {
        return api.editFanTitle(titleId, newName, isUpdate, color, showColor, hide)
                .compose(RecommendRepository.unwrap())
                .compose(RecommendRepository.<Object>process());
    }

    public Observable<Boolean> checkJoinFansGroup(String groupId) {
        return api.checkJoinFansGroup(groupId)
                .compose(RecommendRepository.unwrap())
                .compose(RecommendRepository.<Integer>process())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) {
                        // The unwrapped Integer is compared with 1 after unboxing, so 1 gives true
                        // and any other number false.
                        return integer == 1;
                    }
                });
    }

    public Observable<List<LiveAnchor>> getRecommendAnchorList() {
        return api.getRecommendAnchorList()
                .compose(ResponseRepository.unwrap())
                .map(new Function<JsonElement, List<LiveAnchor>>() {
                    @Override
                    public List<LiveAnchor> apply(JsonElement element) throws Exception {
                        // Same unpacking as getRecommendLiveList without the extra fields: a list
                        // member is followed if present, and a non-array yields an empty list.
                        // Each item is parsed whole as a LiveAnchor rather than through a nested
                        // studio object.
                        if (element.isJsonObject() && element.getAsJsonObject().has("list")) {
                            element = element.getAsJsonObject().get("list");
                        }
                        List<LiveAnchor> list = new ArrayList<>();
                        if (!element.isJsonArray()) {
                            return list;
                        }

                        JsonArray array = element.getAsJsonArray();
                        for (int i = 0, size = array.size(); i < size; i++) {
                            list.add(JsonUtils.fromJson(array.get(i), new TypeToken<LiveAnchor>() {
                            }));
                        }
                        return list;
                    }
                })
                .compose(ResponseRepository.<List<LiveAnchor>>process());
    }

    public Observable<Boolean> setAnchorUnrecommend(String studioId) {
        return api.setAnchorUnrecommend(studioId)
                .compose(ResponseRepository.unwrap())
                .map(new Function<JsonElement, Boolean>() {
                    @Override
                    public Boolean apply(JsonElement element) throws Exception {
                        if (element.isJsonObject() && element.getAsJsonObject().has("result")) {
                            // Only an object payload with a result member can succeed. getAsString
                            // turns both the string "1" and the number 1 into "1", so either form
                            // gives true, and any other value or shape gives false.
                            return "1".equals(element.getAsJsonObject().get("result").getAsString());
                        }
                        return false;
                    }
                })
                .compose(ResponseRepository.<Boolean>process());
    }
}
