/*
 * Wraps the wealth endpoints of WealthApi as Observables, each built by piping the API call
 * through the shared unwrap and process transformers. Several calls also write what they receive
 * into the Wallet singleton. Full wealth loads update coins, gems, gold gems and the gold-gem
 * flag, while the gem and exchange-info calls update only gem fields. getMyWealthInfo stamps
 * lastLoadWealthInfo after each successful load, and getCacheWealthInfo reads that stamp together
 * with the Wallet values to choose between cached numbers and a network reload.
 */
package com.evneren.gugu.data.repository;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.channel.WealthInfo;
import com.evneren.gugu.data.model.wealth.ChapterContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.CoinsChargePageInfo;
import com.evneren.gugu.data.model.wealth.ContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.DiamondChargePageInfo;
import com.evneren.gugu.data.model.wealth.ExchangeGemsInfo;
import com.evneren.gugu.data.model.wealth.MonthContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.data.model.wealth.SeriContributionFeeInfo;
import com.evneren.gugu.data.model.wealth.SeriContributionFeeItemInfo;
import com.evneren.gugu.data.model.wealth.WealthLotteryNumInfo;
import com.evneren.gugu.data.remote.api.WealthApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class WealthRepository extends ResponseRepository<WealthApi> {

  /**
   * Wall-clock time in milliseconds of the last wealth load that reached getMyWealthInfo's map
   * step. -1 means none yet, and since -1 plus ten minutes is far below any current time,
   * getCacheWealthInfo then always reloads.
   */
  private long lastLoadWealthInfo = -1;

  WealthRepository(WealthApi api) {
    super(api);
  }

  public Observable<CoinsChargePageInfo> getCoinsChargePageInfo() {
    return api
        .getCoinsChargePageInfo()
        .compose(ResponseRepository.<CoinsChargePageInfo>unwrap())
        .compose(ResponseRepository.<CoinsChargePageInfo>process());
  }

  public Observable<DiamondChargePageInfo> getDiamondChargePageInfo() {
    return api
        .getDiamondChargePageInfo()
        .compose(ResponseRepository.<DiamondChargePageInfo>unwrap())
        .compose(ResponseRepository.<DiamondChargePageInfo>process())
        .doOnNext(new Consumer<DiamondChargePageInfo>() {
          @Override
          public void accept(@NonNull DiamondChargePageInfo diamondChargePageInfo)
              throws Exception {
            // Only a value of exactly 1 enables paying with gold gems; 0 or any other value
            // disables it.
            Wallet.get().setAllGoldGemsToPayGems(diamondChargePageInfo.getAllowGoldGem() == 1);
          }
        });
  }

  /**
   * The Wallet write happens in map, so it runs for each successful response before subscribers
   * see it; an error skips it and leaves both the Wallet and the timestamp unchanged.
   */
  public Observable<MyWealthBean> getMyWealthInfo() {
    return api.getMyWealthInfo()
        .compose(ResponseRepository.<MyWealthBean>unwrap())
        .compose(ResponseRepository.<MyWealthBean>process())
        .map(new Function<MyWealthBean, MyWealthBean>() {
          @Override
          public MyWealthBean apply(@NonNull MyWealthBean userWealth) throws Exception {
            Wallet.get().update(userWealth.getCoins(), userWealth.getGems(),
                userWealth.getGoldGems());
            Wallet.get().setAllGoldGemsToPayGems(userWealth.getAllowGoldGem() == 1);
            // Stamped after the Wallet writes above, so the timestamp marks when those values were
            // stored.
            lastLoadWealthInfo = System.currentTimeMillis();
            return userWealth;
          }
        });
  }

  /**
   * Returns the wallet values if they were loaded within the last ten minutes, otherwise
   * reloads them and falls back to the cached values on error.
   */
  public Observable<WealthInfo> getCacheWealthInfo() {

    // Wrapping the decision in just(0).flatMap defers it to subscription time, so each subscriber
    // rechecks the Wallet and the timestamp instead of reusing what held when the Observable was
    // built.
    return Observable.just(0)
        .flatMap(new Function<Integer, ObservableSource<WealthInfo>>() {

          // Ten minutes in milliseconds: 1000 * 60 * 10 = 600000.
          private static final int EXPIRES = 1000 * 60 * 10;

          @Override
          public ObservableSource<WealthInfo> apply(@NonNull Integer i) throws Exception {
            boolean hasCache = true;
            int coins = Wallet.get().getCoins();
            int diamond = Wallet.get().getGems();
            // A negative coin or gem count means the Wallet holds no usable values, so the cache
            // is ignored whatever the timestamp says.
            if (coins < 0 || diamond < 0) {
              hasCache = false;
            }

            // Example: loaded at T and called at T + 5 minutes gives T + 600000 > now, so cached
            // values return; at T + 11 minutes the test fails and the network is used.
            if (hasCache && (lastLoadWealthInfo + EXPIRES > System.currentTimeMillis())) {
              // WealthInfo takes gems first, then coins, here and in the mapping below.
              return Observable.just(new WealthInfo(diamond, coins));
            } else {
              Observable<WealthInfo> newWealthInfoObserver = getMyWealthInfo().map(
                  new Function<MyWealthBean, WealthInfo>() {
                    @Override
                    public WealthInfo apply(@NonNull MyWealthBean userWealth) throws Exception {
                      return new WealthInfo(userWealth.getGems(), userWealth.getCoins());
                    }
                  });

              // With cached values to fall back on, a failed reload emits them instead of an
              // error; without them the error reaches the subscriber.
              if (hasCache) {
                return newWealthInfoObserver.onErrorReturnItem(new WealthInfo(diamond, coins));
              } else {
                return newWealthInfoObserver;
              }
            }
          }
        })
        .compose(ResponseRepository.<WealthInfo>process());
  }

  /**
   * The response body is passed on as raw JSON with no model mapping.
   */
  public Observable<JsonElement> exchangeCoins(int gems) {
    return api.exchangeCoins(gems)
        .compose(ResponseRepository.<JsonElement>unwrap())
        .compose(ResponseRepository.<JsonElement>process());
  }

  public Observable<WealthLotteryNumInfo> getWealthLotteryNumberInfo() {
    return api.getWealthLotteryNumber()
        .compose(ResponseRepository.<WealthLotteryNumInfo>unwrap())
        .compose(ResponseRepository.<WealthLotteryNumInfo>process());
  }

  public Observable<ContributionFeeInfo> getMyContributionFeeInfo() {
    return api.getMyContributionFeeInfo()
        .compose(ResponseRepository.<ContributionFeeInfo>unwrap())
        .compose(ResponseRepository.<ContributionFeeInfo>process());
  }

  public Observable<List<SeriContributionFeeItemInfo>> getSeriContributionFeeList(int page) {
    // Page size is fixed at 30 here and in the month and chapter lists below.
    return api.getSeriContributionFeeList(page, 30)
        .compose(ResponseRepository.<List<SeriContributionFeeItemInfo>>unwrap())
        .compose(ResponseRepository.<List<SeriContributionFeeItemInfo>>process());
  }

  public Observable<SeriContributionFeeInfo> getSeriContributionFeeSummery(
      String seriesId, int seriesType) {
    return api.getSeriContributionFeeSummery(seriesId, seriesType)
        .compose(ResponseRepository.<SeriContributionFeeInfo>unwrap())
        .compose(ResponseRepository.<SeriContributionFeeInfo>process());
  }

  public Observable<List<MonthContributionFeeInfo>> getMonthContributionFeeList(
      String seriesId, int seriesType, String startDate, String endDate) {
    return api.getMonthContributionFeeList(seriesId, seriesType, startDate, endDate, 30)
        .compose(ResponseRepository.<List<MonthContributionFeeInfo>>unwrap())
        .compose(ResponseRepository.<List<MonthContributionFeeInfo>>process());
  }

  public Observable<List<ChapterContributionFeeInfo>> getChapterContributionFeeList(
      String seriesId, int seriesType, int page) {
    return api.getChapterContributionFeeList(seriesId, seriesType, page, 30)
        .compose(ResponseRepository.<List<ChapterContributionFeeInfo>>unwrap())
        .compose(ResponseRepository.<List<ChapterContributionFeeInfo>>process());
  }

  /**
   * Updates only gem and gold-gem values; coins and lastLoadWealthInfo stay as they were, so this
   * does not renew getCacheWealthInfo's ten-minute window.
   */
  public Observable<MyWealthBean> getMyGems() {
    return api.getMyGems()
        .compose(ResponseRepository.<MyWealthBean>unwrap())
        .compose(ResponseRepository.<MyWealthBean>process())
        .doOnNext(new Consumer<MyWealthBean>() {
          @Override
          public void accept(@NonNull MyWealthBean data) throws Exception {
            Wallet.get().updateGems(data.getGems());
            Wallet.get().updateGoldGems(data.getGoldGems());
          }
        });
  }

  public Observable<ExchangeGemsInfo> getExchangeGemsInfo() {
    return api.getExchangeGemsInfo()
        .compose(ResponseRepository.<ExchangeGemsInfo>unwrap())
        .compose(ResponseRepository.<ExchangeGemsInfo>process())
        .doOnNext(new Consumer<ExchangeGemsInfo>() {
          @Override
          public void accept(@NonNull ExchangeGemsInfo exchangeGemsInfo) throws Exception {
            // Only the gold-gem count is written; other Wallet values are left alone.
            Wallet.get().updateGoldGems(exchangeGemsInfo.getGoldGems());
          }
        });
  }

  public Observable<Boolean> exchangeGems(int gems) {
    // The instance unwrap is given the key "result" and a TypeToken for Boolean; the empty
    // anonymous TypeToken subclass is how Gson captures the generic type at runtime.
    return api.exchangeGems(gems)
        .compose(this.<Boolean>unwrap("result", new TypeToken<Boolean>() {}))
        .compose(ResponseRepository.<Boolean>process());
  }
}
