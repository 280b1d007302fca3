/*
 * Wraps each ClubApi call for club features in an RxJava Observable that passes first through
 * ResponseRepository's unwrap transformer and then through its process transformer, always in that
 * order, before any local step. Most methods return that pipeline unchanged. A few narrow a
 * CheckResult to a Boolean, turn a false CheckResult into an ApiException, or use doOnNext to copy
 * the coins and gems of a returned asset into the shared Wallet singleton. No state is held here
 * beyond the inherited api, and nothing runs until the caller subscribes.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.club.BoxGain;
import com.evneren.gugu.data.model.club.CheckResult;
import com.evneren.gugu.data.model.club.ClubHomePageData;
import com.evneren.gugu.data.model.club.ClubInfo;
import com.evneren.gugu.data.model.club.ClubRecruitInfo;
import com.evneren.gugu.data.model.club.ClubShopGift;
import com.evneren.gugu.data.model.club.ClubShopMainPage;
import com.evneren.gugu.data.model.club.ClubStyleChange;
import com.evneren.gugu.data.model.club.ComicClubContribution;
import com.evneren.gugu.data.model.club.ComicClubMember;
import com.evneren.gugu.data.model.club.ComicClubPermissionItem;
import com.evneren.gugu.data.model.club.ComicClubTask;
import com.evneren.gugu.data.model.club.ComicClubUpgrade;
import com.evneren.gugu.data.model.club.RecruitMessage;
import com.evneren.gugu.data.model.club.ScaleData;
import com.evneren.gugu.data.model.club.SignInData;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.model.user.UserIdentity;
import com.evneren.gugu.data.remote.api.ClubApi;
import com.evneren.lib.core.exception.ApiException;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class ClubRepository extends ResponseRepository<ClubApi> {
    /**
     * Page size sent with listRecruitMessage and clubStyleList; getRecruitList passes its own
     * literal 30, so changing this value does not affect it.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The api goes to ResponseRepository and is read back through the inherited this.api field by
     * every method below.
     */
    public ClubRepository(ClubApi api) {
        super(api);
    }

    public Observable<ClubHomePageData> getHomeClubPage() {
        // The leading "2" is fixed at this call site, so callers cannot choose it.
        return this.api.getHomeClubPage("2")
                .compose(ResponseRepository.<ClubHomePageData>unwrap())
                .compose(ResponseRepository.<ClubHomePageData>process());
    }

    public Observable<ClubHomePageData> getClubManageInfo(String group_id) {
        return this.api.getClubManageInfo(group_id)
                .compose(ResponseRepository.<ClubHomePageData>unwrap())
                .compose(ResponseRepository.<ClubHomePageData>process());
    }

    /**
     * The same fixed "2" is sent ahead of group_id.
     */
    public Observable<ScaleData> clubUpgrade(String group_id) {
        return this.api.clubUpgrade("2", group_id)
                .compose(ResponseRepository.<ScaleData>unwrap())
                .compose(ResponseRepository.<ScaleData>process());
    }

    public Observable<ComicClubContribution> getHistoryClubActiveContributeRank() {
        return this.api.getHistoryClubActiveContributeRank()
                .compose(ResponseRepository.<ComicClubContribution>unwrap())
                .compose(ResponseRepository.<ComicClubContribution>process());
    }

    public Observable<ComicClubContribution> getTodayClubActiveContributeRank() {
        return this.api.getTodayClubActiveContributeRank()
                .compose(ResponseRepository.<ComicClubContribution>unwrap())
                .compose(ResponseRepository.<ComicClubContribution>process());
    }

    public Observable<ComicClubTask> getClubTask() {
        return this.api.getClubTask()
                .compose(ResponseRepository.<ComicClubTask>unwrap())
                .compose(ResponseRepository.<ComicClubTask>process());
    }

    public Observable<ComicClubTask> getClubTaskAward(String id) {
        return this.api.getClubTaskAward(id)
                .compose(ResponseRepository.<ComicClubTask>unwrap())
                .compose(ResponseRepository.<ComicClubTask>process());
    }

    /**
     * task_id is an int here, while getClubTaskAward takes a String id; both go to the api
     * unchanged.
     */
    public Observable<BoxGain> getClubTaskLottery(int task_id) {
        return this.api.getClubTaskLottery(task_id)
                .compose(ResponseRepository.<BoxGain>unwrap())
                .compose(ResponseRepository.<BoxGain>process());
    }

    public Observable<ClubHomePageData> otherClubInfo(String group_id) {
        return this.api.otherClubInfo(group_id)
                .compose(ResponseRepository.<ClubHomePageData>unwrap())
                .compose(ResponseRepository.<ClubHomePageData>process());
    }

    public Observable<ComicClubPermissionItem> joinClub(String group_id) {
        return this.api.joninClub(group_id)
                .compose(ResponseRepository.<ComicClubPermissionItem>unwrap())
                .compose(ResponseRepository.<ComicClubPermissionItem>process());
    }

    /**
     * Sends "1" ahead of group_id; checkInvitePermission calls the same api method with "2" and an
     * extra user id, so the two checks share one endpoint and differ by that leading value.
     */
    public Observable<ComicClubPermissionItem> checkRightToJoin(String group_id) {
        return this.api.checkRightToJoin("1", group_id)
                .compose(ResponseRepository.<ComicClubPermissionItem>unwrap())
                .compose(ResponseRepository.<ComicClubPermissionItem>process());
    }

    /**
     * Narrows the CheckResult to its result flag, so subscribers get a single Boolean instead of
     * the response model.
     */
    public Observable<Boolean> checkInvitePermission(@NonNull String clubId, @NonNull String userId) {
        return this.api.checkRightToJoin("2", clubId, userId)
                .compose(ResponseRepository.<CheckResult>unwrap())
                .compose(ResponseRepository.<CheckResult>process())
                .map(new Function<CheckResult, Boolean>() {
                    @Override
                    public Boolean apply(CheckResult result) {
                        return result.result;
                    }
                });
    }

    /**
     * Same narrowing as checkInvitePermission, but against checkRightToRecruit with a leading "1"
     * and only the club id.
     */
    public Observable<Boolean> checkRecruitPermission(@NonNull String clubId) {
        return this.api.checkRightToRecruit("1", clubId)
                .compose(ResponseRepository.<CheckResult>unwrap())
                .compose(ResponseRepository.<CheckResult>process())
                .map(new Function<CheckResult, Boolean>() {
                    @Override
                    public Boolean apply(CheckResult result) {
                        return result.result;
                    }
                });
    }

    /**
     * The return type is a raw Observable and unwrap and process are called without type
     * witnesses, so the element type is unchecked and callers receive plain Object items.
     */
    public Observable followClub(String group_id) {
        return this.api.followClub(group_id).compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable unfollowClub(String group_id) {
        return this.api.unfollowClub(group_id)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    /**
     * page is forwarded unchanged with PAGE_SIZE (20), so each page asks for up to 20 messages;
     * the caller decides which page number comes first.
     */
    public Observable<List<RecruitMessage>> listRecruitMessage(int page) {
        return this.api.listRecruitMessage(page, PAGE_SIZE)
                .compose(ResponseRepository.<List<RecruitMessage>>unwrap())
                .compose(ResponseRepository.<List<RecruitMessage>>process());
    }

    /**
     * Turns a false CheckResult into an error, so subscribers get either one true item or onError;
     * the wildcard type hides the Boolean.
     */
    public Observable<?> acceptJoin(String userInfoId) {
        return this.api.acceptJoin(userInfoId)
                .compose(ResponseRepository.<CheckResult>unwrap())
                .compose(ResponseRepository.<CheckResult>process())
                .flatMap(new Function<CheckResult, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(CheckResult checkResult) {
                        // True emits a single true; false fails with an ApiException carrying code
                        // "-1" and a fixed message, which flatMap passes downstream as onError.
                        if (checkResult.result) {
                            return Observable.just(true);
                        } else {
                            return Observable.error(new ApiException("-1", "对方已加漫画社！"));
                        }
                    }
                });
    }

    /**
     * Applies the same true-or-error mapping as acceptJoin, here to the refuseJoin response.
     */
    public Observable<?> refuseJoin(String userInfoId) {
        return this.api.refuseJoin(userInfoId)
                .compose(ResponseRepository.<CheckResult>unwrap())
                .compose(ResponseRepository.<CheckResult>process())
                .flatMap(new Function<CheckResult, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(CheckResult checkResult) {
                        if (checkResult.result) {
                            return Observable.just(true);
                        } else {
                            return Observable.error(new ApiException("-1", "对方已加漫画社！"));
                        }
                    }
                });
    }

    public Observable<SignInData> clubSignIn() {
        // The untyped unwrap and process calls rely on the return type to infer SignInData.
        return this.api.clubSignIn().compose(ResponseRepository.unwrap()).compose(ResponseRepository.process());
    }

    /**
     * doOnNext pushes the page's coins and gems into the Wallet singleton before subscribers
     * receive the page, so wallet observers are already updated when the page arrives.
     */
    public Observable<ClubShopMainPage> getClubShopMainPage() {
        return this.api.getClubShopMainPage()
                .compose(ResponseRepository.<ClubShopMainPage>unwrap())
                .compose(ResponseRepository.<ClubShopMainPage>process()).doOnNext(new Consumer<ClubShopMainPage>() {
                    @Override
                    public void accept(ClubShopMainPage mainPage) {
                        // A page without an asset leaves the wallet as it was.
                        if (mainPage.getAsset() != null) {
                            Wallet.get().updateCoins(mainPage.getAsset().getCoins());
                            Wallet.get().updateGems(mainPage.getAsset().getGems());
                        }
                    }
                });
    }

    public Observable<List<ComicClubUpgrade>> clubStyleList(int page_num) {
        // Sends "1" ahead of page_num and PAGE_SIZE; page_num goes through unchanged.
        return this.api.clubStyleList("1", page_num, PAGE_SIZE).compose(ResponseRepository.<List<ComicClubUpgrade>>unwrap())
                .compose(ResponseRepository.<List<ComicClubUpgrade>>process());
    }

    /**
     * Sends "1" after the style id; any asset in the result is copied into Wallet in the same way
     * as in getClubShopMainPage.
     */
    public Observable<ClubStyleChange> buyStyle(String id) {
        return this.api.buyStyle(id, "1").compose(ResponseRepository.<ClubStyleChange>unwrap())
                .compose(ResponseRepository.<ClubStyleChange>process()).doOnNext(new Consumer<ClubStyleChange>() {
                    @Override
                    public void accept(ClubStyleChange change) {
                        if (change.getAsset() != null) {
                            Wallet.get().updateCoins(change.getAsset().getCoins());
                            Wallet.get().updateGems(change.getAsset().getGems());
                        }
                    }
                });
    }

    /**
     * Returns a style list rather than a single change and, unlike buyStyle, does not touch the
     * wallet.
     */
    public Observable<List<ComicClubUpgrade>> changeStyle(String id) {
        return this.api.changeStyle(id, "1").compose(ResponseRepository.<List<ComicClubUpgrade>>unwrap())
                .compose(ResponseRepository.<List<ComicClubUpgrade>>process());
    }

    /**
     * The user id is read from SettingsManagement at call time, not taken from the caller. Gems
     * are updated before coins here, the reverse of the other wallet updates; each is a separate
     * Wallet call.
     */
    public Observable<ClubShopGift> clubShopGift() {
        return this.api.clubShopGift(SettingsManagement.getUserId()).compose(ResponseRepository.<ClubShopGift>unwrap())
                .compose(ResponseRepository.<ClubShopGift>process()).doOnNext(new Consumer<ClubShopGift>() {
                    @Override
                    public void accept(ClubShopGift gift) {
                        if (gift.getAsset() != null) {
                            Wallet.get().updateGems(gift.getAsset().getGems());
                            Wallet.get().updateCoins(gift.getAsset().getCoins());
                        }

                    }
                });
    }

    public Observable<UserAsset> exchangeGoods(String id) {
        // Unlike the other methods, unwrap receives the field name "asset" and a TypeToken for
        // UserAsset, and the emitted item is typed as a UserAsset.
        return this.api.exchangeGoods(id).compose(ResponseRepository.<UserAsset>unwrap("asset", new TypeToken<UserAsset>() {
        }))
                .compose(ResponseRepository.<UserAsset>process()).doOnNext(new Consumer<UserAsset>() {
                    @Override
                    public void accept(UserAsset asset) {
                        // Both balances are written to Wallet before subscribers receive the
                        // asset.
                        Wallet.get().updateCoins(asset.getCoins());
                        Wallet.get().updateGems(asset.getGems());
                    }
                });
    }

    public Observable<List<ComicClubUpgrade>> purchasedClubStyleList() {
        return this.api.purchasedClubStyleList().compose(ResponseRepository.<List<ComicClubUpgrade>>unwrap())
                .compose(ResponseRepository.<List<ComicClubUpgrade>>process());
    }

    /**
     * role_id is sent as given, and the response stays a raw JsonElement for the caller to read.
     */
    public Observable<JsonElement> changeMemberType(String group_user_id, int role_id) {
        return this.api.changeMemberType(group_user_id, role_id)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> deleteComicClub(String comic_club_id) {
        return this.api.deleteComicClub(comic_club_id)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * Creation reuses the edit endpoint with group id "0", so it gets the same local field patch
     * as editComicClub.
     */
    public Observable<ClubInfo> createComicClub(String icon, String name, String description) {
        return editComicClub("0", icon, name, description);
    }

    /**
     * The parameters are final so the anonymous Consumer can capture them.
     */
    public Observable<ClubInfo> editComicClub(String group_id, final String icon, final String name, final String description) {
        return this.api.editComicClub(group_id, icon, name, description)
                .compose(ResponseRepository.<ClubInfo>unwrap())
                .compose(ResponseRepository.<ClubInfo>process())
                .doOnNext(new Consumer<ClubInfo>() {
                    @Override
                    public void accept(ClubInfo clubInfo) {
                        // Overwrites the returned ClubInfo's icon, name and description with the
                        // values just sent, so the emitted object matches the request. Example: an
                        // edit with name "A" emits a ClubInfo whose name is "A", whatever the
                        // server returned for that field.
                        clubInfo.icon = icon;
                        clubInfo.name = name;
                        clubInfo.description = description;
                    }
                });
    }

    public Observable<JsonElement> exchangeComicClub(String group_id, String invite_code) {
        return this.api.exchangeComicClub(group_id, invite_code)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<ComicClubMember> getClubMemberInfo(String user_id) {
        return this.api.getClubMemberInfo(user_id)
                .compose(ResponseRepository.<ComicClubMember>unwrap())
                .compose(ResponseRepository.<ComicClubMember>process());
    }

    public Observable<JsonElement> removeClubMember(String group_user_id) {
        return this.api.removeClubMember(group_user_id)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * Page size 30 is fixed here instead of PAGE_SIZE (20); team_number is forwarded unchanged.
     */
    public Observable<List<ClubRecruitInfo>> getRecruitList(int page, String team_number) {
        return this.api.getRecruitList(page, team_number, 30)
                .compose(ResponseRepository.<List<ClubRecruitInfo>>unwrap())
                .compose(ResponseRepository.<List<ClubRecruitInfo>>process());
    }

    public Observable<UserIdentity> getUserIdentity() {
        return this.api.getUserIdentity()
                .compose(ResponseRepository.<UserIdentity>unwrap())
                .compose(ResponseRepository.<UserIdentity>process());
    }

}
