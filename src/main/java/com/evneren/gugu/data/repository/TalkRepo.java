/*
 * Wraps the talk, matching, gift and expression endpoints of TalkApi: each method calls one API
 * method, passes the result through the base class's unwrap and then process, and sometimes maps
 * it further. The action calls (rejecting calls, adding friends, entering, cancelling and
 * reporting matches, requesting a call) reduce a ResultIntEnvelope to a Boolean that is true only
 * when resultInt is exactly 1, so any other value, such as 0 or 2, becomes false rather than an
 * error. Friend lists are taken out of their envelope, and expression lists go through the keyed
 * unwrap overload with a Gson TypeToken.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.model.talk.CallerInfoEnvelope;
import com.evneren.gugu.data.model.talk.DynamicBgEnvelope;
import com.evneren.gugu.data.model.talk.MatchingInfoEnvelope;
import com.evneren.gugu.data.model.talk.ResultIntEnvelope;
import com.evneren.gugu.data.model.talk.RoomTokenEnvelope;
import com.evneren.gugu.data.model.talk.TalkFriend;
import com.evneren.gugu.data.model.talk.TalkFriendEnvelope;
import com.evneren.gugu.data.model.talk.TalkInfoEnvelope;
import com.evneren.gugu.data.model.talk.expression.SpExpressionPackage;
import com.evneren.gugu.data.model.talk.expression.SpExpressionRes;
import com.evneren.gugu.data.model.talk.gift.GiftInfo;
import com.evneren.gugu.data.model.talk.gift.GiftResult;
import com.evneren.gugu.data.remote.api.TalkApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.List;

public class TalkRepo extends ResponseRepository<TalkApi> {
    /**
     * Used only by getTalkFriendList; the expression lists send 50, and the gift list sends no
     * size.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Public, so the repository can be built outside this package.
     */
    public TalkRepo(TalkApi api) {
        super(api);
    }

    public Observable<List<TalkFriend>> getTalkFriendList(int page) {
        return api.getTalkFriendList(page, PAGE_SIZE)
                .compose(this.<TalkFriendEnvelope>unwrap())
                .compose(ResponseRepository.<TalkFriendEnvelope>process())
                .map(new Function<TalkFriendEnvelope, List<TalkFriend>>() {
                    @Override
                    public List<TalkFriend> apply(@NonNull TalkFriendEnvelope talkFriendEnvelope) {
                        // Only the list field of the envelope reaches subscribers.
                        return talkFriendEnvelope.list;
                    }
                });
    }

    public Observable<RoomTokenEnvelope> getRoomToken(String roomId) {
        return api.getRoomToken(roomId)
                .compose(this.<RoomTokenEnvelope>unwrap())
                .compose(ResponseRepository.<RoomTokenEnvelope>process());
    }

    public Observable<Boolean> rejectCall(String publisher) {
        return api.rejectCall(publisher)
                .compose(this.<ResultIntEnvelope>unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull ResultIntEnvelope resultIntEnvelope) {
                        // resultInt 1 means true; every other value, including 0, gives false, so
                        // callers must check the Boolean instead of relying on an error.
                        return resultIntEnvelope.resultInt == 1;
                    }
                });
    }

    /**
     * Same mapping as rejectCall, against the one-hour rejection endpoint.
     */
    public Observable<Boolean> rejectCallForOneHour(String publisher) {
        return api.rejectCallForOneHour(publisher)
                .compose(this.<ResultIntEnvelope>unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull ResultIntEnvelope resultIntEnvelope) {
                        return resultIntEnvelope.resultInt == 1;
                    }
                });
    }

    public Observable<TalkInfoEnvelope> getTalkPageInfo(String userId) {
        // Returns the talk page envelope for the given user with no local mapping.
        return api.getTalkPageInfo(userId)
                .compose(this.<TalkInfoEnvelope>unwrap())
                .compose(ResponseRepository.<TalkInfoEnvelope>process());
    }

    public Observable<DynamicBgEnvelope> getTalkDynamicBg() {
        return api.getTalkDynamicBg()
                .compose(this.<DynamicBgEnvelope>unwrap())
                .compose(ResponseRepository.<DynamicBgEnvelope>process());
    }

    public Observable<Boolean> addAsFriend(String userId) {
        return api.addFriend(userId)
                .compose(this.<ResultIntEnvelope>unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull ResultIntEnvelope resultIntEnvelope) {
                        // Same 1-to-true mapping as rejectCall.
                        return resultIntEnvelope.resultInt == 1;
                    }
                });
    }

    public Observable<GiftInfo> getGiftList(String targetUserId, int page) {
        // The gift list is paged by page number only.
        return api.getGiftList(targetUserId, page)
                .compose(this.<GiftInfo>unwrap())
                .compose(ResponseRepository.<GiftInfo>process());
    }

    public Observable<GiftResult> giveGift(String targetUserId, String giftId, boolean isAnonymous) {
        // The second argument is always 1, and isAnonymous is sent as 1 for true and 0 for false.
        return api.giveGift(targetUserId, 1, giftId, isAnonymous ? 1 : 0)
                .compose(this.<GiftResult>unwrap())
                .compose(ResponseRepository.<GiftResult>process());
    }

    public Observable<List<SpExpressionPackage>> getMyFaceList(int page, int sortType) {
        // Sends the fixed string "3" and 50 items per page along with the caller's sort type.
        return api.getMySetList("3", page, 50, sortType)
                .compose(this.<List<SpExpressionPackage>>unwrap("set_list", new TypeToken<List<SpExpressionPackage>>(){}))
                .compose(ResponseRepository.<List<SpExpressionPackage>>process());
    }

    public Observable<List<SpExpressionRes>> getMyExpressionList(String packageId, int page, int sortType) {
        return api.getMySetItem(packageId, page, 50, sortType)
                .compose(this.<List<SpExpressionRes>>unwrap("package_list", new TypeToken<List<SpExpressionRes>>(){}))
                .compose(ResponseRepository.<List<SpExpressionRes>>process());
    }


    public Observable<Boolean> enterMatching(int type) {
        // type is forwarded unchanged; success is again resultInt == 1.
        return api.enterMatching(type)
                .compose(this.<ResultIntEnvelope>unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull ResultIntEnvelope resultIntEnvelope) {
                        return resultIntEnvelope.resultInt == 1;
                    }
                });
    }

    public Observable<Boolean> cancelMatching() {
        return api.cancelMatching()
                .compose(this.<ResultIntEnvelope>unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull ResultIntEnvelope resultIntEnvelope) {
                        return resultIntEnvelope.resultInt == 1;
                    }
                });
    }

    public Observable<Boolean> reportMatchingResult(String serialId, boolean isLike) {
        // isLike is encoded as 2 for true and 1 for false, unlike the 1/0 encoding used for
        // anonymity in giveGift.
        return api.reportMatchingResult(serialId, isLike ? 2 : 1)
                .compose(this.<ResultIntEnvelope>unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull ResultIntEnvelope resultIntEnvelope) {
                        return resultIntEnvelope.resultInt == 1;
                    }
                });
    }

    public Observable<MatchingInfoEnvelope> getMatchingInfo(int version) {
        // version is forwarded unchanged, and the envelope is returned without further mapping.
        return api.getMatchingInfo(version)
                .compose(this.<MatchingInfoEnvelope>unwrap())
                .compose(ResponseRepository.<MatchingInfoEnvelope>process());
    }

    public Observable<Boolean> requestCallOther(String otherUserId, String supplement) {
        // supplement is sent as given, together with the target user id.
        return api.requestCallOther(otherUserId, supplement)
                .compose(this.<ResultIntEnvelope>unwrap())
                .compose(ResponseRepository.<ResultIntEnvelope>process())
                .map(new Function<ResultIntEnvelope, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull ResultIntEnvelope resultIntEnvelope) {
                        return resultIntEnvelope.resultInt == 1;
                    }
                });
    }

    public Observable<CallerInfoEnvelope> getCallInfo(String roomId) {
        return api.getCallInfo(roomId)
                .compose(this.<CallerInfoEnvelope>unwrap())
                .compose(ResponseRepository.<CallerInfoEnvelope>process());
    }
}
