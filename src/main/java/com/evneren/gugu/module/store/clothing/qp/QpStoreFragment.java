/*
 * Runs a clothing store screen with three parts: a wallet header of coins, gems and tickets, a
 * tabbed pager of clothing categories, and a horizontal preview strip with a price and buy row for
 * the package the user picks. Setup is split between two calls. onViewCreated binds views and
 * wallet streams, and onActivityCreated loads categories and builds the arrow animators, so later
 * methods assume both have run. Child list fragments talk to this screen through EventBus: a
 * SelectGoodsEvent fills the preview and a BuySuccessEvent does the purchase bookkeeping, while
 * the fragment's own qBuy path posts the same wealth and has-buy events. Bought state is written
 * into an ACache entry keyed by user, category and package id. The package object is stored as the
 * tag of both buy views, so a click knows whether to buy or to go use the resource.
 */
package com.evneren.gugu.module.store.clothing.qp;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ApiAction;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ACache;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.beginner.CoutureCouponExchangePage;
import com.evneren.gugu.common.widget.beginner.CoutureCouponGetPage;
import com.evneren.gugu.common.widget.beginner.CoutureCouponGiftsGuidePage;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.clothing.CharacterCardList;
import com.evneren.gugu.data.model.clothing.ClothingAllPackageInfo;
import com.evneren.gugu.data.model.clothing.ClothingTab;
import com.evneren.gugu.data.model.clothing.ClothingTabResult;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.cloud.widget.BuyAllShopView;
import com.evneren.gugu.modules.create.activity.DIYPrepareActivity;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.adapter.ClothingTabAdapter;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.dialog.ClothingBuyAllDialog;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.BuySuccessEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ClothingListHasBuyEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ClothingWealthEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.SelectGoodsEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.event.ShopDismissEvent;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.fragment.ClothingListFragment;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingAction;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingAsset;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.model.ClothingPackage;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One click listener serves the back button, the wealth views, the preview arrows, both buy views
 * and the buy-all view, through a switch on the view id in onClick.
 */
public class QpStoreFragment extends BaseFragment implements View.OnClickListener {
    private View btnBack;
    private View wealthView;
    private TextView tvCoins;
    private TextView tvTicket;
    private TextView tvGems;
    private ImageView ivClothingStore;
    private ComicLoadingWidget comicLoadingWidget;
    private View llHeader;
    private TextView tvTitle;
    private TextView tvPage;
    private RecyclerView rvPreview;
    private ImageView btnLeft;
    private ImageView btnRight;
    private View btnLeftGary;
    private View btnRightGary;
    private TextView tvPrice;
    private View buyBg;
    private TextView tvBuy;
    private BuyAllShopView basvBuy;
    private ClothingBuyAllDialog clothingBuyAllDialog;
    private MPagerSlidingTabStrip tabStrip;
    private ViewPager vpList;
    /**
     * Holds the tab ID of the last SelectGoodsEvent. It stays 0 until one arrives, so a purchase
     * reported before any selection takes the tab-0 analytics branch.
     */
    private int currentType;

    /**
     * May be null. When set, it receives true on every purchase response that reaches onSuccess,
     * on each BuySuccessEvent, and before the activity is finished in gotoUseResource.
     */
    private OnResultCallback<Boolean> callback;
    /**
     * Built on the first tap of a wealth view and reused after that; later taps only show it again
     * when it is hidden.
     */
    private PopupWindow popupWindow;

    /**
     * Opened in onActivityCreated and cleared in onDestroy. The buy paths open a different cache
     * file when this is still null, so the put calls that follow always have an instance.
     */
    ACache clothingCache;

    /**
     * 预览当前位置
     */
    private int currentPage;
    /**
     * Stays null until the first setPreviewImg. The arrow handlers and setPage check it before
     * reading items.
     */
    private BaseRecyclerAdapter previewAdapter;
    /**
     * Both animators are built in onActivityCreated. setPage starts and cancels them without a
     * null check, so a preview can only be shown after that setup.
     */
    private ObjectAnimator leftAnim;
    private ObjectAnimator rightAnim;

    /**
     * Built on the first purchase and reused for the ones after it.
     */
    private Request buyQRequest;
    /**
     * Never changed here; it is always passed as true to each ClothingTabAdapter built in
     * getDataByApi.
     */
    private boolean isLocation = true;

    /**
     * The arguments carry "gender" (read in onViewCreated, default "2") and "from_type" (read by
     * gotoUseResource to decide what happens after a package is used).
     */
    public static QpStoreFragment newInstance(Bundle args) {
        QpStoreFragment fragment = new QpStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_clothing_store_qp, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnBack = view.findViewById(R.id.btn_back);
        wealthView = view.findViewById(R.id.wealth);
        tvCoins = view.findViewById(R.id.tv_coins);
        tvTicket = view.findViewById(R.id.ticket);
        tvGems = view.findViewById(R.id.gems);
        ivClothingStore = view.findViewById(R.id.iv_clothing_store);

        // The four wealth views share one click case, which opens the ticket tips popup.
        btnBack.setOnClickListener(this);
        wealthView.setOnClickListener(this);
        tvCoins.setOnClickListener(this);
        tvTicket.setOnClickListener(this);
        tvGems.setOnClickListener(this);

        // Each wallet stream writes its latest value into its label on the main thread.
        // bindUntilEvent ends the subscription at DESTROY_VIEW, so no update reaches a view that
        // has been torn down.
        Wallet.get().subjectCoins().compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        tvCoins.setText(String.valueOf(integer));
                    }
                });
        Wallet.get().subjectGems().compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        tvGems.setText(String.valueOf(integer));
                    }
                });
        Wallet.get().subjectTickets().compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        tvTicket.setText(String.valueOf(integer));
                    }
                });

        // The gender from the arguments (default "2") is stored in Settings and read back on the
        // next line to decide the DIY entry.
        Settings.setShopGender(getArguments().getString("gender", "2"));

        // 显示QMDIY 入口判断
        if (Settings.getShopGender().equals("2")) {
            RepositoryProvider.getClothingStore()
                    .characterCardList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            ivClothingStore.setVisibility(View.VISIBLE);
                        }
                    })
                    .compose(this.<CharacterCardList>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<CharacterCardList>() {
                        @Override
                        public void accept(CharacterCardList list) throws Exception {
                            // 1 表示隐藏去DIY入口
                            if (list.getQdiy_entry() == 1) {
                                ivClothingStore.setVisibility(View.GONE);
                            } else {
                                ivClothingStore.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                        }
                    });
        } else {
            ivClothingStore.setVisibility(View.GONE);
        }

        comicLoadingWidget = view.findViewById(R.id.clw_loading);
        llHeader = view.findViewById(R.id.clothing_head);
        tvTitle = view.findViewById(R.id.tv_title);
        tvPage = view.findViewById(R.id.tv_preview_page);

        rvPreview = view.findViewById(R.id.rv_preview);

        btnLeft = view.findViewById(R.id.iv_left);
        btnRight = view.findViewById(R.id.iv_right);
        btnLeftGary = view.findViewById(R.id.iv_left_gary);
        btnRightGary = view.findViewById(R.id.iv_right_gary);

        tvPrice = view.findViewById(R.id.tv_price);
        buyBg = view.findViewById(R.id.bg_buy);
        tvBuy = view.findViewById(R.id.btn_buy);
        basvBuy = view.findViewById(R.id.basv_buy_all);

        tabStrip = view.findViewById(R.id.tab_strip);
        vpList = view.findViewById(R.id.vp_content);

        // The loading widget gets a transparent background so the screen behind it shows through
        // while loading or on error.
        comicLoadingWidget.setBgViewColor(R.color.trans);
        llHeader.setLongClickable(false);
        // Touches on the header are handed to the preview list, so a swipe anywhere on the header
        // scrolls the previews. The list's return value tells the header whether the event was
        // consumed.
        llHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return rvPreview.onTouchEvent(event);
            }
        });
    }

    /**
     * Total horizontal scroll of the preview list in pixels. onScrolled adds dx, arrow taps add or
     * subtract one page, and a new image list resets it to 0. The list width is set equal to its
     * measured height, so offset divided by height gives the page: an offset of 720 with a height
     * of 360 is page index 2.
     */
    private float mCurrentItemOffset;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //加载中
        showLoading();

        // Without arguments the retry screen is shown and setup stops. The arrow listeners,
        // buy-all listener and animators are then never created.
        if (getArguments() == null) {
            showEmpty();
            return;
        }
        clothingCache = ACache.get(Constants.CLOTHING_CACHE_FILE_NAME);

        // Starts the category load. showLoading was already called above, and doOnSubscribe calls
        // it again for retries.
        getDataByApi();

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        basvBuy.setOnClickListener(this);

        // The left arrow sways from -2dp to +2dp and back over 900 ms, reversing forever, and the
        // right arrow does the mirror image. They start only from setPage, when a preview has more
        // than one image.
        float translationDp = DisplayUtils.dp2px(2);
        leftAnim = ObjectAnimator.ofFloat(btnLeft, "translationX", -translationDp, translationDp, -translationDp);
        leftAnim.setDuration(900);
        leftAnim.setRepeatCount(ValueAnimator.INFINITE);
        leftAnim.setRepeatMode(ValueAnimator.REVERSE);
        rightAnim = ObjectAnimator.ofFloat(btnRight, "translationX", translationDp, -translationDp, translationDp);
        rightAnim.setDuration(900);
        rightAnim.setRepeatCount(ValueAnimator.INFINITE);
        rightAnim.setRepeatMode(ValueAnimator.REVERSE);
    }

    @Override
    public void onDestroyView() {
        // Stops the buy-all view's timer before the view hierarchy goes away.
        basvBuy.stopTimer();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animators repeat infinitely, so they are cancelled here; the cache opened for this
        // screen is cleared with them.
        if (leftAnim != null) {
            leftAnim.cancel();
        }
        if (rightAnim != null) {
            rightAnim.cancel();
        }
        if (clothingCache != null) {
            clothingCache.clear();
        }
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public QpStoreFragment setCallback(OnResultCallback<Boolean> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration runs only from onStart to onStop. Events posted while the fragment is
        // stopped, including purchase and wealth events, are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDismissEvent(ShopDismissEvent event) {
        // A ShopDismissEvent is handled the same way as tapping the buy row of a package that is
        // already bought.
        gotoUseResource();
    }

    /**
     * Updates both the labels and the Wallet from the event. A clothTicket of -1 means no ticket
     * value was sent, so the ticket label and the wallet ticket count stay as they were.
     */
    @Subscribe
    public void onUpdateWealth(ClothingWealthEvent event) {
        tvCoins.setText(String.valueOf(event.coins));
        tvGems.setText(String.valueOf(event.gems));
        Wallet.get().updateGems(event.gems);
        Wallet.get().updateCoins(event.coins);
        if (event.clothTicket != -1) {
            tvTicket.setText(String.valueOf(event.clothTicket));
            Wallet.get().updateTickets(event.clothTicket);
        }
    }

    @Subscribe
    public void onGoodsDetailEvent(SelectGoodsEvent event) {
        // The tab ID is kept so onBuySuccessEvent can pick its analytics event. Analytics here
        // branches on the tab ID, and only type 1 opens the preview.
        currentType = event.getTabID();
        if (event.getTabID() == 0) {
            AnalyticsUtil.trackEvent("xqb163");
        } else if (event.getTabID() == 100) {
            AnalyticsUtil.trackEvent("xqb166");
        } else if (event.getTabID() == 4) {
            AnalyticsUtil.trackEvent("xqb169");
        } else if (event.getTabID() == 1) {
            AnalyticsUtil.trackEvent("xqb172");
        } else if (event.getTabID() == 3) {
            AnalyticsUtil.trackEvent("xqb175");
        } else if (event.getTabID() == 2) {
            AnalyticsUtil.trackEvent("xqb178");
        }

        // Only type 1 fills the preview. Other types just record the tab and send analytics.
        if (event.getTypeID() == 1) {
            //如果是预览
            setPreview(event.getClothingPackage());
        }
    }

    @Subscribe
    public void onBuySuccessEvent(BuySuccessEvent event) {
        // The callback fires before the detached check, so the caller learns of the purchase even
        // when this fragment is detached.
        if (callback != null) {
            callback.onResult(true);
        }

        if (isDetached()) {
            return;
        }

        // Picks the purchase analytics event from the tab of the last selection, matching the tab
        // branches in onGoodsDetailEvent.
        if (currentType == 0) {
            AnalyticsUtil.trackEvent("xqb164");
        } else if (currentType == 100) {
            AnalyticsUtil.trackEvent("xqb167");
        } else if (currentType == 4) {
            AnalyticsUtil.trackEvent("xqb170");
        } else if (currentType == 1) {
            AnalyticsUtil.trackEvent("xqb173");
        } else if (currentType == 3) {
            AnalyticsUtil.trackEvent("xqb176");
        } else if (currentType == 2) {
            AnalyticsUtil.trackEvent("xqb179");
        }

        String packageID = event.getPackageID();
        int categoryID = event.getCategoryID();

        LogUtils.d("onSuccess 购买成功");
        ToastUtils.show(R.string.buy_succeed);
        // 发送通知 更新钻石和游戏币
        EventBus.getDefault().post(new ClothingWealthEvent(event.coins, event.gems));

        // Tells the list fragments which package in which category is now bought, so they can mark
        // it.
        EventBus.getDefault().post(new ClothingListHasBuyEvent(1, categoryID, packageID));

        // The key is "<userId>_<categoryID>_" plus a debug marker in debug builds, then the
        // package id. For example, user u, category 3 and package p9 give "u_3_p9" in a release
        // build.
        String cacheKey = cacheKeyPrefix(categoryID) + packageID;
        if (clothingCache == null) {
            clothingCache = ACache.get(Constants.SP_CLOUD_CACHE_FILE_NAME);
        }
        // Only a package already in the cache under this key is updated. If it is missing, the buy
        // views keep their old tags and labels.
        Object object = clothingCache.getAsObject(cacheKey);
        if (object instanceof ClothingPackage) {
            ClothingPackage clothingPackage = (ClothingPackage) object;
            clothingPackage.setHas_buy(1);
            buyBg.setTag(clothingPackage);
            tvBuy.setTag(clothingPackage);
            // The bought copy is stored again for 60*60*24 = 86400 seconds, which is one day, and
            // becomes the tag the next buy click reads.
            clothingCache.put(cacheKey, clothingPackage, 60 * 60 * 24);

            setPreviewHasBuy();
        }
    }

    //设置预览
    void setPreview(ClothingPackage clothingPackage) {
        // Both arrows are hidden first. setPreviewImg then calls setPage, which shows them again
        // when there are several images.
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);

        // has_buy 0 draws an unbought price and 1 draws the bought state. Any other value leaves
        // the price and button labels as the previous preview left them.
        if (clothingPackage.getHas_buy() == 0) {
            //没有购买
            int tickets = Wallet.get().getTickets();
            // The ticket style is used only when the package has a ticket price and the wallet
            // holds enough tickets. With 3 tickets, a ticket_price of 2 takes this branch, while 0
            // or 5 falls through to the currency style. Either way the price label shows
            // discount_cost with a coin icon.
            if (clothingPackage.ticket_price > 0 && clothingPackage.ticket_price <= tickets) {
                buyBg.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_ffb61e);
                Drawable drawable = ResourcesUtils.getDrawable(R.drawable.icon_fzq_26);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvBuy.setCompoundDrawables(drawable, null, null, null);
                }
                Drawable coinDrawable = ResourcesUtils.getDrawable(R.drawable.icon_coin_26);
                //设置价格drawableLeft
                if (coinDrawable != null) {
                    coinDrawable.setBounds(0, 0, coinDrawable.getMinimumWidth(), coinDrawable.getMinimumHeight());
                    tvPrice.setCompoundDrawables(coinDrawable, null, null, null);
                }

                tvPrice.setText(String.valueOf(clothingPackage.getDiscount_cost()));
                tvBuy.setText(R.string.new_shop_ticket);
            } else {
                buyBg.setBackgroundResource(R.drawable.spcloud_buy_bg);
                Drawable drawableLeft = null;

                // Currency 1 gets the diamond icon and 2 the coin icon. Any other value sets no
                // drawable, so the price label keeps its previous icon.
                if (clothingPackage.getCurrency() == 1) {
                    drawableLeft = ResourcesUtils.getDrawable(R.drawable.icon_diamond_26);
                } else if (clothingPackage.getCurrency() == 2) {
                    drawableLeft = ResourcesUtils.getDrawable(R.drawable.icon_coin_26);
                }

                //设置价格drawableLeft
                if (drawableLeft != null) {
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    tvPrice.setCompoundDrawables(drawableLeft, null, null, null);
                }
                tvPrice.setText(String.valueOf(clothingPackage.getDiscount_cost()));
                tvBuy.setText(R.string.spcloud_buy);
                // The views are reused between previews, so the ticket icon a ticket-priced
                // package may have put on the button is removed here.
                tvBuy.setCompoundDrawables(null, null, null, null);
            }
        } else if (clothingPackage.getHas_buy() == 1) {
            setPreviewHasBuy();
        }


        // Both buy views are tagged with the package after the price branch, so bought packages
        // are tagged too; onClick reads this tag to buy or use.
        buyBg.setTag(clothingPackage);
        buyBg.setOnClickListener(this);
        tvBuy.setTag(clothingPackage);
        tvBuy.setOnClickListener(this);

        // With no action images, a single-item list is built from the package's title and id. Its
        // thumbnail is image_post, or image_thumb when image_post is empty, so the preview always
        // has at least one item.
        if (clothingPackage.getImgAction() != null && clothingPackage.getImgAction().size() > 0) {
            setPreviewImg(clothingPackage.getImgAction());
        } else {
            List<ClothingAction> actions = new ArrayList<>();
            ClothingAction clothingAction = new ClothingAction();
            clothingAction.setTitle(clothingPackage.getTitle());
            clothingAction.setId(clothingPackage.getId());
            clothingAction.setTitle_thumb(TextUtils.isEmpty(clothingPackage.getImage_post()) ? clothingPackage.getImage_thumb() : clothingPackage.getImage_post());
            actions.add(clothingAction);
            setPreviewImg(actions);
        }
        // Each preview may start the beginner coupon guide chain; the method returns early once
        // that guide has been shown.
        showGuideByCoutureCouponGifts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basv_buy_all:
                AnalyticsUtil.trackEvent("xqb180");
                checkShouldShowBuyAllDialog();
                break;

            case R.id.bg_buy:
            case R.id.btn_buy:
                // The buy views carry no tag until a preview has been set, so taps before then do
                // nothing.
                if (v.getTag() == null) {
                    return;
                }

                if (v.getTag() instanceof ClothingPackage) {
                    buyClick((ClothingPackage) v.getTag());
                }
                break;

            case R.id.btn_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.gems:
            case R.id.ticket:
            case R.id.wealth:
            case R.id.tv_coins:
                // The tips popup appears below the ticket label, shifted left by the tips image
                // width less 20dp. Setting it focusable with a background and outside-touchable
                // lets a touch outside close it. Later taps show it again only when it is not
                // already showing.
                if (popupWindow == null) {
                    //首先获取图片
                    Drawable drawable = ResourcesUtils.getDrawable(R.drawable.clothing_ticket_tips);
                    //通过PopupWindow显示
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageResource(R.drawable.clothing_ticket_tips);
                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    popupWindow = new PopupWindow(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(tvTicket, -drawable.getMinimumWidth() + ScreenUtil.dpToPx(20), 0);
                } else {
                    if (!popupWindow.isShowing()) {
                        Drawable drawable = ResourcesUtils.getDrawable(R.drawable.clothing_ticket_tips);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        popupWindow.setFocusable(true);
                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.showAsDropDown(tvTicket, -drawable.getMinimumWidth() + ScreenUtil.dpToPx(20), 0);
                    }
                }
                break;

            case R.id.iv_left:
                // An arrow tap moves one page and moves the tracked offset by one page width,
                // which is the list's measured height. That keeps the next scroll-idle page
                // calculation in step with the arrow position.
                currentPage--;
                if (previewAdapter != null && previewAdapter.getItemCount() > currentPage && currentPage >= 0) {
                    mCurrentItemOffset -= rvPreview.getMeasuredHeight();
                    rvPreview.scrollToPosition(currentPage);
                    setPage(currentPage, previewAdapter.getItemCount());
                }
                break;

            case R.id.iv_right:
                currentPage++;
                if (previewAdapter != null && previewAdapter.getItemCount() > currentPage && currentPage >= 0) {
                    mCurrentItemOffset += rvPreview.getMeasuredHeight();
                    rvPreview.scrollToPosition(currentPage);
                    setPage(currentPage, previewAdapter.getItemCount());
                }
                break;

            default:
                break;
        }
    }

    private void checkShouldShowBuyAllDialog() {
        // Returns early when Settings does not allow buy-all. The dialog is reused across taps and
        // shown only if it is not already added, and showing it marks the buy-all guide as done.
        if (!Settings.canBuyAllClothingShop()) {
            return;
        }
        RepositoryProvider.getClothingStore()
                .getBuyAllPackageInfo()
                .compose(this.<ClothingAllPackageInfo>bindLoadingAndLife(null, true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<ClothingAllPackageInfo>() {
                            @Override
                            public void accept(ClothingAllPackageInfo info) throws Exception {
                                if (clothingBuyAllDialog == null) {
                                    clothingBuyAllDialog = ClothingBuyAllDialog.newInstance();
                                }
                                if (getDialogManager() != null) {
                                    clothingBuyAllDialog.setDialogManager(getDialogManager());
                                }
                                clothingBuyAllDialog.setBuyAllInfo(info);
                                if (!clothingBuyAllDialog.isAdded()) {
                                    clothingBuyAllDialog.show(getChildFragmentManager(), "buyAll");
                                    BeginnerSettings.notShouldGuide("HL_CLOTHING_BUY_ALL");
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable);
                            }
                        }
                );
    }

    /**
     * has_buy 1 goes to resource use; any other value starts a purchase.
     */
    private void buyClick(ClothingPackage clothingPackage) {
        if (clothingPackage.getHas_buy() == 1) {
            gotoUseResource();
        } else {
            qBuy(clothingPackage);
        }
    }

    /**
     * 去使用资源
     */
    private void gotoUseResource() {
        // from_type 1, 2 or 3 reports true to the callback and finishes the activity, and types 2
        // and 3 first send receiver 67 with key_type 1. Any other value, including the default 0,
        // opens DIYPrepareActivity and leaves this screen open.
        if (isFromCreation() || isFromEditSpCharacter() || isFromDIY()) {
            if (isFromEditSpCharacter() || isFromDIY()) {
                Bundle bundle = new Bundle();
                bundle.putInt("key_type", 1);
                ReceiverUtils.sendReceiver(
                        67,
                        bundle
                );
            }
            if (callback != null) {
                callback.onResult(true);
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            DIYPrepareActivity.open(getActivity());
        }
    }

    /**
     * Each of these reads the arguments directly, so they must only be called when the arguments
     * are present.
     */
    private boolean isFromCreation() {
        return getArguments().getInt("from_type", 0) == 1;
    }

    private boolean isFromEditSpCharacter() {
        return getArguments().getInt("from_type", 0) == 2;
    }

    private boolean isFromDIY() {
        return getArguments().getInt("from_type", 0) == 3;
    }

    /**
     * Shows the activity's loading dialog, sends the package id and dismisses the dialog on either
     * response. Most of the bought-state work is left to buySuccess.
     */
    private void qBuy(final ClothingPackage clothingPackage) {
        if (buyQRequest == null) {
            buyQRequest = Request.build("?m=Api&c=Qdiy&a=buy_res");
        }

        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
        buyQRequest.setMethod(0)
                .addUrlParams("package_id", clothingPackage.getId())
                .sendRequest(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {


                        // The callback receives true on every response that reaches onSuccess,
                        // before isSuccess is checked.
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        }
                        if (result.isSuccess()) {
                            if (isDetached()) {
                                return;
                            }

                            ClothingAsset asset = result.getSuccess(ClothingAsset.class);

                            // buySuccess returns false when the cache had no copy of the package.
                            // The package passed in is then marked bought, re-tagged and cached
                            // for a day, so later lookups find it. buySuccess has already opened
                            // clothingCache if it was null, so the put here has an instance.
                            if (!buySuccess(clothingPackage, asset.getAsset())) {
                                String cacheKey = cacheKeyPrefix(clothingPackage.getCategoryID()) + clothingPackage.getId();

                                clothingPackage.setHas_buy(1);

                                tvBuy.setTag(clothingPackage);
                                buyBg.setTag(clothingPackage);

                                clothingCache.put(cacheKey, clothingPackage, 60 * 60 * 24);

                                setPreviewHasBuy();
                            }

                        }
                    }

                    @Override
                    protected void onFail(Exception e, String message) {
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                        }
                        // Failures are passed with their exception to DiamondLackUtils, which
                        // decides what dialog to show.
                        DiamondLackUtils.onShowDialog(getActivity(), e);
                    }
                });
    }

    private boolean buySuccess(final ClothingPackage clothingPackage, UserAsset asset) {
        // Unpacks the coins, gems and cloth ticket count from the returned asset.
        return buySuccess(clothingPackage, asset.getCoins(), asset.getGems(), asset.getClothTicket());
    }

    /**
     * Posts the wealth and has-buy events and updates the Wallet every time; a ticket of -1 skips
     * the ticket update. It returns true only when a cached copy of the package was found, marked
     * bought and stored back.
     */
    private boolean buySuccess(final ClothingPackage clothingPackage, int coins, int gem, int ticket) {
        AnalyticsUtil.trackEvent("xqb136");
        LogUtils.d("onSuccess 购买成功");
        ToastUtils.show(R.string.buy_succeed);
        // 发送通知 更新钻石和游戏币
        EventBus.getDefault().post(new ClothingWealthEvent(coins, gem, ticket));

        EventBus.getDefault().post(new ClothingListHasBuyEvent(1, clothingPackage.getCategoryID(), clothingPackage.getId()));

        Wallet.get().updateCoins(coins);
        Wallet.get().updateGems(gem);
        if (ticket != -1) {
            Wallet.get().updateTickets(ticket);
        }

        String cacheKey = cacheKeyPrefix(clothingPackage.getCategoryID()) + clothingPackage.getId();

        if (clothingCache == null) {
            clothingCache = ACache.get(Constants.SP_CLOUD_CACHE_FILE_NAME);
        }
        Object object = clothingCache.getAsObject(cacheKey);
        if (object instanceof ClothingPackage) {
            ClothingPackage packageTemp = (ClothingPackage) object;
            packageTemp.setHas_buy(1);

            tvBuy.setTag(packageTemp);
            buyBg.setTag(packageTemp);

            clothingCache.put(cacheKey, packageTemp, 60 * 60 * 24);

            setPreviewHasBuy();
            return true;
        }
        return false;
    }

    //设置预览图片
    private void setPreviewImg(List<ClothingAction> imgAction) {
        // Each new image list starts at the first page.
        currentPage = 0;

        final int size = imgAction.size();

        if (previewAdapter == null) {
            // On first use only, the list width is set to its measured height so each preview page
            // is square and one page width equals that height. The cast requires the list's parent
            // to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) rvPreview.getLayoutParams();
            layoutParams.width = rvPreview.getMeasuredHeight();
            rvPreview.setLayoutParams(layoutParams);


            previewAdapter = new BaseRecyclerAdapter();
            final LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            // The snap helper settles each fling on a single item, so a resting position is a
            // whole page.
            LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
            linearSnapHelper.attachToRecyclerView(rvPreview);

            previewAdapter.addRegister(new AbsSingleRecyclerRegister<ClothingAction>(R.layout.adapter_item_clothing_preview) {
                @Override
                public Class getDataClass() {
                    return ClothingAction.class;
                }

                @Override
                public BaseRecyclerHolder<ClothingAction> onCreateHolder(View itemView, int itemType) {
                    return new PreviewHolder(itemView, itemType);
                }
            });

            rvPreview.addOnScrollListener(new RecyclerView.OnScrollListener() {

                int mCurrentItemPos;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dx is added with its sign, so scrolling right raises the offset and
                    // scrolling left lowers it.
                    mCurrentItemOffset += dx;
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 列表宽度等于其测量高度，按偏移量换算当前页
                        if (rvPreview.getMeasuredHeight() != 0) {
                            // The cast truncates, so an offset of 1000 with a height of 360 gives
                            // page 2. When the height is 0 the previous position is kept instead
                            // of dividing by zero.
                            mCurrentItemPos = (int) (mCurrentItemOffset / rvPreview.getMeasuredHeight());
                        }
                        currentPage = mCurrentItemPos;
                        setPage(mCurrentItemPos, previewAdapter.getItemCount());
                    }
                }
            });

            rvPreview.setLayoutManager(manager);
            rvPreview.setAdapter(previewAdapter);
        }

        // Clearing the data and zeroing the offset keeps the next scroll-idle calculation counting
        // from page 0 of the new list.
        previewAdapter.clearData();
        mCurrentItemOffset = 0;

        previewAdapter.addDataList(imgAction);
        previewAdapter.notifyDataSetChanged();
        rvPreview.scrollToPosition(0);

        // Reads item 0 without a size check. Every caller passes a list with at least one item,
        // since setPreview builds one when the package has no action images.
        ClothingAction dataByPosition = (ClothingAction) previewAdapter.getDataByPosition(0);

        tvTitle.setText(dataByPosition.getTitle());

        setPage(currentPage, size);
    }

    /**
     * page is 1-based. A size of 1 or less clears the counter, hides all four arrows and stops the
     * animators. Otherwise both live arrows show and the animators run, then the first page swaps
     * the left arrow for its grey one and the last page swaps the right. With size 3, page 1 shows
     * grey left and live right, page 2 both live, and page 3 live left and grey right.
     */
    private void setPage(int currentPage, int size) {
        int page = currentPage + 1;
        if (size == 1 || size <= 0) {
            tvPage.setText("");
            btnLeft.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
            btnLeftGary.setVisibility(View.GONE);
            btnRightGary.setVisibility(View.GONE);
            rightAnim.cancel();
            leftAnim.cancel();
        } else {
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            btnLeftGary.setVisibility(View.GONE);
            btnRightGary.setVisibility(View.GONE);

            if(!rightAnim.isStarted()) {
                rightAnim.start();
            }
            if(!leftAnim.isStarted()) {
                leftAnim.start();
            }

            tvPage.setText(getString(R.string.text_count_with_max, page, size));
            if (page == 1) {
                btnLeft.setVisibility(View.GONE);
                btnLeftGary.setVisibility(View.VISIBLE);

                btnRight.setVisibility(View.VISIBLE);
            }
            if (page == size) {
                btnLeft.setVisibility(View.VISIBLE);

                btnRight.setVisibility(View.GONE);
                btnRightGary.setVisibility(View.VISIBLE);
            }

            //设置标题

            if (page > 0 && page <= size && previewAdapter != null) {
                ClothingAction dataByPosition = (ClothingAction) previewAdapter.getDataByPosition(page - 1);

                tvTitle.setText(dataByPosition.getTitle());
            }
        }
    }

    //设置已经购买的预览图
    private void setPreviewHasBuy() {
        // In the bought state the price label says the package is already bought and has no icon,
        // and the button leads to the DIY screen with the normal background.
        tvPrice.setText(R.string.spcloud_has_buy);
        tvPrice.setCompoundDrawables(null, null, null, null);
        tvBuy.setText(R.string.spcloud_goto_spdiy);
        buyBg.setBackgroundResource(R.drawable.spcloud_buy_bg);
        tvBuy.setCompoundDrawables(null, null, null, null);
    }

    private String cacheKeyPrefix(int categoryID) {
        // The prefix is per user and category; package ids are appended to it by the callers.
        String cacheKey = SettingsManagement.getUserId() + "_" + categoryID + "_";
        if (AppUtils.isDebug()) {
            cacheKey += Constants.KEY_SP_CLOUD_CACHE_DEBUG;
        }
        return cacheKey;
    }

    private void getDataByApi() {
        // Loads the categories and posts the returned assets as a wealth event. Each load builds a
        // new tab adapter, so a retry replaces the pages. Existing list fragments refresh now if
        // visible; the rest are marked not initiated so they load again later.
        RepositoryProvider.getClothingStore()
                .getSpdiyShopCategory()
                .compose(this.<ClothingTabResult>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .subscribe(new Consumer<ClothingTabResult>() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void accept(ClothingTabResult result) throws Exception {
                        List<ClothingTab> categoryList = result.cloudCategoryList;
                        // The buy-all timer is stopped on every successful load.
                        basvBuy.stopTimer();
                        EventBus.getDefault().post(new ClothingWealthEvent(result.assets));

                        final ClothingTabAdapter adapter = new ClothingTabAdapter(getActivity(), getChildFragmentManager(), categoryList, isLocation);
                        // 更新fragment数据
                        List<Fragment> fragments = getChildFragmentManager().getFragments();
                        if (fragments != null && fragments.size() > 0) {
                            for (Fragment tmpFrg : fragments) {
                                if (tmpFrg instanceof ClothingListFragment) {
                                    ClothingListFragment fragment = (ClothingListFragment) tmpFrg;
                                    if (fragment.getUserVisibleHint()) {
                                        fragment.refreshData();
                                    } else {
                                        fragment.setDataInitiated(false);
                                    }
                                }
                            }
                        }

                        vpList.setAdapter(adapter);
                        // The offscreen limit equals the tab count, so every category page stays
                        // alive once created.
                        vpList.setOffscreenPageLimit(adapter.getCount());
                        tabStrip.setViewPager(vpList);
                        // Page changes only tell the adapter which tab is selected; scroll
                        // callbacks are not used.
                        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                adapter.setSelectPosition(position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        // Tab 0 is selected without animation and the adapter is told, because
                        // onPageSelected may not fire when the position is already 0.
                        vpList.setCurrentItem(0, false);
                        adapter.setSelectPosition(vpList.getCurrentItem());
                        showSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        showEmpty();
                    }
                });
    }

    /**
     * Hides the loading widget and reveals the header, tabs and pager after categories load.
     */
    private void showSuccess() {
        comicLoadingWidget.setVisibility(View.GONE);
        llHeader.setVisibility(View.VISIBLE);
        tabStrip.setVisibility(View.VISIBLE);
        vpList.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the content and shows the loading widget with a retry click that runs getDataByApi
     * again.
     */
    private void showEmpty() {
        llHeader.setVisibility(View.GONE);
        tabStrip.setVisibility(View.GONE);
        vpList.setVisibility(View.GONE);

        comicLoadingWidget.setVisibility(View.VISIBLE);
        comicLoadingWidget.setComicLoading(
                1,
                0,
                0
        );
        comicLoadingWidget.setOnLoadingAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataByApi();
            }
        });
    }

    /**
     * Hides the content behind the loading widget; showSuccess or showEmpty replaces this state
     * when the request ends.
     */
    private void showLoading() {
        llHeader.setVisibility(View.GONE);
        tabStrip.setVisibility(View.GONE);
        vpList.setVisibility(View.GONE);

        comicLoadingWidget.setVisibility(View.VISIBLE);
        comicLoadingWidget.setComicLoading(
                0,
                0,
                0
        );
    }

    /* 预览 */
    private class PreviewHolder extends BaseRecyclerHolder<ClothingAction> {

        /**
         * The item view itself is cast to the drawee, so the preview item layout's root must be a
         * SimpleDraweeView.
         */
        private SimpleDraweeView simpleDraweeView;

        PreviewHolder(View itemView, int itemType) {
            super(itemView, itemType);
            simpleDraweeView = (SimpleDraweeView) itemView;
        }

        @Override
        public void setData(ClothingAction clothingAction) {
            super.setData(clothingAction);

            // An empty thumbnail sets no image, so a recycled holder keeps the image it showed
            // before.
            if (!TextUtils.isEmpty(clothingAction.getTitle_thumb())) {
                // The URL is passed through QiniuUtil.fixQiniuPublicUrl before it is loaded.
                simpleDraweeView.setImageURI(QiniuUtil.fixQiniuPublicUrl(clothingAction.getTitle_thumb()));
            }
        }
    }

    /*****  beginner help *****/
    private boolean isShowGuideByCoutureCouponGifts = false;

    /**
     * Runs only while BeginnerSettings allows it and asks the server for a status. Status 0 shows
     * the gifts guide, whose completion runnable moves on to the coupon-get step. The flag is set
     * only when showGuide reports the page shown, so a failed attempt lets a later preview try
     * again.
     */
    private void showGuideByCoutureCouponGifts() {
        if (isShowGuideByCoutureCouponGifts) {
            return;
        }

        if (BeginnerSettings.isShowCoutureCouponGifts()) {
            Request.build("?m=Api&c=Newbie&a=check_shop_get_cloth_ticket_status")
                    .sendRequest(new AbsRequestCallback() {

                        @Override
                        protected void onSuccess(ApiResult result) {
                            int statue = result.getData().getAsJsonObject().get("status").getAsInt();
                            if (statue == 0) {
                                if (showGuide(new CoutureCouponGiftsGuidePage(getView(), new Runnable() {
                                    @Override
                                    public void run() {
                                        showGuideByCoutureCouponGet();
                                    }
                                }))) {
                                    isShowGuideByCoutureCouponGifts = true;
                                }
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String message) {

                        }
                    });
        }
    }

    private void showGuideByCoutureCouponGet() {
        // When the page is due, its action asks the server to grant the ticket. Success marks
        // guides HL_39 and HL_40 done, posts the new wealth, re-previews the cache's last object
        // when it is a package, then goes on to the exchange step.
        if (CoutureCouponGetPage.isShouldShow()) {
            CoutureCouponGetPage.show(getView(), new Runnable() {
                @Override
                public void run() {
                    Request.build("?m=Api&c=Newbie&a=get_spdiy_shop_cloth_ticket")
                            .sendRequest(new AbsRequestCallback() {

                                @Override
                                protected void onSuccess(ApiResult result) {
                                    notShouldGuideCoupon();
                                    ClothingAsset asset = result.getSuccess(ClothingAsset.class);
                                    EventBus.getDefault().post(new ClothingWealthEvent(asset.getAsset()));
                                    // Posting is synchronous for a plain @Subscribe handler, so
                                    // onUpdateWealth has already updated the Wallet tickets. The
                                    // ticket check in setPreview then uses the new balance.
                                    Object object = clothingCache.getLastAsObject();
                                    if (object instanceof ClothingPackage) {
                                        setPreview((ClothingPackage) object);
                                    }

                                    showGuideByCoutureCouponExchange();

                                }

                                @Override
                                protected void onFail(Exception e, String message) {
                                    // Only ApiAction failures mark the two guides as done. Other
                                    // failures leave them, so the step can be offered again.
                                    if (e instanceof ApiAction) {
                                        LogUtils.e(message);
                                        notShouldGuideCoupon();
                                    }
                                }

                                private void notShouldGuideCoupon() {
                                    BeginnerSettings.notShouldGuide("HL_39");
                                    BeginnerSettings.notShouldGuide("HL_40");
                                }
                            });
                }
            });
        }
    }

    void showGuideByCoutureCouponExchange() {
        // The last guide step highlights the buy row background when the exchange page is due.
        if (CoutureCouponExchangePage.isShouldShow()) {
            CoutureCouponExchangePage.show(buyBg);
        }
    }
}
