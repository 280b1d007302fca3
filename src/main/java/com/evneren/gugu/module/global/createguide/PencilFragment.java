/*
 * Drives the creation home screen: onViewCreated binds views and click handlers, initTabItem
 * builds a two-page pager holding horizontal comic and movie lists, and refresh loads a PencilData
 * from the home repository and pushes it into every child view. Each successful load stores the
 * response in pencilData and copies the jump types and shop URL into fields that click handlers
 * read later. It then rebuilds both lists in refreshCreationItem and runs showCreationGuide to
 * pick which beginner guide overlay to show. The selected page is kept in the user setting
 * "pencilTabIndex", written by tab clicks and page changes and read back on every load. refresh
 * runs on each onResume, when the fragment is unhidden, on retry, after some dialogs and activity
 * results, and on a type 3 CloudShopEvent, which is received only between onResume and onPause.
 */
package com.evneren.gugu.module.global.createguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.testdropmy.ViewPagerAdapter;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.widget.CanScrollViewPager;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.beginner.CreateRoleCreationGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateWorksGuide;
import com.evneren.gugu.common.widget.beginner.PencilSchoolGuide;
import com.evneren.gugu.common.widget.beginner.WorksCreatedGuide;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.MultiColorsTabView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.data.model.pencil.ComicGroupData;
import com.evneren.gugu.data.model.pencil.MaterialData;
import com.evneren.gugu.data.model.pencil.PencilData;
import com.evneren.gugu.data.model.pencil.PencilShopData;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.module.global.MaterialViewerActivity;
import com.evneren.gugu.module.global.createguide.guide.fresh.PencilDramaGuidePage;
import com.evneren.gugu.module.global.createguide.guide.fresh.PencilTabGuidePage;
import com.evneren.gugu.module.global.createguide.guide.fresh.PencilWritingGuidePage;
import com.evneren.gugu.module.global.createguide.register.CreationComicRegister;
import com.evneren.gugu.module.global.createguide.register.CreationFooterRegister;
import com.evneren.gugu.module.global.createguide.register.CreationHeaderRegister;
import com.evneren.gugu.module.global.createguide.register.CreationMovieRegister;
import com.evneren.gugu.module.global.createguide.register.FootHolderData;
import com.evneren.gugu.module.global.createguide.register.HeadHolderData;
import com.evneren.gugu.module.global.createguide.view.CharacterBoothView;
import com.evneren.gugu.module.global.createguide.view.CreateBannerView;
import com.evneren.gugu.module.global.createguide.view.ReserveListView;
import com.evneren.gugu.module.global.createguide.view.SchoolEnterView;
import com.evneren.gugu.module.global.createguide.view.ShopBlockView;
import com.evneren.gugu.module.movie.serial.create.CreateMovieSerialActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.module.works.manage.MyComicActivity;
import com.evneren.gugu.module.works.manage.MyComicPlaysActivity;
import com.evneren.gugu.module.works.manage.movie.MyMovieActivity;
import com.evneren.gugu.modules.cloud.dialog.CloudBuyAllDialog;
import com.evneren.gugu.modules.cloud.event.CloudPackageDetailEvent;
import com.evneren.gugu.modules.cloud.event.CloudShopEvent;
import com.evneren.gugu.modules.cloud.fragment.CloudDialogFragment;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.dialog.ClothingBuyAllDialog;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PencilFragment extends BaseFragment {
    private NestedScrollView scrollView;
    private View vNewFlag;
    private View creationRedDot;
    private MultiColorsTabView tbvIdentityToggle;
    private SchoolEnterView schoolEnterView;
    private CanScrollViewPager vpCreationPager;
    private RecyclerView rvMovie;
    private BaseRecyclerAdapter rvMovieAdapter;
    private RecyclerView rvComic;
    private BaseRecyclerAdapter rvComicAdapter;
    private ComicLoadingWidget clwLoading;
    private ShopBlockView shopBlockView;
    private CharacterBoothView characterBoothView;
    private ReserveListView reserveListView;
    private CreateBannerView bannerView;
    /**
     * Last non-null response from refresh; stays null until the first successful load, so the
     * loading widget is shown only before any data exists and the comic-list guides are skipped
     * until then.
     */
    private PencilData pencilData;
    /**
     * Filled from the response on each load; the material shop button opens it only when it is
     * non-empty, so a tap before the first load does nothing.
     */
    private String coverShopUrl;
    /**
     * Kept as a field so refreshCreationItem can read the comic list's first visible position and
     * scroll it after each rebuild.
     */
    private LinearLayoutManager mComicLayoutManager;
    /**
     * True only until the first refreshCreationItem call, which forces the comic list to jump to
     * its create header on the first fill even if the list has already been scrolled.
     */
    private boolean firstLoad = true;
    private int movieCreateJumpType;
    /**
     * Both this and dramaCreateJumpType stay 0 until the first load, in which case the list
     * activities opened from the footers get 0 - 1 = -1.
     */
    private int comicCreateJumpType;
    private int dramaCreateJumpType;
    /**
     * Set by the AddDramaSingleActivity result callback and cleared by showCreationGuide, so the
     * drama guide is attempted once, after the next successful load.
     */
    private boolean shouldShowDramaGuide = false;

    /**
     * Creates the fragment with an empty arguments bundle; all data comes from refresh, not from
     * arguments.
     */
    public static PencilFragment newInstance() {
        Bundle bundle = new Bundle();
        PencilFragment fragment = new PencilFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pencil, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view field is looked up here; refresh, the guides and the list code all
        // dereference them without null checks, so they rely on this method having run first.
        scrollView = view.findViewById(R.id.scroll_view);
        vNewFlag = view.findViewById(R.id.iv_new_flag);

        creationRedDot = view.findViewById(R.id.v_tab_red_dot);
        tbvIdentityToggle = view.findViewById(R.id.v_identity_change_tuggle);
        // A tab tap moves the pager and stores the index; the pager's own onPageSelected then
        // stores it again and re-selects the tab, so taps and swipes end in the same state.
        tbvIdentityToggle.setOnTabClickListener(new MultiColorsTabView.OnTabClickListener() {
            @Override
            public void onComicClick() {
                // Page 0 is the comic page because initTabItem adds the comic view to the pager
                // list first.
                vpCreationPager.setCurrentItem(0, true);
                SettingsManagement.user().put("pencilTabIndex", 0);

                // While the tab guide is still pending it takes priority, so no second guide is
                // started from this tap.
                if (PencilTabGuidePage.isShouldShow()) return;

                // The empty-list guide is only offered once data has loaded and the comic group
                // list is empty.
                if (pencilData != null && CollectionUtils.isEmpty(pencilData.getComic_group_list())) {
                    // Waits 30 ms on the main thread, bound to the fragment lifecycle; the
                    // isVisible check drops the guide if the fragment was hidden during the delay.
                    Observable.timer(30, TimeUnit.MILLISECONDS)
                            .compose(RxUtil.<Long>bindToLifecycle(PencilFragment.this))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((Consumer<Long>) aLong -> {
                                if (!isVisible()) return;
                                // Scrolling the page to the top before showing the guide keeps the
                                // list it is anchored to on screen.
                                scrollView.scrollTo(0, 0);
                                CreateWorksGuide.show(rvComic);
                            });
                }
            }

            @Override
            public void onMovieClick() {
                vpCreationPager.setCurrentItem(1, true);
                SettingsManagement.user().put("pencilTabIndex", 1);
                if (PencilTabGuidePage.isShouldShow()) return;

                // Unlike the comic branch, this guide is scheduled regardless of whether any data
                // has loaded.
                Observable.timer(30, TimeUnit.MILLISECONDS)
                        .compose(RxUtil.<Long>bindToLifecycle(PencilFragment.this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<Long>) aLong -> {
                            if (!isVisible()) return;
                            scrollView.scrollTo(0, 0);
                            PencilWritingGuidePage.show(rvMovie);
                        });
            }
        });

        schoolEnterView = view.findViewById(R.id.v_enter_school);
        // Clicks are throttled to one per 500 ms; opening the school records "first_enter_school"
        // and clears both the flag and the course badge locally until the next load sets the count
        // again.
        RxView.clicks(schoolEnterView)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe((Consumer<Object>) o -> {
                    // analytics
                    AnalyticsUtil.trackEvent("xqb124");

                    SchoolHomeActivity.open(getActivity());
                    SettingsManagement.user().put("first_enter_school", true);
                    schoolEnterView.setShowFlag(false);
                    schoolEnterView.setNewCourseCount(0);
                });
        // The flag shows while "first_enter_school" is still false, which means until the school
        // has been opened once on this account's settings.
        boolean hasNewCourse = SettingsManagement.user().getBoolean("first_enter_school", false);
        schoolEnterView.setShowFlag(!hasNewCourse);
        // Besides the 500 ms throttle, TPUtil.isFastClick is also checked; a logged-out user goes
        // to the welcome screen, and a logged-in user is sent to the web shop only when a URL has
        // loaded.
        RxView.clicks(view.findViewById(R.id.tv_enter_material_shop))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe((Consumer<Object>) it -> {
                    // analytics
                    AnalyticsUtil.trackEvent("xqb131");
                    if (TPUtil.isFastClick() || getActivity() == null) return;
                    if (!SettingsManagement.isLogin()) {
                        WelcomeActivity.openWelcome(getActivity(), false);
                    } else {
                        if (!TextUtils.isEmpty(coverShopUrl)) {
                            GuguWebActivity.open(new ContextProxy(getActivity()), coverShopUrl);
                        }
                    }
                });
        // Every check before opening the cover home goes through checkBeforeSkip, so a fast click,
        // a detached fragment or a logged-out user all stop the jump.
        RxView.clicks(view.findViewById(R.id.tv_enter_cover_home))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe((Consumer<Object>) it -> {
                    if (checkBeforeSkip()) {
                        CoverHomeActivity.openFromPencil(getContextProxy());
                    }
                });
        RxView.clicks(view.findViewById(R.id.tv_enter_cloth_shop))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe((Consumer<Object>) it -> {
                    // analytics
                    AnalyticsUtil.trackEvent("xqb132");
                    if (TPUtil.isFastClick() || getActivity() == null) return;
                    if (!SettingsManagement.isLogin()) {
                        WelcomeActivity.openWelcome(getActivity(), false);
                    } else {
                        // Hides the shop's new flag at once; the next refresh sets it again from
                        // the response's spdiy_shop_has_news value.
                        vNewFlag.setVisibility(View.GONE);
                        ClothingStoreActivity.open(getContextProxy(), "2", 0);
                    }
                });

        // Builds the pager and both lists; it must run before any refresh result arrives, since
        // refreshCreationItem writes into the adapters created there.
        initTabItem(view);
        clwLoading = view.findViewById(R.id.loading_view);
        // The retry button reloads only while the fragment is attached, because refresh touches
        // the fragment's views.
        clwLoading.setOnLoadingAgainClickListener(v -> {
            if (isAdded()) {
                refresh();
            }
        });
        // Starts visible and stays until a load succeeds, which hides it, or fails, which switches
        // it to the retry state.
        clwLoading.setVisibility(View.VISIBLE);
        shopBlockView = (ShopBlockView) view.findViewById(R.id.shop_block);
        shopBlockView.setOnItemClickListener(new ShopBlockView.Listener() {
            @Override
            public void onMaterialClick(@NonNull MaterialData data) {
                // analytics
                AnalyticsUtil.trackEvent("xqb137");
                // Type 3 materials open without a login check; every other type requires login
                // first.
                if (data.getType() == 3) {//音乐
                    MaterialViewerActivity.openMusicMaterial(getActivity(), data.getResourceId(), data.getTotal());
                } else {
                    if (!SettingsManagement.isLogin()) {
                        WelcomeActivity.openWelcome(shopBlockView.getContext(), false);
                    } else {
                        MaterialViewerActivity.openMaterialViewer(getActivity(), data.getResourceId(), data.getTitle(), data.getType());
                    }
                }
            }

            @Override
            public void onClickSpdiyPackage(@NonNull PencilShopData data) {
                // analytics
                AnalyticsUtil.trackEvent("xqb135");
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(shopBlockView.getContext(), false);
                } else {
                    // Shop type 1 goes to the clothing store with a goods item built from the
                    // package fields, and the package id is saved under "sp_locate_id" first;
                    // every other shop type opens the cloud dialog instead.
                    if (data.getShop_type() == 1) {
                        ClothingGoodsItemData clothingData = new ClothingGoodsItemData();
                        clothingData.id = data.getPackage_id();
                        clothingData.title = data.getPackage_name();
                        clothingData.titleImg = data.getThumbnail();
                        clothingData.price = data.getOriginal_cost();
                        clothingData.priceType = data.getCurrency();
                        clothingData.discountType = data.getDiscount_type();
                        clothingData.discount = String.valueOf(data.getDiscount());
                        clothingData.discountCost = data.getDiscount_cost();
                        clothingData.hasBuy = data.getHas_buy();
                        clothingData.hasNew = data.getHas_new();
                        clothingData.type = data.getType();
                        SettingsManagement.user().put("sp_locate_id", data.getPackage_id());
                        ClothingStoreActivity.open(getContextProxy(), "2", 0, clothingData);

                    } else {
                        // Posted as a sticky event, so it stays available to subscribers that
                        // register after this call, such as those created once the dialog below is
                        // shown.
                        EventBus.getDefault().postSticky(new CloudPackageDetailEvent(TypeParseUtil.parseInt(data.getPackage_id())));
                        // When the fragment has no fragment manager the dialog is not shown,
                        // although the sticky event above has already been posted; dismissing a
                        // shown dialog reloads the page.
                        if (getFragmentManager() != null) {
                            CloudDialogFragment.newInstance().setArgs("1", 0, data.getCategory_id(), data.getColumn_id()).setOnDismissListener(dialog -> {
                                refresh();
                            }).show(getFragmentManager(), "");
                        }
                    }
                }

            }

            @Override
            public void onClickBuyAllMaterial() {
                // analytics
                AnalyticsUtil.trackEvent("xqb184");
                // Guards run in order: fast click, host activity type, login, then the feature
                // switch; only when all pass is the buy-all info requested.
                if (TPUtil.isFastClick()) return;
                if (!(getActivity() instanceof BaseActivity)) return;
                final BaseActivity activity = (BaseActivity) getActivity();
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(activity, false);
                    return;
                }

                if (!Settings.canBuyAllCloudShop()) return;
                // Errors are logged and handed to DiamondLackUtils, which decides whether to show
                // a dialog for them.
                RepositoryProvider.providerMenuRepository()
                        .getBuyAllPackageInfo()
                        .compose(activity.bindLoadingAndLife(null, false))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(info -> {
                            CloudBuyAllDialog dialog = CloudBuyAllDialog.newInstance();
                            dialog.setDialogManager(activity);
                            dialog.setBuyAllInfo(info);
                            if (dialog.isAdded()) return;
                            dialog.show(activity.getSupportFragmentManager(), "buyAll");
                        }, e -> {
                            LogUtils.e(e);
                            DiamondLackUtils.onShowDialog(getContext(), e);
                        });
            }

            @Override
            public void onClickBuyAllSpdiy() {
                // analytics
                AnalyticsUtil.trackEvent("xqb183");
                if (TPUtil.isFastClick()) return;
                if (!(getActivity() instanceof BaseActivity)) return;
                final BaseActivity activity = (BaseActivity) getActivity();
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(activity, false);
                    return;
                }

                if (!Settings.canBuyAllClothingShop()) return;
                RepositoryProvider.getClothingStore()
                        .getBuyAllPackageInfo()
                        .compose(activity.bindLoadingAndLife(null, false))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(info -> {
                            // Unlike the material dialog, which uses the activity as its dialog
                            // manager and the activity's fragment manager, this one uses the
                            // fragment's own dialog manager when present and the child fragment
                            // manager.
                            ClothingBuyAllDialog dialog = ClothingBuyAllDialog.newInstance();
                            if (getDialogManager() != null) {
                                dialog.setDialogManager(getDialogManager());
                            }
                            dialog.setBuyAllInfo(info);
                            dialog.show(getChildFragmentManager(), "buyAll");
                        }, e -> {
                            LogUtils.e(e);
                            DiamondLackUtils.onShowDialog(getContext(), e);
                        });
            }
        });
        characterBoothView = (CharacterBoothView) view.findViewById(R.id.character_booth);
        characterBoothView.setOnActionListener(new CharacterBoothView.OnActionListener() {
            @Override
            public void onEnterCharacterGallery() {
                // Opening the gallery needs no login, while creating a character below does.
                SpCharacterGalleryActivity.open(new ContextProxy(PencilFragment.this));
            }

            @Override
            public void onEnterCharacterDetail(String id) {
                // analytics
                AnalyticsUtil.trackEvent("xqb127");
                SpCharacterGalleryActivity.open(new ContextProxy(PencilFragment.this), id);
            }

            @Override
            public void onEnterCreateCharacter() {
                // analytics
                AnalyticsUtil.trackEvent("xqb125");
                if (!SettingsManagement.isLogin()) {
                    if (getActivity() != null) {
                        WelcomeActivity.openWelcome(getActivity(), false);
                    }
                    return;
                }
                SpCharacterGalleryActivity.open(new ContextProxy(PencilFragment.this), true);
            }
        });
        reserveListView = (ReserveListView) view.findViewById(R.id.reserve_list);
        // Booking requires login; the dialog gets the list's current count length and reloads the
        // page through its callback.
        reserveListView.setOnItemClickListener((view1, data) -> {
            // analytics
            AnalyticsUtil.trackEvent("xqb133");

            if (!SettingsManagement.isLogin()) {
                WelcomeActivity.openWelcome(view1.getContext(), false);
                return;
            }

            new BookDialog(view1.getContext(), data,
                    view1.getCurrentCountLength(), () -> refresh()).show();
        });

        bannerView = (CreateBannerView) view.findViewById(R.id.banner_view);
        // The banner callback only records an analytics event.
        bannerView.setCallback(() -> {
            // analytics
            AnalyticsUtil.trackEvent("xqb139");
        });
    }

    /**
     * Builds the two pager pages and their adapters; the head and foot registers map the holder
     * types that refreshCreationItem adds to the screens each tap opens, and any type not handled
     * in a switch does nothing.
     */
    private void initTabItem(View view) {
        View creationMovieView = View.inflate(getActivity(), R.layout.pencil_pager_movie, null);
        rvMovie = creationMovieView.findViewById(R.id.rv_creation_movie);
        rvMovieAdapter = new BaseRecyclerAdapter();
        rvMovieAdapter.addRegister(new CreationHeaderRegister(data -> {
            // analyics
            AnalyticsUtil.trackEvent("xqb59");
            // refreshCreationItem only adds head types 2 and 3 to this adapter, so both cases are
            // reachable and each goes through checkBeforeSkip.
            switch (data.headType) {
                case 2://游戏
                    if (checkBeforeSkip()) {
                        CreateMovieSerialActivity.createMovieSerial(new ContextProxy(this),
                                CreateMovieAnalyticsProcessor.class);
                    }
                    break;
                case 3://短剧
                    AnalyticsUtil.trackEvent("xqb220");
                    if (checkBeforeSkip()) {
                        AddDramaSingleActivity.openCreate(PencilFragment.this, 1);
                    }
                    break;
            }
        }));
        rvMovieAdapter.addRegister(new CreationFooterRegister(data -> {
            // Foot type 1 is added when there are more than 3 games and foot type 2 when any drama
            // exists, so the two cases match the footers refreshCreationItem can add to this list.
            switch (data.footType) {
                case 1://游戏/短片
                    if (checkBeforeSkip()) {
                        MyMovieActivity.openForResult(PencilFragment.this);
                    }
                    break;
                case 2://短剧全部
                    AnalyticsUtil.trackEvent("xqb222");
                    if (checkBeforeSkip()) {
                        MyComicPlaysActivity.openForResult(PencilFragment.this, dramaCreateJumpType - 1);
                    }
                    break;
            }
        }));
        rvMovieAdapter.addRegister(new CreationMovieRegister());
        rvMovie.setAdapter(rvMovieAdapter);

        View creationComicView = View.inflate(getActivity(), R.layout.pencil_pager_comic, null);
        rvComic = creationComicView.findViewById(R.id.rv_creation_comic);
        rvComicAdapter = new BaseRecyclerAdapter();
        rvComicAdapter.addRegister(new CreationHeaderRegister(data -> {
            // Head type 0 is always present in the comic list and head type 1 only when it has
            // groups, so the else branch covers type 1.
            if (data.headType == 0) {
                //新增作品
                if (checkBeforeSkip() && getActivity() != null) {
                    CreationPresenter.createComicAutoOpenSerialize(new ContextProxy(getActivity()));
                }
            } else {
                AnalyticsUtil.trackEvent("xqb1");
                if (checkBeforeSkip()) {
                    CreateComicSerialActivity.createComicSerial(new ContextProxy(this),
                            AddComicSerialAnalyticsProcessor.class);
                }
            }
        }));
        rvComicAdapter.addRegister(new CreationFooterRegister(data -> {
            // This footer does not check footType because the comic list only ever receives foot
            // type 0.
            if (checkBeforeSkip()) {
                MyComicActivity.openForResult(PencilFragment.this, comicCreateJumpType - 1);
            }
        }));
        rvComicAdapter.addRegister(new CreationComicRegister());
        rvComic.setAdapter(rvComicAdapter);

        // Both lists scroll horizontally inside their pager pages; dp2px converts the decoration
        // spacing from dp to pixels for the screen density.
        LinearLayoutManager movieLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL, false);
        rvMovie.setLayoutManager(movieLayoutManager);
        rvMovie.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(12), 0,
                DisplayUtils.dp2px(12), 0,
                0, DisplayUtils.dp2px(5)));

        mComicLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL, false);
        rvComic.setLayoutManager(mComicLayoutManager);
        rvComic.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(12), 0,
                DisplayUtils.dp2px(12), 0,
                0, DisplayUtils.dp2px(10)));

        // The order of this list sets the page indices, comic at 0 and movie at 1, matching the
        // tab indices and the order of the titles passed to the adapter.
        ArrayList<View> listView = new ArrayList<>();
        listView.add(creationComicView);
        listView.add(creationMovieView);
        vpCreationPager = view.findViewById(R.id.vp_creation_pager);
        vpCreationPager.setCanScroll(true);
        vpCreationPager.setAdapter(new ViewPagerAdapter(listView, new String[]{getString(R.string.pencil_creation_comic), getString(R.string.pencil_write_movie)}));
        vpCreationPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 1 is the movie page.
                if (position == 1) {
                    // analytics
                    AnalyticsUtil.trackEvent("xqb58");
                }
                // Keeps the tab view and the stored index in step with swipes as well as tab taps.
                tbvIdentityToggle.selectTab(position);
                SettingsManagement.user().put("pencilTabIndex", position);

                // The first visit to the movie page while the dot is visible hides it and stores
                // false under "SHOULD_SHOW_PENCIL_CREATION_DOT", so showCreationGuide keeps it
                // hidden from then on.
                if (position == 1 && creationRedDot.getVisibility() == View.VISIBLE) {
                    creationRedDot.setVisibility(View.GONE);
                    SettingsManagement.user().put("SHOULD_SHOW_PENCIL_CREATION_DOT", false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Loads the homepage data bound to the fragment's lifecycle and applies it on the main thread;
     * the loading widget is shown only when no earlier result exists, so later reloads keep the
     * old content on screen while loading.
     */
    private void refresh() {
        RepositoryProvider.getHomeRepository().getCreationHomepageData()
                .compose(PencilFragment.this.<PencilData>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (isAdded() && pencilData == null) {
                            clwLoading.setVisibility(View.VISIBLE);
                            clwLoading.setComicLoading(0, 0, 0);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PencilData>() {
                    @Override
                    public void accept(final PencilData pencilData) throws Exception {
                        // The result can arrive after the fragment has been detached; in that
                        // case, or when the result is null, nothing is changed.
                        if (!isAdded() || pencilData == null) {
                            return;
                        }
                        PencilFragment.this.pencilData = pencilData;
                        schoolEnterView.setNewCourseCount(pencilData.getCourseNewNum());
                        // Restores the tab from the stored index on every load, so the tab view
                        // matches the page chosen earlier.
                        tbvIdentityToggle.selectTab(SettingsManagement.user().getInt("pencilTabIndex"));
                        comicCreateJumpType = pencilData.getComic_create_type();
                        dramaCreateJumpType = pencilData.getDrama_create_type();
                        movieCreateJumpType = pencilData.getGame_create_type();
                        coverShopUrl = pencilData.getChuman_shop_url();

                        clwLoading.setVisibility(View.GONE);
                        characterBoothView.setData(pencilData.getCharacter_list());
                        shopBlockView.bindShopData(pencilData);
                        vNewFlag.setVisibility(pencilData.getSpdiy_shop_has_news() == 1 ? View.VISIBLE : View.GONE);
                        refreshCreationItem(pencilData);

                        // Null and empty lists are treated the same: the section is hidden rather
                        // than left showing stale items.
                        if (pencilData.getReserve_list() == null || pencilData.getReserve_list().isEmpty()) {
                            reserveListView.setVisibility(View.GONE);
                        } else {
                            reserveListView.setVisibility(View.VISIBLE);
                            reserveListView.setDataList(pencilData.getReserve_list());
                        }

                        if (pencilData.getBanner_list() == null || pencilData.getBanner_list().isEmpty()) {
                            bannerView.setVisibility(View.GONE);
                        } else {
                            bannerView.setVisibility(View.VISIBLE);
                            bannerView.setData(pencilData.getBanner_list());
                        }

                        // The guides run after every view has been bound, since they measure and
                        // anchor to those views.
                        showCreationGuide();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // On failure the widget is switched to state 4 with the empty comic image,
                        // from which the retry listener set in onViewCreated can reload.
                        if (isAdded()) {
                            clwLoading.setVisibility(View.VISIBLE);
                            clwLoading.setComicLoading(4, R.drawable.empty_comic, 0);
                        }
                        LogUtils.e(e.getMessage());
                    }
                });
    }

    /**
     * Rebuilds both adapters from scratch. For example, with 5 comic groups and a total of 6, the
     * comic list becomes head 1, head 0, the 5 groups and foot 0, which is 8 items. With no groups
     * and a total of 0 it holds only head 0.
     */
    private void refreshCreationItem(PencilData data) {
        rvComicAdapter.clearData();

        if (!CollectionUtils.isEmpty(data.getComic_group_list())) {
            rvComicAdapter.addData(new HeadHolderData(1));
        }
        rvComicAdapter.addData(new HeadHolderData(0));
        if (data.getComic_group_list() != null && data.getComic_group_list().size() > 0) {
            rvComicAdapter.addDataList(data.getComic_group_list());
        }
        if (data.getComic_group_total() > 4) {//超过四本，显示全部
            rvComicAdapter.addData(new FootHolderData(0, data.getComic_group_total()));
        }

        rvMovieAdapter.clearData();

        // The movie list always starts with heads 2 and 3, then the game groups, a foot 1 when
        // there are more than 3 games, and a foot 2 when any drama group or single exists.
        rvMovieAdapter.addData(new HeadHolderData(2));
        rvMovieAdapter.addData(new HeadHolderData(3));
        if (data.getGame_group_list() != null && data.getGame_group_list().size() > 0) {
            rvMovieAdapter.addDataList(data.getGame_group_list());
        }
        if (data.getGame_group_total() > 3) {
            rvMovieAdapter.addData(new FootHolderData(1, data.getGame_group_total()));
        }
        if (data.getDrama_group_total() > 0 || data.getDrama_single_total() > 0) {
            // The drama footer carries only the group total, even when it was added because of
            // single dramas alone.
            rvMovieAdapter.addData(new FootHolderData(2, data.getDrama_group_total()));
        }

        // Both adapters are notified after their data is fully rebuilt, so neither list draws a
        // half-filled data set.
        rvComicAdapter.notifyDataSetChanged();
        rvMovieAdapter.notifyDataSetChanged();
        //是否有正在制作的作品
        boolean hasProcessWorks = false;
        // Looks for any comic group of type 3; only then is the list scrolled back to its create
        // header below.
        if (data.getComic_group_list() != null) {
            for (ComicGroupData item : data.getComic_group_list()) {
                if (item.getType() == 3) {
                    hasProcessWorks = true;
                    break;
                }
            }
        }
        // The position comes from the list as currently laid out; the auto-scroll happens only
        // when it is at the first item or on the first load, so a user who scrolled along the list
        // is not moved.
        int pos = mComicLayoutManager.findFirstVisibleItemPosition();
        if (hasProcessWorks && (pos == 0 || firstLoad)) {
            //滚到新增作品的位置
            int position = 0;
            // The loop keeps the index of the last head 0, and only one is ever added, so it lands
            // at 1 when head 1 precedes it and at 0 otherwise.
            for (Object object : rvComicAdapter.getData()) {
                if (object instanceof HeadHolderData) {
                    int type = ((HeadHolderData) object).headType;
                    if (type == 0) {
                        position = rvComicAdapter.getData().indexOf(object);
                    }
                }
            }
            //目标在屏幕可视的第一个位置
            mComicLayoutManager.scrollToPositionWithOffset(position, 0);
        }

        // Cleared after the first rebuild whether or not a scroll happened.
        firstLoad = false;
    }

    /**
     * Hiding removes any guide on screen; showing again waits 200 ms, scrolls to the top and
     * reloads. The null check covers a call made before onViewCreated has set the scroll view.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideGuide();
        } else {
            if (scrollView != null) {
                scrollView.postDelayed(() -> {
                    scrollView.scrollTo(0, 0);
                    refresh();
                }, 200);
            }
        }
    }

    /**
     * Returns at once when the fragment is not visible. Otherwise the role, tab and works-created
     * guides are tried in that priority, and at most one of them is shown. The school guide and
     * the flagged drama guide are checked afterwards on their own, so either can start in the same
     * pass.
     */
    private void showCreationGuide() {
        if (!isVisible()) {
            return;
        }
        // The red dot shows while the stored flag is true, which is its default, and the user is
        // not a fresh beginner.
        creationRedDot.setVisibility(SettingsManagement.user().getBoolean("SHOULD_SHOW_PENCIL_CREATION_DOT", true) && !BeginnerSettings.isFreshUser() ? View.VISIBLE : View.GONE);
        // Any exception from the guide code is only logged, so a guide failure cannot break the
        // refresh callback that calls this.
        try {
            View noCharacterView = characterBoothView.getNoCharacterView();
            if (noCharacterView.getVisibility() == View.VISIBLE
                    && !characterBoothView.hasAtLeastOneCharacter()
                    && CreateRoleCreationGuidePage.isShouldShow()) {
                scrollView.scrollTo(0, 0);
                CreateRoleCreationGuidePage.show(noCharacterView);
            } else if (characterBoothView.hasAtLeastOneCharacter()) {
                // With characters present, an empty comic list offers the tab guide; otherwise, on
                // the comic tab, the works-created guide is offered when the first group is of
                // type 4.
                if (pencilData != null && CollectionUtils.isEmpty(pencilData.getComic_group_list())
                        && PencilTabGuidePage.isShouldShow()) {
                    scrollView.scrollTo(0, 0);
                    PencilTabGuidePage.show(rvComic, tbvIdentityToggle);
                } else if (tbvIdentityToggle.getSelectTabIndex() == 0) {
                    if (haveFirstComicSingle() && WorksCreatedGuide.isShouldGuide()) {
                        scrollView.scrollTo(0, 0);
                        rvComic.scrollToPosition(0);
                        WorksCreatedGuide.show(rvComic);
                    }
                }
            }
            if (PencilSchoolGuide.isShouldShow()) {
                scrollView.scrollTo(0, 0);
                rvComic.scrollToPosition(0);
                PencilSchoolGuide.show(schoolEnterView);
            }
            if (shouldShowDramaGuide) {
                // The flag is cleared before the attempt, so the drama guide is tried only once
                // per returned result even if it is not shown.
                shouldShowDramaGuide = false;
                preShowDramaGuide();
            }

        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Shows the drama guide only when the movie list holds a foot type 2, which means drama
     * exists, and the guide is still due; the search stops at the first such footer.
     */
    private void preShowDramaGuide() {
        for (Object object : rvMovieAdapter.getData()) {
            if (object instanceof FootHolderData && ((FootHolderData) object).footType == 2) {
                if (PencilDramaGuidePage.shouldShowGuide()) {
                    showDramaGuide();
                }
                break;
            }
        }
    }

    private void showDramaGuide() {
        // Acts only while the movie page is selected; it scrolls the movie list to its last item,
        // which is the drama footer because refreshCreationItem appends that footer last.
        if (vpCreationPager.getCurrentItem() == 1) {
            scrollView.scrollTo(0, 0);
            rvMovie.scrollToPosition(rvMovieAdapter.getItemCount() - 1);
            PencilDramaGuidePage.show(rvMovie);
        }
    }

    /**
     * True only when data has loaded, the comic list is non-empty and its first group has type 4.
     */
    private boolean haveFirstComicSingle() {
        return pencilData != null && !CollectionUtils.isEmpty(pencilData.getComic_group_list())
                && pencilData.getComic_group_list().get(0).getType() == 4;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from any activity opened from this screen.
        refresh();
        // Registration here is paired with unregistration in onPause, so cloud shop events are
        // handled only while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudShopEvent(CloudShopEvent event) {
        // Only type 3 events reload the page; every other type is ignored.
        if (event.type == 3) {
            refresh();
        }
    }

    /**
     * 跳转前检测逻辑
     */
    private boolean checkBeforeSkip() {
        // Returns true only when the click is not a fast repeat, an activity is attached and the
        // user is logged in; a logged-out user is sent to the welcome screen, and a fast click
        // returns false with no feedback.
        if (!TPUtil.isFastClick() && getActivity() != null) {
            if (!SettingsManagement.isLogin()) {
                WelcomeActivity.openWelcome(getActivity(), false);
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each handler returns true when it consumed the result, which ends the chain.
        // onActivityResult runs before onResume, so the drama flag set here is seen by the refresh
        // that onResume then starts.
        if (AddDramaSingleActivity.handleOnResult(requestCode, resultCode, data, value -> shouldShowDramaGuide = true)) return;
        // The clothing store result reloads the page only when it asks for a refresh.
        if (ClothingStoreActivity.handleActivityResult(requestCode, resultCode, data, shouldRefresh -> {
            if (shouldRefresh){
                refresh();
            }
        })) return;
    }

    /**
     * Passed by class, not instance, to the comic creation screen; it is static, holds no
     * reference to this fragment, and its callbacks only record analytics events.
     */
    public static class AddComicSerialAnalyticsProcessor extends CreateComicSerialActivity.AnalyticsProcessor {
        @Override
        public void onSaveCoverImageSuccess() {
            // analytics
            AnalyticsUtil.trackEvent("xqb3");
        }

        @Override
        public void onSaveCoverSuccess() {
            // analytics
            AnalyticsUtil.trackEvent("xqb6");
        }
    }

    /**
     * Passed by class to the movie creation screen; like the comic processor it is static and only
     * records analytics events for each step of building a cover.
     */
    public static class CreateMovieAnalyticsProcessor extends CreateMovieSerialActivity.AnalyticsProcessor {

        @Override
        public void onAddCoverImageSuccess() {
            // analytics
            AnalyticsUtil.trackEvent("xqb61");
        }

        @Override
        public void onAddCoverMusicSuccess() {
            // analytics
            AnalyticsUtil.trackEvent("xqb62");
        }

        @Override
        public void onAddCoverEffectSuccess() {
            // analytics
            AnalyticsUtil.trackEvent("xqb63");
        }

        @Override
        public void onClickCoverVideo() {
            // analytics
            AnalyticsUtil.trackEvent("xqb64");
        }

        @Override
        public void onAddCoverVideoSuccess() {
            // analytics
            AnalyticsUtil.trackEvent("xqb65");
        }

        @Override
        public void onCreateCoverSuccess() {
            // analytics
            AnalyticsUtil.trackEvent("xqb66");
        }
    }
}
