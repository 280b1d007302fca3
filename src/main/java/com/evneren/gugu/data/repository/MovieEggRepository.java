/*
 * Wraps MovieEggApi calls for card pools, card draws and purchases, card and level rankings, and
 * level rewards, exposing each as an RxJava Observable of the decoded payload. Every method issues
 * one API call and passes its result through an unwrap transformer and then a process transformer
 * before the subscriber sees it. The two ranking methods also request pages of 20 entries and, in
 * a map step, stamp a type tag and an absolute rank on each entry. No state is kept between calls;
 * the only field used is the api inherited from the base class.
 */
package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.model.movie_egg.CardPoolDetail;
import com.evneren.gugu.data.model.movie_egg.CardPoolDrawInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolListInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolMyInfo;
import com.evneren.gugu.data.model.movie_egg.LevelInfo;
import com.evneren.gugu.data.model.movie_egg.RankList;
import com.evneren.gugu.data.remote.api.MovieEggApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class MovieEggRepository extends ResponseRepository<MovieEggApi> {

    public MovieEggRepository(MovieEggApi api) {
        super(api);
    }

    public Observable<CardPoolDetail> getCardPoolDetail(String cardPoolId) {
        return api.getCardPollDetail(cardPoolId)
                .compose(ResponseRepository.<CardPoolDetail>unwrap())
                .compose(ResponseRepository.<CardPoolDetail>process());
    }

    /**
     * All six arguments reach the API unchanged and in the same order; no range checks are made
     * here on drawNum, the currency values or useDiscountCoupon.
     */
    public Observable<CardPoolDrawInfo> drawCard(String poolId, int drawNum, int currencyType, int currencyId, int currencyNum, int useDiscountCoupon) {
        return api.drawCard(poolId, drawNum, currencyType, currencyId, currencyNum, useDiscountCoupon)
                .compose(ResponseRepository.<CardPoolDrawInfo>unwrap())
                .compose(ResponseRepository.<CardPoolDrawInfo>process());
    }

    public Observable<CardPoolListInfo> getCardPoolList() {
        return api.getCaredPoolList()
                .compose(ResponseRepository.<CardPoolListInfo>unwrap())
                .compose(ResponseRepository.<CardPoolListInfo>process());
    }

    public Observable<List<CardPoolMyInfo>> getUserAllCard() {
        return api.getUserAllCard()
                .compose(ResponseRepository.<List<CardPoolMyInfo>>unwrap())
                .compose(ResponseRepository.<List<CardPoolMyInfo>>process());
    }

    public Observable<Card> getCardInfo(String cardId) {
        return api.getCardInfo(cardId)
                .compose(ResponseRepository.<Card>unwrap())
                .compose(ResponseRepository.<Card>process());
    }

    /**
     * The payload stays a plain Object, so subscribers get no typed result from the purchase call.
     */
    public Observable<Object> buyCardPackage(int packageId, int poolId, String cardId) {
        return api.buyCardPackage(packageId, poolId, cardId)
                .compose(ResponseRepository.<Object>unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    public Observable<Card> buyCard(String cardId) {
        return api.buyCard(cardId)
                .compose(ResponseRepository.<Card>unwrap())
                .compose(ResponseRepository.<Card>process());
    }

    /**
     * 获取等级榜
     */
    public Observable<RankList> getLevelRankList(final int page) {
        // The 20 sent as page size must stay equal to the 20 in the rank formula below, or
        // computed ranks would skip or repeat across pages.
        return api.getLevelRankList(page, 20)
                .compose(this.<RankList>unwrap())
                .compose(ResponseRepository.<RankList>process())
                .map(new Function<RankList, RankList>() {
                    @Override
                    public RankList apply(RankList rankList) throws Exception {
                        // Type 1 tags the list as the level ranking; getCardRankList sets 2, so
                        // one RankList model serves both.
                        rankList.type = 1;
                        for (int i = 0; i < rankList.rankList.size(); i++) {
                            // Turns the position within the page into an overall 1-based rank:
                            // page 3, index 0 gives (3 - 1) * 20 + 0 + 1 = 41, so page is expected
                            // to start at 1. A null rankList.rankList would throw here, and map
                            // forwards that exception to subscribers as an error.
                            rankList.rankList.get(i).actualRank = (page - 1) * 20 + i + 1;
                        }
                        return rankList;
                    }
                });
    }

    public Observable<RankList> getCardRankList(String cardId, final int page) {
        return api.getCardRankList(cardId, page, 20)
                .compose(this.<RankList>unwrap())
                .compose(ResponseRepository.<RankList>process())
                .map(new Function<RankList, RankList>() {
                    @Override
                    public RankList apply(RankList rankList) throws Exception {
                        // Type 2 tags the list as a card ranking.
                        rankList.type = 2;
                        for (int i = 0; i < rankList.rankList.size(); i++) {
                            // Same page-to-rank formula as the level ranking: page 2, index 4
                            // yields 25.
                            rankList.rankList.get(i).actualRank = (page - 1) * 20 + i + 1;
                        }
                        return rankList;
                    }
                });
    }

    public Observable<LevelInfo> getUserCardLevelInfo() {
        // Same unwrap-then-process chain, reached through RecommendRepository's static methods.
        return api.getUserCardLevelInfo()
                .compose(RecommendRepository.<LevelInfo>unwrap())
                .compose(RecommendRepository.<LevelInfo>process());
    }

    public Observable<Object> getLevelPrize(int level) {
        return api.getLevelPrize(level)
                .compose(RecommendRepository.<Object>unwrap())
                .compose(RecommendRepository.<Object>process());
    }

    public Observable<Object> getBackUserMemoryCard() {
        return api.getBackUserMemoryCard()
                .compose(RecommendRepository.<Object>unwrap())
                .compose(RecommendRepository.<Object>process());
    }
}
