/*
 * Runs a clothing store screen. It loads wallet-style asset info and the top-level classify tabs,
 * then the sub tabs of the chosen tab, and fetches preview data for a tapped item. It also drives
 * three purchase flows (resource package, set, giftpack), an optional buy-all dialog and a chained
 * coupon guide for beginners. Target tab, sub tab and category come from the extras given to
 * onReady and are used once by the first successful load, so onReady must run before loadTabs for
 * them to take effect. Rx results are observed on the main thread before any View method is
 * called.
 */
package com.evneren.gugu.module.store.clothing.sp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ApiAction;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.beginner.CoutureCouponExchangePage;
import com.evneren.gugu.common.widget.beginner.CoutureCouponGetPage;
import com.evneren.gugu.common.widget.beginner.CoutureCouponGiftsGuidePage;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.clothing.ClothingAllPackageInfo;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.data.model.clothing.ClothingSetInfo;
import com.evneren.gugu.data.model.clothing.ClothingSpPackage;
import com.evneren.gugu.data.model.clothing.ClothingTabResult;
import com.evneren.gugu.data.model.clothing.GiftAgreementInfo;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingAsset;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Background loads are tied to the presenter lifecycle through bindToLifecycle. User-triggered
 * requests go through the view's bindLoadingAndLife, which pairs the request with a loading
 * indicator.
 */
class SpStorePresenter extends MvpPresenter<SpStorePresenter.View> {

    /**
     * Screen callbacks. The Rx pipelines in this presenter call them only after
     * observeOn(AndroidSchedulers.mainThread()).
     */
    interface View extends MvpView {

        void showFrameLoading();

        void showFrameLoadFail();

        void showFrameLoadSuccess();

        void showBuyAllInfo(@Nullable BuyAllInfo info);

        void shoPreviewFail();

        void showPreviewSp(@NonNull String pgId, @NonNull ClothingSpPackage resp);

        void showPreviewSet(@NonNull ClothingGoodsItemData itemData,
                            @NonNull ClothingSetInfo resp);

        void showContentLoading();

        void showContentLoadFail();

        void showTabs(@NonNull List<MenuClassify> menus, int hitIndex);

        void showSubTabs(@NonNull MenuClassify parent, @NonNull List<MenuClassify> menus, int hitIndex);

        void showAgreementDialog(@NonNull ClothingGoodsItemData item, @NonNull GiftAgreementInfo resp);

        void setPreviewGiftpack(@NonNull ClothingGoodsItemData item);

        void updateBuyStatus(@NonNull String id);

        void showErrorTips(Throwable e);

        void showBuyAllDialog(@NonNull ClothingAllPackageInfo resp);

        void showBuySpConfirmDialog(@NonNull String pgId, @NonNull ClothingSpPackage resp);

        void showBuySetConfirmDialog(@NonNull ClothingGoodsItemData itemData);

        void showBuyGiftpackAgreementDialog(@NonNull ClothingGoodsItemData item, @NonNull GiftAgreementInfo response);

        <T> ObservableTransformer<T, T> bindLoadingAndLife(@Nullable String message, boolean isCancelable);

        void showBuyGiftpackConfirmDialog(@NonNull ClothingGoodsItemData itemData);

        /**
         * Anchor view over which each coupon guide page is shown.
         */
        android.view.View getBuyShopButton();
    }

    /**
     * Bundle keys read in onReady; they name the tab, sub tab or category to open first.
     */
    private static final String EXTRA_LOCATION_CLASSIFY_ID = "location_classify_id";
    private static final String EXTRA_LOCATION_SUB_CLASSIFY_ID = "location_sub_classify_id";
    private static final String EXTRA_LOCATION_CATEGORY = "location_category";

    /**
     * Becomes true once the gifts guide page has actually been shown, so later previews skip the
     * status request for the rest of this presenter's life.
     */
    private boolean isShowGuideByCoutureCouponGifts = false;
    /**
     * One-shot tab target; loadTabs clears it after its first successful result, whether or not it
     * matched.
     */
    @Nullable
    private String locationClassifyId = null;
    /**
     * One-shot sub tab target, consumed and cleared by the first successful sub tab load only.
     */
    @Nullable
    private String locationSubClassifyId = null;
    /**
     * Category target used only when locationClassifyId is empty; 0 means no target.
     */
    private int locationCategory = 0;
    /**
     * Sub tab lists keyed by parent tab; HashMap lookup depends on MenuClassify's equals and
     * hashCode.
     */
    private Map<MenuClassify, List<MenuClassify>> cacheMenus = new HashMap<>();

    SpStorePresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onReady(@Nullable Bundle extras) {
        super.onReady(extras);
        if (extras != null) {
            locationClassifyId = extras.getString(EXTRA_LOCATION_CLASSIFY_ID, locationClassifyId);
            locationSubClassifyId = extras.getString(
                    EXTRA_LOCATION_SUB_CLASSIFY_ID,
                    locationSubClassifyId);
            locationCategory = extras.getInt(
                    EXTRA_LOCATION_CATEGORY, locationCategory);
        }
    }

    void loadTabs() {
        // Requests run in sequence: listClassify starts only after getAssetInfo emits, and both
        // results are paired. A failure in either goes to the error consumer and shows the frame
        // failure state.
        RepositoryProvider.getClothingStore().getAssetInfo().flatMap(new Function<ClothingTabResult, ObservableSource<? extends Pair<ClothingTabResult, List<MenuClassify>>>>() {
            @Override
            public ObservableSource<? extends Pair<ClothingTabResult, List<MenuClassify>>> apply(final ClothingTabResult result) {
                return RepositoryProvider.getClothingStore().listClassify().map(new Function<List<MenuClassify>, Pair<ClothingTabResult, List<MenuClassify>>>() {
                    @Override
                    public Pair<ClothingTabResult, List<MenuClassify>> apply(List<MenuClassify> classifies) {
                        return Pair.create(result, classifies);
                    }
                });
            }
        })
                .compose(SpStorePresenter.this.<Pair<ClothingTabResult, List<MenuClassify>>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showFrameLoading();
                    }
                })
                .subscribe(new Consumer<Pair<ClothingTabResult, List<MenuClassify>>>() {
                    @Override
                    public void accept(Pair<ClothingTabResult, List<MenuClassify>> pair) throws Exception {
                        // buyAllBlock may be null, which showBuyAllInfo accepts.
                        final BuyAllInfo buyAllInfo = pair.first.buyAllBlock;
                        List<MenuClassify> classifyList = pair.second;
                        // Falls back to the first tab. The id target wins over the category: with
                        // no id, category 3 and tab categories [1, 3, 3], the first match gives
                        // index 1. An id that matches nothing gives index 0, and the category is
                        // not tried.
                        int checkIndex = 0;
                        if (!CollectionUtils.isEmpty(classifyList)) {
                            if (!TextUtils.isEmpty(locationClassifyId)) {
                                for (int i = 0; i < classifyList.size(); i++) {
                                    if (TextUtils.equals(classifyList.get(i).id, locationClassifyId)) {
                                        checkIndex = i;
                                        break;
                                    }
                                }
                            } else if (locationCategory != 0) {
                                for (int i = 0; i < classifyList.size(); i++) {
                                    if (classifyList.get(i).category == locationCategory) {
                                        checkIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                        // Clearing the targets makes any later reload open on the first tab.
                        locationClassifyId = null;
                        locationCategory = 0;
                        getView().showBuyAllInfo(buyAllInfo);
                        getView().showTabs(classifyList, checkIndex);
                        getView().showFrameLoadSuccess();
                        // checkIndex always lies inside the list, so the get cannot go out of
                        // bounds; with no tabs, no sub tabs are loaded.
                        if (!CollectionUtils.isEmpty(classifyList)) {
                            loadSubTabs(classifyList.get(checkIndex));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        getView().showFrameLoadFail();
                    }
                });
    }

    /**
     * Shows the content loading state, then shows the sub tabs of the given parent, selecting the
     * pending sub tab target if it is present in the list.
     */
    void loadSubTabs(final MenuClassify parent) {
        Observable<List<MenuClassify>> obs;
        // A non-empty cached list is emitted directly. A missing or empty entry triggers a fetch
        // by parent.id.
        final List<MenuClassify> classifies = cacheMenus.get(parent);
        if (!CollectionUtils.isEmpty(classifies)) {
            obs = Observable.<List<MenuClassify>>just(classifies);
        } else {
            obs = RepositoryProvider.getClothingStore().listSubClassify(parent.id);
        }
        obs.compose(SpStorePresenter.this.<List<MenuClassify>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showContentLoading();
                    }
                })
                .subscribe(new Consumer<List<MenuClassify>>() {
                    @Override
                    public void accept(List<MenuClassify> classifies) throws Exception {
                        // Same rule as for tabs: first id match wins, otherwise index 0.
                        int checkIndex = 0;
                        if (!TextUtils.isEmpty(locationSubClassifyId)
                                && !CollectionUtils.isEmpty(classifies)) {
                            for (int i = 0; i < classifies.size(); i++) {
                                if (TextUtils.equals(classifies.get(i).id, locationSubClassifyId)) {
                                    checkIndex = i;
                                    break;
                                }
                            }
                        }

                        // Cleared even when nothing matched, so the target applies to only one
                        // successful load.
                        locationSubClassifyId = null;
                        getView().showSubTabs(parent, classifies, checkIndex);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // The error path does not clear locationSubClassifyId, so the target still
                        // applies to the next successful load.
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        // Instead of an empty bar, the sub tabs show one fallback entry with id
                        // "-100", selected at index 0.
                        getView().showSubTabs(parent, Collections.singletonList(new MenuClassify("-100", "全部", false)), 0);
                    }
                });
    }

    /**
     * Dispatches on item type: 1 loads a resource package by item id, 2 loads set info, and 3
     * hands the giftpack straight to the view with no request. Any other type does nothing.
     */
    void loadPreviewData(@NonNull final ClothingGoodsItemData itemData) {
        switch (itemData.type) {
            case 1:
                loadPreviewDataBySp(itemData.id);
                break;
            case 2:
                RepositoryProvider.getClothingStore().getSetInfo(itemData.id)
                        .compose(SpStorePresenter.this.<ClothingSetInfo>bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ClothingSetInfo>() {
                            @Override
                            public void accept(ClothingSetInfo response) throws Exception {
                                getView().showPreviewSet(itemData, response);
                                // The coupon guide is tried only after a successful package or set
                                // preview, never for giftpacks.
                                showGuideByCoutureCouponGifts();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                LogUtils.e(e);
                                ToastUtils.show(ExceptionUtils.getDescription(e));
                                getView().shoPreviewFail();
                            }
                        });
                break;
            case 3:
                getView().setPreviewGiftpack(itemData);
                break;
        }
    }

    /**
     * pgId is the list item's id; it is passed back with the response so the view can tie the
     * preview to that item.
     */
    private void loadPreviewDataBySp(final String pgId) {
        RepositoryProvider.getClothingStore().getPackageInfo(pgId, false)
                .compose(SpStorePresenter.this.<ClothingSpPackage>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ClothingSpPackage>() {
                    @Override
                    public void accept(ClothingSpPackage response) throws Exception {
                        getView().showPreviewSp(pgId, response);
                        showGuideByCoutureCouponGifts();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        getView().shoPreviewFail();
                    }
                });
    }

    /**
     * HasBuy is a no-op. Gems asks the view for a confirm dialog instead of buying, and any other
     * type buys at once.
     */
    void buySpBefore(BuyType state, String itemId, ClothingSpPackage itemData) {
        if (state == BuyType.HasBuy) {
            return;
        }
        if (state == BuyType.Gems) {
            getView().showBuySpConfirmDialog(itemId, itemData);
        } else {
            doBuySp(itemId, itemData);
        }
    }

    void doBuySp(final String pgId, ClothingSpPackage itemData) {
        // The purchase uses the package's own id, but the view is told to update pgId, the list
        // item id; the two can differ.
        RepositoryProvider.getClothingStore().buyResourcePackage(itemData.id)
                .compose(getView().<UserAsset>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserAsset>() {
                    @Override
                    public void accept(UserAsset response) throws Exception {
                        ToastUtils.show(R.string.buy_succeed);
                        getView().updateBuyStatus(pgId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        getView().showErrorTips(e);
                    }
                });
    }

    /**
     * Same gate as buySpBefore, applied to a set item.
     */
    void buySetBefore(BuyType status, ClothingGoodsItemData itemData) {
        if (status == BuyType.HasBuy) {
            return;
        }
        if (status == BuyType.Gems) {
            getView().showBuySetConfirmDialog(itemData);
        } else {
            doBuySet(itemData);
        }
    }

    /**
     * Buys by set id and, on success, marks the same id as bought.
     */
    void doBuySet(final ClothingGoodsItemData itemData) {
        RepositoryProvider.getClothingStore().buyResourcePackageBySet(itemData.id)
                .compose(getView().<UserAsset>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserAsset>() {
                    @Override
                    public void accept(UserAsset response) throws Exception {
                        ToastUtils.show(R.string.buy_succeed);
                        getView().updateBuyStatus(itemData.id);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        getView().showErrorTips(e);
                    }
                });
    }

    /**
     * Asks the server first whether the user must accept an agreement. Agreement needed with Gems
     * shows the giftpack agreement dialog; needed with any other type shows the plain agreement
     * dialog; not needed with Gems shows a confirm dialog; not needed otherwise buys at once.
     */
    void buyGiftpackBefore(final BuyType status, final ClothingGoodsItemData itemData) {
        if (status == BuyType.HasBuy) return;
        RepositoryProvider.getClothingStore().getGiftAgreementInfo(itemData.id)
                .compose(getView().<GiftAgreementInfo>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GiftAgreementInfo>() {
                    @Override
                    public void accept(GiftAgreementInfo resp) throws Exception {
                        if (resp._needUserAgree) {
                            if (status == BuyType.Gems) {
                                getView().showBuyGiftpackAgreementDialog(itemData, resp);
                            } else {
                                getView().showAgreementDialog(itemData, resp);
                            }
                        } else {
                            if (status == BuyType.Gems) {
                                getView().showBuyGiftpackConfirmDialog(itemData);
                            } else {
                                doBuyGiftpack(itemData);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failure here only logs and shows a toast; no dialog opens and the buy
                        // status stays the same.
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    /**
     * Buys the giftpack and, on success, marks its item id as bought.
     */
    void doBuyGiftpack(final ClothingGoodsItemData itemData) {
        RepositoryProvider.getClothingStore().buyGiftpack(itemData.id)
                .compose(getView().<UserAsset>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserAsset>() {
                    @Override
                    public void accept(UserAsset userAsset) throws Exception {
                        ToastUtils.show(R.string.buy_succeed);
                        getView().updateBuyStatus(itemData.id);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        getView().showErrorTips(e);
                    }
                });
    }

    /**
     * Runs only when Settings allows buying the whole shop; the loading is cancelable and a
     * failure is only logged.
     */
    void checkShouldShowBuyAllDialog() {
        if (Settings.canBuyAllClothingShop()) {
            RepositoryProvider.getClothingStore().getBuyAllPackageInfo()
                    .compose(getView().<ClothingAllPackageInfo>bindLoadingAndLife(null, true))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ClothingAllPackageInfo>() {
                        @Override
                        public void accept(ClothingAllPackageInfo response) throws Exception {
                            getView().showBuyAllDialog(response);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            LogUtils.e(e);
                        }
                    });
        }
    }

    /**
     * First link of the guide chain: the gifts guide's runnable opens the get-coupon guide, which
     * in turn claims the coupon.
     */
    private void showGuideByCoutureCouponGifts() {
        if (isShowGuideByCoutureCouponGifts) {
            return;
        }
        // The flag is set only when the status is 0 and the page reports it was shown. Any other
        // outcome leaves the flag false, so a later preview asks the server again.
        if (BeginnerSettings.isShowCoutureCouponGifts()) {
            Request.build("?m=Api&c=Newbie&a=check_shop_get_cloth_ticket_status")
                    .sendRequest(new AbsRequestCallback() {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // Expects data to be a JSON object with an integer "status"; with
                            // Gson, any other shape throws inside this callback.
                            JsonObject root = result.getData().getAsJsonObject();
                            int status = root.get("status").getAsInt();
                            if (status == 0
                                    && CoutureCouponGiftsGuidePage.show(getView().getBuyShopButton(), new Runnable() {
                                @Override
                                public void run() {
                                    showGuideByCoutureCouponGet();
                                }
                            })) {
                                isShowGuideByCoutureCouponGifts = true;
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            LogUtils.e(e);
                        }
                    });
        }
    }

    /**
     * Shows the get-coupon guide. Its runnable claims the coupon, refreshes the wallet from the
     * returned asset and then shows the exchange guide.
     */
    private void showGuideByCoutureCouponGet() {
        CoutureCouponGetPage.show(getView().getBuyShopButton(), new Runnable() {
            @Override
            public void run() {
                Request.build("?m=Api&c=Newbie&a=get_spdiy_shop_cloth_ticket")
                        .sendRequest(new AbsRequestCallback() {
                            @Override
                            protected void onSuccess(ApiResult result) {
                                // The guide keys are marked done before the asset is parsed, so a
                                // parse failure below cannot cause the guide to show again.
                                notShouldGuideCoupon();
                                ClothingAsset clothingAsset = result.getSuccess(ClothingAsset.class);
                                UserAsset asset = clothingAsset.getAsset();
                                Wallet.get().updateGems(asset.getGems());
                                Wallet.get().updateCoins(asset.getCoins());
                                // A ticket value of -1 leaves the wallet's ticket count unchanged,
                                // while gems and coins are always updated.
                                if (asset.getClothTicket() != -1) {
                                    Wallet.get().updateTickets(asset.getClothTicket());
                                }
                                CoutureCouponExchangePage.show(getView().getBuyShopButton());
                            }

                            @Override
                            protected void onFail(Exception e, String msg) {
                                LogUtils.e(e);
                                // Guides are turned off only for ApiAction failures; other errors
                                // leave them on, so the guide can appear again.
                                if (e instanceof ApiAction) {
                                    notShouldGuideCoupon();
                                }
                            }

                            // Marks both guide keys done together, so neither guide in the pair
                            // shows again.
                            private void notShouldGuideCoupon() {
                                BeginnerSettings.notShouldGuide("HL_39");
                                BeginnerSettings.notShouldGuide("HL_40");
                            }
                        });
            }
        });
    }
}
