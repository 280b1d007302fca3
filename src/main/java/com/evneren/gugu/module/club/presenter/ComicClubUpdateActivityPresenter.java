/*
 * Loads the management info for the user's own club, whose id comes from SettingsManagement, and
 * lets the user buy club upgrades from a list. refresh hands the banner, logo, level and name to
 * the view, then the scale and benefit lists that fill the adapter. Tapping a row runs
 * onClickUpdate, which keeps the tapped ComicClubUpgrade in a field and shows a confirm dialog.
 * Confirming calls update, which sends that item's id and, on success, tells the view to redraw
 * the same row with the item's club level. Because update and getComicClubUpgrade read the stored
 * item, they depend on onClickUpdate having run first.
 */
package com.evneren.gugu.module.club.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ClubHomePageData;
import com.evneren.gugu.data.model.club.ComicClubUpgrade;
import com.evneren.gugu.data.model.club.ScaleData;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.ComicClubUpdateActivity;
import com.evneren.gugu.module.club.contract.ComicClubUpdateActivityContract;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.core.exception.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class ComicClubUpdateActivityPresenter extends MvpPresenter<ComicClubUpdateActivity> implements ComicClubUpdateActivityContract.Presenter {
    /**
     * Last upgrade item picked in onClickUpdate; it stays null until a row of that type is tapped,
     * and a later tap replaces it.
     */
    private ComicClubUpgrade comicClubUpgrade;

    public ComicClubUpdateActivityPresenter(@NonNull ComicClubUpdateActivity view) {
        super(view);
    }

    @Override
    public void refresh() {
        // doOnSubscribe shows the page loading state and doOnTerminate closes it after either
        // success or error. bindToLifecycle ties the request to the view's lifecycle, and any
        // error switches the page to its failed state.
        RepositoryProvider.providerClub()
                .getClubManageInfo(SettingsManagement.getComicClubId())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoading();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().closeLoading();
                    }
                })
                .compose(this.<ClubHomePageData>bindToLifecycle())
                .subscribe(new Consumer<ClubHomePageData>() {
                    @Override
                    public void accept(ClubHomePageData data) {
                        //漫画社基础数据
                        getView().setClubInfo(data.getBanner_url(), data.getLogo_url(), data.getLevel(), data.getName());

                        //设置规模和福利升级数据
                        getView().resetData(data.getScale_list(), data.getBenefit_list());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().showLoadingFail();
                    }
                });
    }

    @Override
    public void onClickUpdate(int position) {
        // Adapter rows that are not upgrade items are ignored, so tapping them shows no dialog and
        // keeps the previous selection.
        if (getView().getAdapter().getDataByPosition(position) instanceof ComicClubUpgrade){
            comicClubUpgrade = (ComicClubUpgrade) getView().getAdapter().getDataByPosition(position);
            getView().showUpdateDialog(comicClubUpgrade.getCurrency(), comicClubUpgrade.getPrice(), comicClubUpgrade.getClub_level(), new CommonDialog.ICommonDialogCallback() {
                @Override
                public void onClickConfirm() {
                    // The tapped position is passed through the dialog callback so that update can
                    // redraw the same row later.
                    update(position);
                }
            });
        }
    }

    /**
     * Sends the id of the stored comicClubUpgrade, so it expects onClickUpdate to have set that
     * field for this position.
     */
    public void update(int position){
        RepositoryProvider.providerClub()
                .clubUpgrade(comicClubUpgrade.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoadingDialog();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().dismissLoadingDialog();

                    }
                })
                .compose(this.<ScaleData>bindToLifecycle())
                .subscribe(new Consumer<ScaleData>() {
                    @Override
                    public void accept(ScaleData data) {
                        //刷新数据
                        getView().notifyData(position,comicClubUpgrade.getClub_level());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().dismissLoadingDialog();
                        // Only an ApiException is handed to DiamondLackUtils to decide on a
                        // dialog; any other error just closes the loading dialog.
                        if (throwable instanceof ApiException) {
                            DiamondLackUtils.onShowDialog(getView(), throwable);
                        }
                    }
                });
    }

    @Override
    public ComicClubUpgrade getComicClubUpgrade() {
        // Returns the item from the most recent onClickUpdate, or null if none has been chosen
        // yet.
        return comicClubUpgrade;
    }
}
