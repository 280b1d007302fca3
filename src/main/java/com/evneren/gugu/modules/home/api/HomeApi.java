/*
 * Builds two observables that call the server and write the results into local state. sync maps
 * the response into a SyncBean, sets the sign-in flag, updates the wallet and stored id, caches
 * the bean, and retries failed attempts after a delay. isGuideUser records whether the user is
 * fresh. When the beginner works flow is showing, it also checks the user's comic group count to
 * turn off one guide step. Nothing runs until a caller subscribes.
 */
package com.evneren.gugu.modules.home.api;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.model.Achievements;
import com.evneren.gugu.common.model.SyncBean;
import com.evneren.gugu.common.utils.ObjCacheUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class HomeApi {

    private static final String SYNC = "?m=Api&c=App&a=sync";

    public static Observable<SyncBean> sync(){
        return Request.build(SYNC)
                .setMethod(0)
                .addUrlParams("version", "4")
                .rx()
                .map(r->{
                    // A request failure, or any exception thrown in this map, reaches retryWhen
                    // and restarts the whole request.
                    SyncBean syncBean = r.getSuccess(SyncBean.class);
                    LogUtils.d("sync() request success data !null==");
                    Achievements achievements = syncBean.getAchievements();
                    // Any one of the three sign records being present is enough to set "first" to
                    // true.
                    if (achievements != null && (achievements.getOneday_sign() != null ||
                                  achievements.getSevenday_sign() != null || achievements.getThirtyday_sign() != null)){
                        SettingsManagement.user().put("first", true);
                    }

                    if (syncBean.getUserResource() != null){
                        Wallet.get().update(syncBean.getUserResource().getCoins(), syncBean.getUserResource().getGems(), syncBean.getUserResource().getGoldGems());
                        Wallet.get().updateTickets(syncBean.getUserResource().getClothTicket());
                        // Only a value of exactly 1 enables the gold-gem option; any other value
                        // disables it.
                        Wallet.get().setAllGoldGemsToPayGems(syncBean.getUserResource().getAllowGoldGem() == 1);
                    }
                    SettingsManagement.user().setChumanId(syncBean.getChumanId());
                    ObjCacheUtil.saveObj(syncBean);
                    return syncBean;
                }).retryWhen(e->e.zipWith(Observable.range(1, 5), (t,i)->{
                    LogUtils.e(t);
                    if(i == 5 ) throw new Exception(t);
                    return i;
                }).delay(5, TimeUnit.SECONDS)).subscribeOn(Schedulers.io());
    }

    public static Observable<Object> isGuideUser() {
        return Request.build("?m=Api&c=User&a=is_guide_user").rx()
                .doOnNext(r -> Settings.setFreshUser(r.getData().getAsJsonObject().get("result").getAsInt() == 1))
                .doOnError(e -> Settings.setFreshUser(false))
                .flatMap(r -> {
                    // When the beginner works flow is not showing, the stream completes without
                    // emitting anything.
                    if (BeginnerSettings.isShowFirstWorks()) {
                        return RepositoryProvider.getHomeRepository().getMyComicGroupCount()
                                .doOnNext(myComicGroupCount -> {
                                    // A positive count marks "HL_45" as not needing guidance; a
                                    // count of zero leaves it unchanged.
                                    if(TypeParseUtil.parseInt(myComicGroupCount.getMycomic_count()) > 0) {
                                        BeginnerSettings.notShouldGuide("HL_45");
                                    }
                                });
                    }
                    return Observable.empty();
                });
    }
}
