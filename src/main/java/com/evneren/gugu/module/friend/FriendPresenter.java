/*
 * Drives the friend home page: it fetches the contact home page model through RepositoryProvider
 * and passes it to its View. onReload does full loads with an optional loading indicator, and
 * onReloadHeader refreshes without one. Both store the club id in user settings before handing the
 * model over. Results are observed on the Android main thread, so every View callback from these
 * requests runs there. The click methods forward straight to View navigation, and taskGameHouse
 * sends a request whose result is discarded.
 */
package com.evneren.gugu.module.friend;

import android.support.annotation.NonNull;

import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.home_friend.ContactHomePageModel;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class FriendPresenter extends MvpPresenter<FriendPresenter.View> {

    public FriendPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * When is_reload is true, showReloading is skipped. hideReloading still runs on completion or
     * error in both cases, so the View must accept a hide without a prior show.
     */
    public void onReload(final boolean is_reload) {
        RepositoryProvider.providerContactHomePage().ContactHomePageRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if(!is_reload){
                            getView().showReloading();
                        }
                    }
                }).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                getView().hideReloading();
            }
        }).compose(this.<ContactHomePageModel>bindToLifecycle())
                .subscribe(new Consumer<ContactHomePageModel>() {
                    @Override
                    public void accept(ContactHomePageModel contactHomePageModel) throws Exception {
                        // club_id is stored under comicClubId only when club info is present. A
                        // model without a club leaves any previously stored id in place, and the
                        // model goes to commitData either way, even when null.
                        if(contactHomePageModel != null && contactHomePageModel.club_info != null) {
                            SettingsManagement.user().put("comicClubId",
                                    contactHomePageModel.club_info.club_id);
                        }
                        getView().commitData(contactHomePageModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.w(throwable);
                        // Errors are logged and then shown; onReload and onReloadHeader both
                        // report failure through showReloadError.
                        getView().showReloadError(throwable);
                    }
                });
    }

    /**
     * Sends the same request as onReload but shows no loading indicator, and delivers to reload
     * instead of commitData, so the View can treat a header refresh differently.
     */
    public void onReloadHeader() {
        RepositoryProvider.providerContactHomePage().ContactHomePageRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ContactHomePageModel>bindToLifecycle())
                .subscribe(new Consumer<ContactHomePageModel>() {
                    @Override
                    public void accept(ContactHomePageModel contactHomePageModel) throws Exception {
                        if(contactHomePageModel != null && contactHomePageModel.club_info != null) {
                            SettingsManagement.user().put("comicClubId",
                                    contactHomePageModel.club_info.club_id);
                        }
                        getView().reload(contactHomePageModel);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.w(throwable);
                        getView().showReloadError(throwable);
                    }
                });
    }

    public void clickSetting() {
        getView().gotoSetting();
    }

    public void clickMessage() {
        getView().gotoMessage();
    }

    public void clickComicClub() {
        getView().gotoComicClub();
    }

    public void clickNoJoinClub() {
        getView().gotoNoJoinClub();
    }

    public void clickFindFriend() {
        getView().gotoFindFriend();
    }

    public void clickLottery() {
        getView().gotoLottery();
    }

    /**
     * The request is sent only for its effect; the emitted value is ignored.
     */
    public void taskGameHouse() {
        RepositoryProvider.providerContactHomePage().TaskGameHouse()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                });
    }

    /**
     * Implemented by the hosting screen. The data and reloading callbacks are driven by the
     * requests above, and the goto methods by the click methods.
     */
    interface View extends MvpView {

        void commitData(ContactHomePageModel data);

        void reload(ContactHomePageModel data);

        void showReloading();

        void hideReloading();

        void showReloadError(Throwable throwable);

        void gotoSetting();

        void gotoMessage();

        void gotoComicClub();

        void gotoNoJoinClub();

        void gotoFindFriend();

        void gotoLottery();
    }
}
