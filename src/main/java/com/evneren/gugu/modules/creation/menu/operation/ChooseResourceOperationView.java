/*
 * Shows the resources of one package in a menu panel and lets the user preview an item, then buy
 * the package or hand the selected atom to a listener. A caller binds a package with bindData or
 * bindDataFromPencil, and both call update. For package types 4 and 5, update pages movie
 * resources from the movie menu repository. For other types it fetches the static package info and
 * passes it to changeData, which fills the list, previews the first item, sets the buy labels, and
 * shows the balance and buy-all countdown. Item clicks route to one of five preview views;
 * changeVisibility keeps only the current one visible, and the three non-movie previews submit
 * through doSubmit.
 */
package com.evneren.gugu.modules.creation.menu.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.Resource;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.shop.BuyAllInfo;
import com.evneren.gugu.data.model.shop.BuyAllPackageInfo;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.menu.adapters.MovieResourceAdapterConvert;
import com.evneren.gugu.modules.cloud.dialog.CloudBuyAllDialog;
import com.evneren.gugu.modules.cloud.event.CloudShopEvent;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.creation.guide.EditorMenuSucaiVrGuide;
import com.evneren.gugu.modules.creation.guide.old.EditorMenuSucaiPackageGuide;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAdapterConvert;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAtomAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.IResourcePreviewView;
import com.evneren.gugu.modules.creation.menu.base.ResourceBgPreviewView;
import com.evneren.gugu.modules.creation.menu.base.ResourceMovieBgPreviewView;
import com.evneren.gugu.modules.creation.menu.base.ResourceMovieNormalPreviewView;
import com.evneren.gugu.modules.creation.menu.base.ResourcePreviewView;
import com.evneren.gugu.modules.creation.menu.base.ResourceVrPreviewView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TimeUtil;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Has only a Context constructor, so it is built in code rather than inflated from XML; the lint
 * suppression covers the missing attribute-set constructor.
 */
@SuppressLint("ViewConstructor")
public class ChooseResourceOperationView extends BaseOperationView implements View.OnClickListener {

    /**
     * Transparent overlay that clears the VR badge when a recycled item view is rebound to a
     * non-VR item; without it a reused holder would keep the badge of its previous item.
     */
    private static final Drawable OVERLAY_IMAGE_DEFAULT = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Badge drawn over the cover of VR items, loaded once when the class is initialised and shared
     * by every instance.
     */
    private static final Drawable OVERLAY_IMAGE_VR = ResourcesUtils.getDrawable(R.drawable.ic_menu_pic_quanjing);

    private ViewGroup layoutContent;
    private ViewGroup layoutBalance;
    private TextView tvBalance;
    /**
     * Buy-all entry; hidden for movie packages and whenever checkBuyAllStatus finds no remaining
     * time.
     */
    private ViewGroup layoutBuyAll;
    private ImageView ivBuyAllIcon;
    /**
     * Countdown label rewritten every second by the timer started in checkBuyAllStatus.
     */
    private TextView tvBuyAllTimer;

    private RecyclerView rvPackage;

    /**
     * Package currently shown; replaced by both bind methods and by each successful static fetch
     * through changeData. The item converters read it while binding, so it must be set before any
     * data reaches the adapter.
     */
    private ResourcePackageInfo packageInfo;
    /**
     * When false, changeData drops VR items on the first load of a package that needs no purchase,
     * and useResource refuses a selected VR atom.
     */
    private boolean canUseVrResource = false;
    /**
     * One adapter with three registered converters: atoms, resource infos and movie resources. It
     * renders whichever of these types the list holds, and the selected position drives the
     * highlight.
     */
    private MultipleRecyclerAdapter adapterPackage;

    private ResourcePreviewView resourcePreviewView;
    private ResourceBgPreviewView resourceBgPreviewView;
    private ResourceVrPreviewView resourceVrPreviewView;

    private ResourceMovieBgPreviewView resourceMovieBgPreviewView;              // 背景资源预览 - 电影
    private ResourceMovieNormalPreviewView resourceMovieNormalPreviewView;      // 普通资源预览 - 电影

    /**
     * Preview that is visible now and whose selection useResource reads; it stays null until the
     * first show*PreviewView call, so useResource does nothing before data arrives.
     */
    private IResourcePreviewView currentPreviewView;
    /**
     * True only after bindDataFromPencil; changeBuyInfo uses it to choose between the free, bought
     * and use labels.
     */
    private boolean isFromPencil = false;

    /**
     * Stays -1 unless bindDataFromPencil sets it. Types 4 and 5 switch to movie loading, and type
     * 4 also selects the background previews and center-crop scaling.
     */
    private int packageType = -1; //当前资源包的类型
    private BuySuccessCallback mBuySuccessCallback;
    /**
     * Counts changeData calls on this view instance; VR filtering runs only while it equals 1.
     */
    private int refreshCount = 0;
    /**
     * Next page to request for movie resources. It is reset to 1 on a fresh load and incremented
     * after every successful response, including empty ones.
     */
    private int page = 1;

    /**
     * Notified after a purchase confirmed in doSubmit succeeds, before the panel is refreshed.
     */
    public interface BuySuccessCallback {
        void buySuccess();
    }

    /**
     * Returns this so that setters can be chained after construction.
     */
    public ChooseResourceOperationView setBuySuccessCallback(
            BuySuccessCallback buySuccessCallback) {
        mBuySuccessCallback = buySuccessCallback;
        return this;
    }

    /**
     * Inflates the layout into this view, then wires the close button, balance, buy-all, list and
     * preview submit clicks; every lookup below depends on these ids existing in that layout.
     */
    public ChooseResourceOperationView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.view_creation_menu_operation_choose_resource, this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        layoutContent = findViewById(R.id.layout_content);
        layoutBalance = findViewById(R.id.layout_balance);
        tvBalance = findViewById(R.id.tv_balance);
        layoutBuyAll = findViewById(R.id.layout_buy_all);
        ivBuyAllIcon = findViewById(R.id.iv_buy_all_icon);
        tvBuyAllTimer = findViewById(R.id.tv_buy_all_timer);

        // Opens the recharge screen only when the context is an Activity, because ContextProxy is
        // built from one; with any other context the tap does nothing.
        layoutBalance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    WealthRechargeActivity.open(new ContextProxy((Activity) context), 3002, 1);
                }
            }
        });
        layoutBuyAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy-all needs a BaseActivity for the loading dialog and fragment manager, and
                // the settings flag must allow it; otherwise the tap is ignored.
                if (context instanceof BaseActivity && Settings.canBuyAllCloudShop()) {
                    // The loading dialog is shown on subscribe and dismissed in doFinally, so it
                    // closes on success, error and disposal alike.
                    RepositoryProvider.providerMenuRepository().getBuyAllPackageInfo()
                            .compose(RxUtil.<BuyAllPackageInfo>bindToLifecycle(ChooseResourceOperationView.this))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    ((BaseActivity) context).showLoadingDialog(null, false, false);
                                }
                            })
                            .doFinally(new Action() {
                                @Override
                                public void run() throws Exception {
                                    ((BaseActivity) context).dismissLoadingDialog();
                                }
                            })
                            .subscribe(new Consumer<BuyAllPackageInfo>() {
                                @Override
                                public void accept(BuyAllPackageInfo buyAllPackageDetailInfo) throws Exception {
                                    // The dialog is created lazily and kept in buyAllDialog, so
                                    // repeated taps reuse one instance, and the isAdded check
                                    // avoids showing a fragment that is already attached.
                                    if (buyAllDialog == null) {
                                        buyAllDialog = CloudBuyAllDialog.newInstance();
                                    }
                                    // The dialog manager and info are set again on every fetch, so
                                    // a reused dialog shows the latest package details.
                                    buyAllDialog.setDialogManager((BaseActivity) context);
                                    buyAllDialog.setBuyAllInfo(buyAllPackageDetailInfo);
                                    if (!buyAllDialog.isAdded()) {
                                        buyAllDialog.show(((BaseActivity) context).getSupportFragmentManager(), "buyAll");
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // On failure DiamondLackUtils decides from the error which
                                    // dialog, if any, to show.
                                    LogUtils.e(throwable);
                                    DiamondLackUtils.onShowDialog(getContext(), throwable);
                                }
                            });
                }
            }
        });
        rvPackage = findViewById(R.id.rv_content);
        rvPackage.setHasFixedSize(true);
        // Each converter overrides convert to set the cover overlay and scaling after the base
        // binding, and onItemClick to switch the preview and move the highlight.
        adapterPackage = MultipleRecyclerAdapter.create()
                .register(new ResourceAtomAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, ResourceInfoAtom item, int position) {
                        super.convert(helper, item, position);
                        GenericDraweeHierarchy hierarchy =
                                ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy();
                        // The overlay is set in both branches because holders are recycled and
                        // would otherwise keep the last item's badge.
                        if (item.isVrResource()) {
                            hierarchy.setOverlayImage(OVERLAY_IMAGE_VR);
                        } else {
                            hierarchy.setOverlayImage(OVERLAY_IMAGE_DEFAULT);
                        }
                        // Background packages and package type 4 crop covers to fill the cell; all
                        // other packages fit the whole image inside it. packageInfo is read here,
                        // so binding relies on a bind method having run.
                        if (packageInfo.isBgResource() || packageType == 4) {
                            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        } else {
                            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                        }
                    }

                    @Override
                    protected void onItemClick(ResourceInfoAtom item, int position) {
                        // Atom items always open the VR preview; the selection then moves and the
                        // whole list is redrawn so the highlight follows the click.
                        showVrPreviewView(item);
                        adapterPackage.setSelectedPosition(position);
                        adapterPackage.notifyDataSetChanged();
                    }
                }.showName(true))
                .register(new ResourceAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, ResourceInfo item, int position) {
                        super.convert(helper, item, position);

                        GenericDraweeHierarchy hierarchy =
                                ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy();
                        // VR resources hide the flag number that showFlagNumber(true) turns on,
                        // and get the VR badge.
                        if (item.isVrResource()) {
                            helper.setVisible(R.id.tv_flag_number, false);
                            hierarchy.setOverlayImage(OVERLAY_IMAGE_VR);
                        } else {
                            hierarchy.setOverlayImage(OVERLAY_IMAGE_DEFAULT);
                        }
                        if (packageInfo.isBgResource() || packageType == 4) {
                            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        } else {
                            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                        }
                    }

                    @Override
                    protected void onItemClick(ResourceInfo item, int position) {
                        // showPreviewView chooses the VR, background or normal preview from the
                        // item and the package.
                        showPreviewView(item);
                        adapterPackage.setSelectedPosition(position);
                        adapterPackage.notifyDataSetChanged();
                    }
                }.showName(true).showFlagNumber(true))
                .register(new MovieResourceAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, Resource item, int position) {
                        super.convert(helper, item, position);

                        GenericDraweeHierarchy hierarchy =
                                ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy();
                        // Movie resources get no VR overlay here; only the scaling rule shared
                        // with the other converters is applied.
                        if (packageInfo.isBgResource() || packageType == 4) {
                            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        } else {
                            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                        }
                    }

                    @Override
                    protected void onItemClick(Resource item, int position) {
                        // showMoviePreviewView chooses the movie background or normal preview by
                        // package type.
                        showMoviePreviewView(item);
                        adapterPackage.setSelectedPosition(position);
                        adapterPackage.notifyDataSetChanged();
                    }
                }.showName(true).showFlagNumber(true));
        // Load-more starts disabled; loadMovieResourceData turns it on after a non-empty page, so
        // only movie lists page.
        adapterPackage.setEnableLoadMore(false);
        adapterPackage.onLoadmore(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only movie packages page; other package types receive all their resources in one
                // fetch.
                if (packageType == 4 || packageType == 5) {
                    loadMovieResourceData(true);
                }
            }
        });
        rvPackage.setAdapter(adapterPackage);

        resourcePreviewView = findViewById(R.id.resource_preview_view);
        resourceBgPreviewView = findViewById(R.id.resource_bg_preview_view);
        resourceVrPreviewView = findViewById(R.id.resource_vr_preview_view);
        resourceMovieBgPreviewView = findViewById(R.id.resource_movie_bg_preview_view);
        resourceMovieNormalPreviewView = findViewById(R.id.resource_movie_normal_preview_view);

        // Only these three previews submit through doSubmit; the movie previews get no listener
        // and have their submit disabled by changeBuyInfo.
        resourcePreviewView.getSubmitView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        resourceBgPreviewView.getSubmitView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        resourceVrPreviewView.getSubmitView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    /**
     * Reused buy-all dialog, created on the first successful buy-all fetch.
     */
    private CloudBuyAllDialog buyAllDialog;
    /**
     * Active countdown subscription; it is disposed before a new one starts so that only one timer
     * writes the label.
     */
    private Disposable timerDisposable;

    /**
     * Binds a package opened from the menu: it clears pencil mode but leaves packageType as it
     * was, sets the title, then starts loading through update.
     */
    public ChooseResourceOperationView bindData(@NonNull ResourcePackageInfo packageInfo,
                                                boolean canUseVrResource) {
        this.packageInfo = packageInfo;
        this.canUseVrResource = canUseVrResource;
        this.isFromPencil = false;
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(packageInfo.name);
        update();
        return this;
    }

    /**
     * Builds a package that holds only its id, so resources and flags come from the fetch in
     * update; VR use is always off on this path. For types 4 and 5 the id is sent to the movie
     * listing instead.
     */
    public ChooseResourceOperationView bindDataFromPencil(@NonNull String packageId,
                                                          @Nullable String title, int packageType) {
        this.packageInfo = new ResourcePackageInfo();
        this.packageInfo.id = packageId;
        this.canUseVrResource = false;
        this.isFromPencil = true;
        this.packageType = packageType;
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        update();
        return this;
    }


    /**
     * Reloads content for the current package. Movie types restart at page 1, set the submit state
     * of both movie previews, and hide the balance and buy-all entries. Other types fetch the
     * static package info and hand it to changeData.
     */
    @Override
    public void update() {
        //判断是否是电影资源
        if (packageType == 4 || packageType == 5) {
            loadMovieResourceData(false);
            changeBuyInfo(resourceMovieBgPreviewView);
            changeBuyInfo(resourceMovieNormalPreviewView);
            // INVISIBLE rather than GONE keeps the balance area's space in the layout.
            layoutBalance.setVisibility(INVISIBLE);
            layoutBuyAll.setVisibility(GONE);
        } else {
            RepositoryProvider.providerMenuRepository()
                    .packageInfoStatic(packageInfo.id)
                    .compose(RxUtil.<ResourcePackageInfo>bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // The loading state shows only when the current package lists no
                            // resources yet, so a refresh of a package already on screen keeps its
                            // items visible.
                            if (CollectionUtils.isEmpty(packageInfo.resources)) {
                                StatefulWidget.from(layoutContent).showLoading();
                            }
                        }
                    })
                    .compose(RxUtil.<ResourcePackageInfo>bindToLifecycle(this))
                    .subscribe(new Consumer<ResourcePackageInfo>() {
                        @Override
                        public void accept(ResourcePackageInfo packageInfo) throws Exception {
                            // The fetched object replaces packageInfo inside changeData, so later
                            // reads use the server copy.
                            changeData(packageInfo);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));

                            // The error state with retry appears only when nothing is shown;
                            // otherwise the toast alone reports the failure and the old items
                            // stay. Retry calls update again.
                            if (CollectionUtils.isEmpty(packageInfo.resources)) {
                                StatefulWidget.from(layoutContent)
                                        .showError(throwable, new StatefulWidget.OnRetryListener() {
                                            @Override
                                            public void onRetry() {
                                                update();
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so events arrive only while the view is on
        // screen, and the matching unregister on detach keeps EventBus from holding the view
        // afterwards.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudShopEvent(CloudShopEvent event) {
        // Only events of type 3 make the root menu refresh; other types, including the type 2
        // posted by buyCloudPackage, are ignored here.
        if (event.type == 3) {
            IMenuRootView menuRootView = getMenuRootView();
            if (menuRootView != null) {
                menuRootView.update();
            }
        }
    }

    /**
     * Loads one page of movie resources. A fresh load sets page to 1, and a response with items
     * moves it to 2, replaces the list, selects and previews the first item, and enables
     * load-more. onLoadMore then requests page 2 and appends; an empty page 2 disables load-more
     * and leaves page at 3.
     */
    private void loadMovieResourceData(final boolean isLoadmore) {
        if (!isLoadmore) {
            page = 1;
        }
        RepositoryProvider.providerMovieMenu()
                .listResourceByPackage(packageInfo.id, page)
                .compose(RxUtil.<List<Resource>>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading placeholder is shown only for fresh loads, so appending
                        // never blanks the list.
                        if (!isLoadmore) {
                            StatefulWidget.from(layoutContent).showLoading();
                        }
                    }
                })
                .compose(RxUtil.<List<Resource>>bindToLifecycle(this))
                .subscribe(new Consumer<List<Resource>>() {
                    @Override
                    public void accept(List<Resource> resources) throws Exception {
                        // Incremented before the empty check, so an empty response also advances
                        // the page.
                        page++;
                        // An empty page stops load-more; a fresh load shows the empty state, while
                        // an empty appended page leaves the current items alone.
                        if (CollectionUtils.isEmpty(resources)) {
                            adapterPackage.setEnableLoadMore(false);
                            if (!isLoadmore) {
                                StatefulWidget.from(layoutContent).showEmpty(R.string.comic_empty);
                            }
                            return;
                        }
                        adapterPackage.setEnableLoadMore(true);
                        if (!isLoadmore) {
                            // A fresh load replaces the data and selects index 0, matching the
                            // preview opened below.
                            adapterPackage.setData(resources);
                            adapterPackage.setSelectedPosition(0);
                            adapterPackage.notifyDataSetChanged();
                            // With a single resource the list is disabled and hidden, leaving the
                            // preview alone on screen.
                            if (resources.size() == 1) {
                                rvPackage.setEnabled(false);
                                rvPackage.setVisibility(INVISIBLE);
                            }
                            showMoviePreviewView(resources.get(0));
                        } else {
                            // Appended pages keep the current selection and preview.
                            adapterPackage.addData(resources);
                        }
                        adapterPackage.notifyDataSetChanged();
                        StatefulWidget.from(layoutContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // The error state appears only for fresh loads; retry calls update, which
                        // restarts from page 1.
                        if (!isLoadmore) {
                            StatefulWidget.from(layoutContent)
                                    .showError(throwable, new StatefulWidget.OnRetryListener() {
                                        @Override
                                        public void onRetry() {
                                            update();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Fetches the buy-all status. When the setting allows it and time remains, it shows the entry
     * with a countdown that ticks every second; otherwise, and on failure, it hides the entry.
     */
    private void checkBuyAllStatus() {
        RepositoryProvider.providerMenuRepository()
                .getBuyAllPackageStatus()
                .compose(RxUtil.<BuyAllInfo>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BuyAllInfo>() {
                    @Override
                    public void accept(final BuyAllInfo buyAllInfo) throws Exception {
                        // The previous countdown is cancelled first, so repeated changeData calls
                        // do not stack timers on the same label.
                        if (timerDisposable != null && !timerDisposable.isDisposed()) {
                            timerDisposable.dispose();
                            timerDisposable = null;
                        }
                        if (Settings.canBuyAllCloudShop() && buyAllInfo.remainingTime > 0) {
                            layoutBuyAll.setVisibility(VISIBLE);
                            // The icon URL is rewritten for a 100 by 100 size before loading.
                            ivBuyAllIcon.setImageURI(QiniuUtil.fixQiniuServerUrl(buyAllInfo.icon, 100, 100));
                            // Ticks start after one second and repeat every second, and
                            // take(remainingTime) caps the ticks at the number of seconds left.
                            // With remainingTime 3, ticks at 1, 2 and 3 seconds show 2, 1 and 0
                            // seconds, then completion hides the entry.
                            timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                                    .compose(RxUtil.<Long>bindToLifecycle(ChooseResourceOperationView.this))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .take(buyAllInfo.remainingTime)
                                    .subscribe(new Consumer<Object>() {
                                        @Override
                                        public void accept(Object o) throws Exception {
                                            // The shared info object is decremented before
                                            // formatting, and the result is turned into
                                            // milliseconds for the TimeUtil helpers.
                                            buyAllInfo.remainingTime--;
                                            long time = buyAllInfo.remainingTime * 1000;
                                            tvBuyAllTimer.setText(getResources().getString(R.string.format_limit_time,
                                                    TimeUtil.getLimitHourInMilliseconds(time),
                                                    TimeUtil.getLimitMinInMilliseconds(time),
                                                    TimeUtil.getLimitSecondInMilliseconds(time)));
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            LogUtils.e(throwable);
                                        }
                                    }, new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            // Completion runs after the last tick, so the entry
                                            // disappears once the countdown reaches zero.
                                            layoutBuyAll.setVisibility(GONE);
                                        }
                                    });
                        } else {
                            layoutBuyAll.setVisibility(GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        layoutBuyAll.setVisibility(GONE);
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Applies a fetched package. It stores the package, removes VR items on the first call when
     * needed, shows the empty or content state, previews the first resource, fills the adapter,
     * updates three previews' submit states and the balance, and restarts the buy-all check. It
     * also runs after purchases.
     */
    private void changeData(ResourcePackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        List<ResourceInfo> resources = packageInfo.resources;
        refreshCount++;
        // Filtering runs only when the list is non-empty, VR is not allowed, the package needs no
        // purchase, and this is the first call. The loop walks backwards so that removing index i
        // leaves the indexes still to visit in place. Example: [normal, vr, vr] removes index 2,
        // then 1, and keeps 0. The list belongs to packageInfo, so the removal changes it.
        if (!CollectionUtils.isEmpty(resources) && !canUseVrResource && !packageInfo.isShouldBuy() && refreshCount == 1) {
            //无权使用vr资源
            for (int i = resources.size() - 1; i >= 0; i--) {
                ResourceInfo info = resources.get(i);
                if (info.isVrResource()) {
                    resources.remove(i);
                }
            }
        }
        // An empty list, before or after filtering, shows the empty state and returns before the
        // adapter, submit states and balance are touched.
        if (CollectionUtils.isEmpty(resources)) {
            StatefulWidget.from(layoutContent).showEmpty(ResourcesUtils.getString(R.string.comic_empty));
            return;
        }
        StatefulWidget.from(layoutContent).showContent();
        // The first resource is previewed and index 0 selected, so the highlight matches the
        // preview.
        showPreviewView(resources.get(0));
        adapterPackage.setData(resources);
        adapterPackage.setSelectedPosition(0);
        adapterPackage.notifyDataSetChanged();
        // With a single resource the list is disabled and hidden, as in the movie path.
        if (resources.size() == 1) {
            rvPackage.setEnabled(false);
            rvPackage.setVisibility(INVISIBLE);
        }

        // Only the three non-movie previews get submit states here; update handles the movie ones.
        changeBuyInfo(resourceVrPreviewView);
        changeBuyInfo(resourceBgPreviewView);
        changeBuyInfo(resourcePreviewView);

        layoutBalance.setVisibility(VISIBLE);
        // The balance text is a coin icon, a space and the coin count from the package's assets.
        tvBalance.setText(new HtmlStringBuilder()
                .appendDrawable(R.drawable.icon_coin_30)
                .appendSpace()
                .appendInt(packageInfo.assets.getCoins())
                .build());
        // The buy-all status is refreshed on every changeData call, including after purchases.
        checkBuyAllStatus();
    }

    /**
     * Resets the submit button to the enabled default so a label from an earlier package does not
     * carry over, then picks the first matching state. The free state covers a free or basic
     * package on the pencil path, or any type 4 or 5 package; then comes buy when the package
     * needs purchase, then bought on the pencil path, then use.
     */
    private void changeBuyInfo(IResourcePreviewView resourcePreviewView) {
        TextView submitView = resourcePreviewView.getSubmitView();
        TextView descriptionView = resourcePreviewView.getDescriptionView();

        submitView.setTextColor(ResourcesUtils.getColor(R.color.white));
        submitView.setBackgroundResource(R.drawable.rect_corner_40_nor_fc6970);
        submitView.setEnabled(true);

        descriptionView.setText("");
        // && binds tighter than ||, so types 4 and 5 get the free state whatever isFreeOrBasicRes
        // and isFromPencil return.
        if (packageInfo.isFreeOrBasicRes() && isFromPencil
                || packageType == 4
                || packageType == 5) {
            // 免费/基础素材
            submitView.setText("免费素材");
            submitView.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
            submitView.setBackgroundColor(Color.TRANSPARENT);
            submitView.setEnabled(false);
        } else if (packageInfo.isShouldBuy()) {
            // 待购买
            submitView.setText("购买");
            // The description shows the atom count, a separator, a coin icon and the discounted
            // price; with allAtomCount 12 and discountPrice 30 it reads the count 12, the
            // separator, the icon and 30.
            descriptionView.setText(new HtmlStringBuilder()
                    .appendStr(packageInfo.allAtomCount + "张　|　")
                    .appendDrawable(R.drawable.icon_coin_24)
                    .appendSpace()
                    .appendInt(packageInfo.discountPrice)
                    .build());
        } else if (isFromPencil) {
            // 已购买
            submitView.setText("已购买");
            // The bought state keeps the button enabled but swaps to a grey background.
            submitView.setBackgroundResource(R.drawable.bg_bdbdbd_corner_18);
        } else {
            // 使用
            submitView.setText("使用");
        }
    }

    /**
     * Takes one of three paths in order. Auto-buy packages are purchased without a prompt and then
     * used. Packages that need buying show a confirmation with the price; a confirmed purchase
     * refreshes the views but does not call useResource. Any other package is used directly.
     */
    protected void doSubmit() {
        if (packageInfo.isShouldAutoBuy()) {
            buyCloudPackage()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(userAsset -> useResource(), LogUtils::e);
        } else if (packageInfo.isShouldBuy()) {
            // The dialog message is a coin icon with the discounted price between two text parts;
            // the purchase starts only from the confirm action.
            CommonDialog.setView(getContext(), new HtmlStringBuilder()
                            .appendStr("将使用")
                            .appendSpace()
                            .appendDrawable(R.drawable.icon_coin_26)
                            .appendStr(" x" + packageInfo.discountPrice)
                            .appendSpace()
                            .appendStr("购买此素材")
                    , "确认", "取消", () -> buyCloudPackage().observeOn(AndroidSchedulers.mainThread())
                            .subscribe(userAsset -> {
                                // The callback runs before the refresh, so the listener sees the
                                // purchase first.
                                if (mBuySuccessCallback != null) {
                                    mBuySuccessCallback.buySuccess();
                                }
                                // changeData re-renders with hasBuy already set to 1 by
                                // buyCloudPackage, so changeBuyInfo picks its state from the
                                // updated package.
                                changeData(packageInfo);
                                IMenuRootView menuRootView = getMenuRootView();
                                if (menuRootView != null) {
                                    menuRootView.update();
                                    // The search view, when the root has one, gets the same
                                    // package so its buy state matches this panel.
                                    if (menuRootView.getSearchResourceView() != null) {
                                        menuRootView.getSearchResourceView().updateBuyStatus(packageInfo);
                                    }
                                }

                            }, LogUtils::e)).show();
        } else {
            //允许被使用
            useResource();
        }
    }

    /**
     * Reads the selected atom from the visible preview and rejects a VR atom with a toast when VR
     * use is off. It then passes the atom, which may be null, to the listener and closes the
     * panel. Without a listener the panel stays open and nothing is passed.
     */
    private void useResource() {
        if (currentPreviewView != null) {
            ResourceInfoAtom info = currentPreviewView.getCurrentSelected();
            if (!canUseVrResource && info != null && info.isVrResource()) {
                ToastUtils.show(R.string.creation_error_vr_entity_can_not_using_in_storyboard);
                return;
            }

            if (useResourceListener != null) {
                useResourceListener.onResult(info);
                close();
            }
        }
    }

    /**
     * Buys the current package, with a loading dialog while it runs when the context is a
     * BaseActivity. On success it posts a type 2 CloudShopEvent and marks the package bought. On
     * error it checks the error code against a fixed code: a match marks the package bought,
     * refreshes the panel and shows a toast, while anything else goes to DiamondLackUtils. Errors
     * still reach each subscriber, which logs them.
     */
    private Observable<UserAsset> buyCloudPackage() {
        return RepositoryProvider.providerMenuRepository().buyCloudPackage(packageInfo.id)
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).showLoadingDialog(null, false, false);
                    }
                })
                .doFinally(() -> {
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).dismissLoadingDialog();
                    }
                })
                .doOnNext(new Consumer<UserAsset>() {
                    @Override
                    public void accept(UserAsset userAsset) throws Exception {
                        LogUtils.d("buyCloudRes() 购买成功,余额coins = " + userAsset.getCoins());
                        //更新购买状态
                        EventBus.getDefault().post(new CloudShopEvent<>(2));
                        packageInfo.hasBuy = 1;
                    }
                })
                .doOnError(e -> {
                    // The code comes from getErrorCode for the app's ApiException and from getCode
                    // for the library one; any other throwable yields null, which never equals the
                    // constant.
                    if (TextUtils.equals("error_385",
                            e instanceof ApiException ? ((ApiException) e).getErrorCode()
                                    : e instanceof com.evneren.lib.core.exception.ApiException ? ((com.evneren.lib.core.exception.ApiException) e).getCode() : null)) {
                        packageInfo.hasBuy = 1;
                        changeData(packageInfo);
                        ToastUtils.show(R.string.toast_buy_free_resource_fail);
                    } else {
                        DiamondLackUtils.onShowDialog(getContext(), e);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Close is the only id this listener handles; the other clicks have their own listeners.
        if (v.getId() == R.id.iv_close) {
            close();
        }
    }

    /**
     * VR resources open their first atom in the VR preview; background packages and type 4 use the
     * background preview, and all others use the normal preview with the whole atom list.
     */
    private void showPreviewView(ResourceInfo<?> resourceInfo) {
        if (resourceInfo.isVrResource()) {
            showVrPreviewView(resourceInfo.list.get(0));
        } else {
            if (packageInfo.isBgResource() || packageType == 4) {
                showBgPreviewView(resourceInfo.list);
            } else {
                showNormalPreviewView(resourceInfo.list);
            }
        }
    }

    /**
     * Type 4 uses the movie background preview; any other type, in practice 5, uses the movie
     * normal preview.
     */
    private void showMoviePreviewView(Resource resource) {
        if (packageType == 4) {
            //背景
            showMovieBgPreviewView(resource.atoms);
        } else {
            showMovieNormalPreviewView(resource.atoms);
        }
    }

    /**
     * currentPreviewView is set before changeVisibility, which reads it, and before the guide,
     * which targets its submit view.
     */
    private void showVrPreviewView(ResourceInfoAtom vrAtom) {
        currentPreviewView = resourceVrPreviewView;
        resourceVrPreviewView.changeData(vrAtom);
        changeVisibility();
        showVRGuide(currentPreviewView);
    }

    private void showBgPreviewView(List<ResourceInfoAtom> resources) {
        currentPreviewView = resourceBgPreviewView;
        resourceBgPreviewView.changeData(resources);
        changeVisibility();
        // The paging guide is offered only when there is more than one atom.
        if (resources.size() > 1) {
            showGuide(currentPreviewView);
        }
    }

    private void showMovieBgPreviewView(List<ResourceAtom> resources) {
        currentPreviewView = resourceMovieBgPreviewView;
        resourceMovieBgPreviewView.changeData(resources);
        changeVisibility();
        if (resources.size() > 1) {
            showGuide(currentPreviewView);
        }
    }

    private void showNormalPreviewView(List<ResourceInfoAtom> resources) {
        currentPreviewView = resourcePreviewView;
        resourcePreviewView.changeData(resources);
        changeVisibility();
    }

    private void showMovieNormalPreviewView(List<ResourceAtom> resources) {
        currentPreviewView = resourceMovieNormalPreviewView;
        resourceMovieNormalPreviewView.changeData(resources);
        changeVisibility();
    }

    /**
     * Hides all five previews, then shows the current one, so only one is visible after any
     * switch. Each show method sets currentPreviewView first, which this relies on.
     */
    private void changeVisibility() {
        resourceVrPreviewView.setVisibility(GONE);
        resourceBgPreviewView.setVisibility(GONE);
        resourcePreviewView.setVisibility(GONE);
        resourceMovieBgPreviewView.setVisibility(GONE);
        resourceMovieNormalPreviewView.setVisibility(GONE);
        currentPreviewView.setVisibility(VISIBLE);
    }

    /**
     * Receives the chosen atom from useResource; when it is null the panel does not close on use.
     */
    private OnResultCallback<ResourceInfoAtom> useResourceListener;

    public ChooseResourceOperationView setUseResourceListener(OnResultCallback<ResourceInfoAtom> useResourceListener) {
        this.useResourceListener = useResourceListener;
        return this;
    }

    /**
     * Shows the VR guide for the submit button while its key is still pending. It is posted 100 ms
     * later on this view, and the key is cleared only when showInner reports success, so a failed
     * attempt is retried on the next VR preview.
     */
    private void showVRGuide(@NonNull final IResourcePreviewView previewView) {
        if (BeginnerSettings.isShouldGuide("HL_OLD_013")) {
            final View targetLeftView = previewView.getSubmitView();
            postDelayed(() -> {
                EditorMenuSucaiVrGuide editorMenuSucaiVrGuide = new EditorMenuSucaiVrGuide(targetLeftView);
                if (editorMenuSucaiVrGuide.showInner()) {
                    BeginnerSettings.notShouldGuide("HL_OLD_013");
                }
            }, 100);
        }
    }

    /**
     * Shows the package paging guide on the left and right buttons while its key is pending,
     * posted 100 ms later. It returns without clearing the key when either button is missing, and
     * clears it only after showInner succeeds.
     */
    private void showGuide(@NonNull final IResourcePreviewView previewView) {
        if (BeginnerSettings.isShouldGuide("HL_OLD_009")) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View targetLeftView = previewView.getBtnLeftView();
                    final View targetRightView = previewView.getBtnRightView();
                    if (targetLeftView == null || targetRightView == null) {
                        return;
                    }
                    EditorMenuSucaiPackageGuide editorMenuSucaiPackageGuide =
                            new EditorMenuSucaiPackageGuide(targetLeftView, targetRightView);
                    if (editorMenuSucaiPackageGuide.showInner()) {
                        BeginnerSettings.notShouldGuide("HL_OLD_009");
                    }
                }
            }, 100);
        }
    }
}
