/*
 * Runs the club shop screen. refresh first loads the shop main page (assets, goods list, gift
 * flag), then requests the first page of styles whether or not that load succeeded, and passes
 * both results to the view together. loadMore appends later style pages using the shared page
 * counter. Exchange, buy, gift and style-change actions call the club repository and then change
 * rows in the view's adapter data in place. userAsset is cached from the main page and from
 * exchange and buy replies, and goods exchange is ignored until it is set.
 */
package com.evneren.gugu.module.club.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.club.ClubGoods;
import com.evneren.gugu.data.model.club.ClubShopGift;
import com.evneren.gugu.data.model.club.ClubShopMainPage;
import com.evneren.gugu.data.model.club.ClubStyleChange;
import com.evneren.gugu.data.model.club.ComicClubUpgrade;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.widget.ComicClubStylePreviewDialog;
import com.evneren.gugu.module.club.widget.ConvertGoodsDialog;
import com.evneren.gugu.modules.club.controller.ClubShopRecordActController;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 商店
 */
public class ComicClubShopActivityPresenter extends MvpPresenter<ComicClubShopActivityPresenter.View> {
    /**
     * Cached asset from the last main page, exchange or buy reply; null until the main page loads,
     * and while null a goods click does nothing.
     */
    private UserAsset userAsset;
    /**
     * Next style page to request: requestStyleList resets it to 1 and each successful page adds
     * one, so after a refresh loadMore asks for page 2.
     */
    private int page;
    /**
     * Rows placed before the style rows: goods count plus one, or 1 when there is no goods list;
     * for example 4 goods give 5.
     */
    private int headerSize;
    /**
     * Set to true by a successful style change and never reset here, so it reports whether any
     * change happened while this presenter lived.
     */
    private boolean isChangeBg;

    public ComicClubShopActivityPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * Starts the main page and style list chain; the loading view is closed only when the style
     * list request ends.
     */
    public void refresh() {
        requestGoodsList();
    }

    /**
     * Appends the page in page without clearing earlier rows; a reply of 30 or more items keeps
     * loading more enabled, while 12 items, for example, turn it off.
     */
    public void loadMore() {
        RepositoryProvider.providerClub()
                .clubStyleList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().closeLoading();
                    }
                })
                .compose(this.<List<ComicClubUpgrade>>bindToLifecycle())
                .subscribe(new Consumer<List<ComicClubUpgrade>>() {
                    @Override
                    public void accept(List<ComicClubUpgrade> comicClubUpgrades) {
                        // Counted only on success, so after a failed page the next loadMore asks
                        // for the same page again.
                        page++;
                        getView().addPageData(comicClubUpgrades);
                        getView().setEnableLoadMore(comicClubUpgrades.size() >= 30);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * A failed main page is not reported; the chain goes on with null so styles can still be
     * shown.
     */
    private void requestGoodsList() {
        RepositoryProvider.providerClub().getClubShopMainPage()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ClubShopMainPage>bindToLifecycle())
                .subscribe(new Consumer<ClubShopMainPage>() {
                    @Override
                    public void accept(ClubShopMainPage data) {
                        // Kept for the exchange dialog and the exchange check in
                        // onClickConvertGoods.
                        userAsset = data.getAsset();
                        requestStyleList(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        requestStyleList(null);
                    }
                });
    }

    /**
     * clubShopMainPage is null when the main page failed. headerSize is set before the style
     * request, so it is already up to date when resetData runs.
     */
    private void requestStyleList(final ClubShopMainPage clubShopMainPage) {
        if (clubShopMainPage != null) {
            if (clubShopMainPage.getGoods_list() != null) {
                headerSize = clubShopMainPage.getGoods_list().size() + 1;
                // The box is shown only when is_gift is 1; when the goods list is null, showBox is
                // not called and the box keeps its previous state.
                getView().showBox(clubShopMainPage.getIs_gift() == 1);
            } else {
                headerSize = 1;
            }
        } else {
            getView().showBox(false);
            headerSize = 1;
        }
        // A refresh replaces all rows, so paging starts again from the first page.
        page = 1;
        RepositoryProvider.providerClub()
                .clubStyleList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        getView().closeLoading();
                    }
                })
                .compose(this.<List<ComicClubUpgrade>>bindToLifecycle())
                .subscribe(new Consumer<List<ComicClubUpgrade>>() {
                    @Override
                    public void accept(List<ComicClubUpgrade> comicClubUpgrades) {
                        page++;
                        // The empty view appears only when both the main page is missing and no
                        // styles came back; with a main page, even an empty style list goes to
                        // resetData.
                        if (clubShopMainPage == null && (comicClubUpgrades == null || comicClubUpgrades.size() == 0)) {
                            getView().showLoadEmpty();
                            return;
                        }
                        getView().resetData(clubShopMainPage, comicClubUpgrades);
                        getView().setEnableLoadMore(comicClubUpgrades.size() >= 30);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Value set by the latest refresh; 0 before any refresh has reached requestStyleList.
     */
    public int getHeaderSize() {
        return headerSize;
    }

    /**
     * Shows the exchange dialog with the cached assets; the lambda passed to it starts the
     * exchange request for this goods id.
     */
    public void onClickConvertGoods(final ClubGoods goods) {
        if (userAsset != null) {
            getView().showConvertGoodsDialog(userAsset, goods, () -> RepositoryProvider.providerClub().exchangeGoods(String.valueOf(goods
                    .getGoods_id()))
                    .compose(this.<UserAsset>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> getView().showLoadingDialog())
                    .doOnTerminate(() -> getView().dismissLoadingDialog())
                    .subscribe(value -> {
                        // The exchange reply replaces the cached asset, so the next dialog shows
                        // the new balance.
                        userAsset = value;
                        if (getView().getAdapter() != null) {
                            List data = getView().getAdapter().getData();
                            for (int i = 0; i < data.size(); i++) {
                                // Finds the first ClubGoods row with the same goods id, sets
                                // is_exchange to 2, redraws only that row and stops. The success
                                // toast appears only when such a row is found.
                                if (data.get(i) instanceof ClubGoods && goods.getGoods_id() == ((ClubGoods) data.get(i))
                                        .getGoods_id()) {
                                    ((ClubGoods) data.get(i)).setIs_exchange(2);
                                    getView().getAdapter().notifyItemChanged(i);
                                    getView().showToast(R.string.activity_comic_club_shop_goods_convert_success);
                                    return;
                                }
                            }
                        }
                    }, throwable -> getView().dismissLoadingDialog()));
        }
    }

    /**
     * Claims the shop gift. On success it shows the gained active value, formatted by
     * StringUtils.formatUnit, and hides the box. A failure only closes the loading dialog.
     */
    public void onClickBox() {
        RepositoryProvider.providerClub()
                .clubShopGift()
                .compose(this.<ClubShopGift>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getView().showLoadingDialog())
                .doOnTerminate(() -> getView().dismissLoadingDialog())
                .subscribe(data -> {
                    getView().showDrawDialog(StringUtils.formatUnit(data.getGain_active()));
                    getView().showBox(false);
                }, throwable -> getView().dismissLoadingDialog());
    }

    /**
     * Opens the purchase record with the stored club id, and only when the view is an Activity.
     */
    public void onClickRecord() {
        if (getView() instanceof Activity) {
            ClubShopRecordActController.open(((Activity) getView()), SettingsManagement.getComicClubId());
        }
    }

    /**
     * Shows the style preview dialog. Its buy button runs buyStyle, and the coin and diamond
     * buttons open the recharge screen with 1005 and either 1 or 2.
     */
    public void onClickBuyStyle(final ComicClubUpgrade data) {
        getView().showBuyDialog(data, new ComicClubStylePreviewDialog.IComicClubStylePreviewDialog() {
            @Override
            public void onClickBuy() {
                buyStyle(data);
            }

            @Override
            public void onClickCoins() {
                if (getView() instanceof Activity) {
                    AnalyticsUtil.trackEvent("jy366");
                    WealthRechargeActivity.open(new ContextProxy(((Activity) getView())), 1005, 1);
                }
            }

            @Override
            public void onClickDiamond() {
                if (getView() instanceof Activity) {
                    WealthRechargeActivity.open(new ContextProxy(((Activity) getView())), 1005, 2);
                }
            }
        });
    }

    /**
     * Marks the matching style row bought and redraws it once the request succeeds, then updates
     * the cached assets from the reply.
     */
    public void buyStyle(final ComicClubUpgrade show) {
        // Tracked before the request, so the event is sent even when the purchase then fails.
        AnalyticsUtil.trackEvent("jy367", "style", show.getName());
        RepositoryProvider.providerClub()
                .buyStyle(show.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> getView().showLoadingDialog())
                .doOnTerminate(() -> getView().dismissLoadingDialog())
                .compose(this.<ClubStyleChange>bindToLifecycle())
                .subscribe(change -> {
                    if (getView().getAdapter() != null) {
                        List data = getView().getAdapter().getData();
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i) instanceof ComicClubUpgrade) {
                                ComicClubUpgrade upgrade = ((ComicClubUpgrade) data.get(i));
                                // Matching uses equals on the clicked style's id, so that id must
                                // not be null.
                                if (show.getId().equals(upgrade.getId())) {
                                    upgrade.setIs_buy(1);
                                    getView().getAdapter().notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                    }
                    userAsset = change.getAsset();
                    // When the club post setting is 3, the purchase is confirmed with a toast
                    // only; in every other case the success dialog is shown.
                    if (Settings.getComicClubPost() == 3) {
                        ToastUtils.show(R.string.activity_comic_club_shop_member_style_buy_success);
                    } else {
                        getView().showBuySuccessDialog(show);
                    }
                }, throwable -> {
                    getView().dismissLoadingDialog();
                    // Only ApiException failures, and only when the view is an Activity, are
                    // passed to DiamondLackUtils; other errors only close the dialog.
                    if (throwable instanceof ApiException) {
                        if (getView() instanceof Activity) {
                            DiamondLackUtils.onShowDialog((Context) getView(), throwable);
                        }
                    }
                });
    }

    /**
     * Refused with a warning when the club post setting is 3, the same value that buyStyle checks.
     * On success the big image URL is saved under keyClubBgUrl in user settings, and the chosen
     * style becomes the one in use.
     */
    public void onClickChangeStyle(final ComicClubUpgrade data) {
        if (Settings.getComicClubPost() == 3) {
            ToastUtils.show(R.string.activity_comic_club_shop_member_style_use_warning);
            return;
        }
        RepositoryProvider.providerClub()
                .changeStyle(data.getId())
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
                .compose(this.<List<ComicClubUpgrade>>bindToLifecycle())
                .subscribe(new Consumer<List<ComicClubUpgrade>>() {
                    @Override
                    public void accept(List<ComicClubUpgrade> comicClubUpgrades) {
                        ToastUtils.show(R.string.comic_club_upgrade_tab_style_change_success);
                        isChangeBg = true;
                        SettingsManagement.user().put("keyClubBgUrl", data.getImg_big());
                        if (getView().getAdapter() != null) {
                            List<?> list = getView().getAdapter().getData();
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i) instanceof ComicClubUpgrade) {
                                    ComicClubUpgrade upgrade = ((ComicClubUpgrade) list.get(i));
                                    // Every style is cleared first, so afterwards only rows whose
                                    // id equals the chosen id have is_use 1.
                                    upgrade.setIs_use(0);
                                    if (data.getId().equals(upgrade.getId())) {
                                        upgrade.setIs_use(1);
                                    }
                                }
                            }
                            // The previously used row's position is not tracked, so the whole list
                            // is redrawn.
                            getView().getAdapter().notifyDataSetChanged();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        getView().dismissLoadingDialog();
                        if (throwable instanceof ApiException) {
                            if (getView() instanceof Activity) {
                                DiamondLackUtils.onShowDialog((Context) getView(), throwable);
                            }
                        }
                    }
                });
    }

    public boolean isChangeBg() {
        return isChangeBg;
    }

    /**
     * Screen contract. The presenter calls it from main-thread callbacks and changes the adapter's
     * data list in place.
     */
    public interface View extends MvpView {
        void addPageData(List<ComicClubUpgrade> comicClubUpgrades);

        void showLoadingDialog();

        void dismissLoadingDialog();

        /**
         * May return null, so every caller here checks it; list indexes are used directly as
         * adapter positions for notifyItemChanged.
         */
        LoadMoreRecyclerAdapter getAdapter();

        void setEnableLoadMore(boolean enableLoadMore);

        void resetData(ClubShopMainPage clubShopMainPage, List<ComicClubUpgrade> comicClubUpgrades);

        /**
         * The callback passed here starts the exchange request.
         */
        void showConvertGoodsDialog(UserAsset asset, ClubGoods data, ConvertGoodsDialog.IConvertGoodsDialog i);

        void showToast(@StringRes int stringRes);

        /**
         * Show the loading interface
         */
        void showLoading();

        /**
         * Close the loading interface
         */
        void closeLoading();

        /**
         * Display interface failed to load
         */
        void showLoadingFail();

        /**
         * Show empty interface
         */
        void showLoadEmpty();

        /**
         * Show box
         *
         * @param showBox
         */
        void showBox(boolean showBox);

        void showBuyDialog(ComicClubUpgrade data, ComicClubStylePreviewDialog.IComicClubStylePreviewDialog i);

        void showDrawDialog(String activeValue);

        void setRefreshing(boolean isRefresh);

        void showBuySuccessDialog(ComicClubUpgrade data);
    }
}
